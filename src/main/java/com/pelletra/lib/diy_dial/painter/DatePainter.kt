/*
 * Draws the date as a row of digit bitmaps, with optional separator images after the year, month
 * and day. onConfigBound reads the DateExtra to choose the shown parts and the tint, and
 * loadResources uses that same dateExtra to find separator files, so separators load only after a
 * bind. loadResources uses either one bitmap per digit or a single ten-digit sprite. On each draw,
 * the time becomes zero-padded text, placed either in each part's own box or on one centered line,
 * with every glyph scaled by proportion and centered vertically on a shared line height.
 */
package com.pelletra.lib.diy_dial.painter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import com.pelletra.lib.diy_dial.model.DateExtra
import com.pelletra.lib.diy_dial.model.ImageMediaInfo
import com.pelletra.lib.diy_dial.resource.ResourceManager
import java.util.Calendar
import java.util.Locale

/**
 * 日期图层绘制器。
 */
class DatePainter(context: Context) : BasePainter(context) {
    /**
     * Sprite holding digits 0-9 side by side; used only when the per-digit bitmaps did not all
     * load.
     */
    private var digitBitmap: Bitmap? = null
    /**
     * Per-digit bitmaps indexed by digit value, in the order getAllImagePaths returns; empty while
     * the sprite is in use.
     */
    private var digitBitmaps: List<Bitmap> = emptyList()
    private var yearSeparatorBitmap: Bitmap? = null
    private var monthSeparatorBitmap: Bitmap? = null
    private var daySeparatorBitmap: Bitmap? = null

    /**
     * Sprite mode: one cell's width (sprite width / 10). Per-digit mode: the widest digit, used as
     * the width fallback in resolveDigitWidth.
     */
    private var digitWidth = 0
    private var digitHeight = 0
    private var colorFilter: ColorFilter? = null
    private var dateExtra: DateExtra? = null

    private var showYear: Boolean = false
    private var showMonth: Boolean = true
    private var showDay: Boolean = true
    /**
     * Fixed at "center", so the one-line layout is always centered horizontally.
     */
    private val alignment: String = "center"

    /**
     * Redraw once a minute; the date text only changes when the day does.
     */
    override fun getRefreshInterval(): Long = 60000L

    override fun onConfigBound() {
        // A layer whose extra is not a DateExtra keeps the defaults: month and day shown, year
        // hidden, no tint.
        dateExtra = layer.layerInnerExtra as? DateExtra
        dateExtra?.let { date ->
            showYear = date.showYear
            showMonth = date.showMonth
            showDay = date.showDay
            colorFilter = createTintColorFilter(date.tintColor)
        }
    }

    override fun loadResources(resourceManager: ResourceManager) {
        // Layers without image media keep whatever bitmaps were loaded before.
        val mediaInfo = layer.mediaInfo as? ImageMediaInfo ?: return

        // Cleared first so a reload cannot mix an old sprite with new per-digit bitmaps.
        digitBitmap = null
        digitBitmaps = emptyList()
        digitWidth = 0
        digitHeight = 0

        // mapNotNull drops paths that fail to load, so a shorter list means some pictures failed.
        val loadedDigits = if (mediaInfo.picNum > 1) {
            mediaInfo.getAllImagePaths(layer.sourcePath).mapNotNull { path ->
                resourceManager.loadBitmap(path)
            }
        } else {
            emptyList()
        }

        // Per-digit mode needs every picture; for example, picNum 10 with one failed load falls
        // back to the sprite at index 0.
        if (loadedDigits.size == mediaInfo.picNum && loadedDigits.isNotEmpty()) {
            digitBitmaps = loadedDigits
            digitWidth = loadedDigits.maxOfOrNull { it.width } ?: 0
            digitHeight = loadedDigits.maxOfOrNull { it.height } ?: 0
        } else {
            // Single sprite holding the digits 0-9 side by side
            digitBitmap = resourceManager.loadBitmap(mediaInfo.getImagePath(layer.sourcePath, 0))
            digitBitmap?.let {
                // Example: a 200x30 sprite gives cells 20 wide and 30 high.
                digitWidth = it.width / 10
                digitHeight = it.height
            }
        }

        // Separator paths are relative to the layer's sourcePath; a null src leaves that separator
        // unset.
        dateExtra?.let { date ->
            date.yearSeparatorSrc?.let {
                yearSeparatorBitmap = resourceManager.loadBitmap(layer.sourcePath + it)
            }
            date.monthSeparatorSrc?.let {
                monthSeparatorBitmap = resourceManager.loadBitmap(layer.sourcePath + it)
            }
            date.daySeparatorSrc?.let {
                daySeparatorBitmap = resourceManager.loadBitmap(layer.sourcePath + it)
            }
        }
    }

    override fun draw(canvas: Canvas, paint: Paint, currentTime: Long) {
        // Nothing is drawn until some digit source has loaded.
        if (!isVisible || (digitBitmap == null && digitBitmaps.isEmpty())) return

        applyTransform(canvas)
        applyAlpha(paint)
        // The tint goes on the shared paint only for this layer, and the old filter is put back
        // afterwards.
        val previousFilter = paint.colorFilter
        colorFilter?.let { paint.colorFilter = it }

        // A currentTime of zero or less means the device's current time.
        val calendar = Calendar.getInstance()
        if (currentTime > 0) {
            calendar.timeInMillis = currentTime
        }

        val date = dateExtra
        // Per-part boxes are used only when every shown part has a positive width and height;
        // otherwise the whole date is drawn as one line.
        if (date != null && hasExplicitPartLayout(date)) {
            drawSplitDate(canvas, paint, calendar, date)
        } else {
            drawSequentialDate(canvas, paint, calendar)
        }

        paint.colorFilter = previousFilter
        restoreTransform(canvas)
    }

    /**
     * After this, draw returns early until loadResources runs again.
     */
    override fun releaseResources() {
        digitBitmap?.recycle()
        digitBitmaps.forEach { bitmap ->
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
        }
        yearSeparatorBitmap?.recycle()
        monthSeparatorBitmap?.recycle()
        daySeparatorBitmap?.recycle()
        digitBitmap = null
        digitBitmaps = emptyList()
        yearSeparatorBitmap = null
        monthSeparatorBitmap = null
        daySeparatorBitmap = null
    }

    private fun hasExplicitPartLayout(date: DateExtra): Boolean {
        return hasLayoutForPart(date.showYear, date.yearWidth, date.yearHeight) &&
            hasLayoutForPart(date.showMonth, date.monthWidth, date.monthHeight) &&
            hasLayoutForPart(date.showDay, date.dayWidth, date.dayHeight)
    }

    private fun hasLayoutForPart(showPart: Boolean, width: Int, height: Int): Boolean {
        // Hidden parts never block the split layout.
        return !showPart || (width > 0 && height > 0)
    }

    private fun drawSplitDate(
        canvas: Canvas,
        paint: Paint,
        calendar: Calendar,
        date: DateExtra
    ) {
        if (showYear) {
            val yearText = String.format(Locale.US, "%04d", calendar.get(Calendar.YEAR))
            drawDatePart(
                canvas = canvas,
                paint = paint,
                digits = yearText,
                separator = yearSeparatorBitmap,
                left = date.yearLeftX,
                top = date.yearTopY,
                width = date.yearWidth,
                height = date.yearHeight
            )
        }
        if (showMonth) {
            // Calendar.MONTH counts from zero, so March (2) becomes "03".
            val monthText = String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH) + 1)
            drawDatePart(
                canvas = canvas,
                paint = paint,
                digits = monthText,
                separator = monthSeparatorBitmap,
                left = date.monthLeftX,
                top = date.monthTopY,
                width = date.monthWidth,
                height = date.monthHeight
            )
        }
        if (showDay) {
            val dayText = String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH))
            drawDatePart(
                canvas = canvas,
                paint = paint,
                digits = dayText,
                separator = daySeparatorBitmap,
                left = date.dayLeftX,
                top = date.dayTopY,
                width = date.dayWidth,
                height = date.dayHeight
            )
        }
    }

    /**
     * Builds text such as "03M05D" for 5 March with month and day shown, then draws it left to
     * right, each character moving startX by the width it drew.
     */
    private fun drawSequentialDate(canvas: Canvas, paint: Paint, calendar: Calendar) {
        // 'Y', 'M' and 'D' mark where the year, month and day separators go
        val sb = StringBuilder()
        if (showYear) {
            sb.append(String.format(Locale.US, "%04d", calendar.get(Calendar.YEAR))).append('Y')
        }
        if (showMonth) {
            sb.append(String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH) + 1)).append('M')
        }
        if (showDay) {
            sb.append(String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH))).append('D')
        }

        val text = sb.toString()
        // All three parts hidden leaves nothing to draw.
        if (text.isEmpty()) return

        val totalWidth = calculateTotalWidth(text)
        val lineHeight = calculateLineHeight(text)

        // Example: a layer 100 wide with text 60 wide starts at x 20.
        var startX = when (alignment) {
            "left" -> 0f
            "right" -> scaledWidth - totalWidth
            else -> (scaledWidth - totalWidth) / 2
        }
        // The whole line is centered vertically in the layer.
        val startY = (scaledHeight - lineHeight) / 2

        text.forEach { char ->
            when {
                char.isDigit() -> {
                    startX += drawDigit(canvas, paint, char - '0', startX, startY, lineHeight)
                }
                char == 'Y' -> {
                    startX += drawSeparator(canvas, paint, yearSeparatorBitmap, startX, startY, lineHeight)
                }
                char == 'M' -> {
                    startX += drawSeparator(canvas, paint, monthSeparatorBitmap, startX, startY, lineHeight)
                }
                char == 'D' -> {
                    startX += drawSeparator(canvas, paint, daySeparatorBitmap, startX, startY, lineHeight)
                }
            }
        }
    }

    private fun drawDatePart(
        canvas: Canvas,
        paint: Paint,
        digits: String,
        separator: Bitmap?,
        left: Int,
        top: Int,
        width: Int,
        height: Int
    ) {
        // Parts without a usable box are skipped.
        if (digits.isEmpty() || width <= 0 || height <= 0) return

        // Box values are unscaled and get the same proportion as the bitmap sizes.
        val partLeft = left * proportion
        val partTop = top * proportion
        val partWidth = width * proportion
        val partHeight = height * proportion

        val digitsWidth = calculateDigitsWidth(digits)
        val separatorWidth = separator?.let { it.width * proportion } ?: 0f
        val lineHeight = maxOf(
            digitHeight * proportion,
            separator?.height?.times(proportion) ?: 0f
        )
        // Digits and separator are centered as one group: a part at left 10 and 100 wide, with 40
        // of digits and a 10-wide separator, starts at 10 + (100 - 50) / 2 = 35.
        val centeredTop = partTop + (partHeight - lineHeight) / 2
        var startX = partLeft + (partWidth - (digitsWidth + separatorWidth)) / 2

        digits.forEach { digit ->
            startX += drawDigit(canvas, paint, digit - '0', startX, centeredTop, lineHeight)
        }
        // The separator follows the part's digits inside the same box.
        drawSeparator(canvas, paint, separator, startX, centeredTop, lineHeight)
    }

    /**
     * Characters that are not digits add no width.
     */
    private fun calculateDigitsWidth(digits: String): Float {
        return digits.fold(0f) { acc, char ->
            acc + if (char.isDigit()) resolveDigitWidth(char - '0') * proportion else 0f
        }
    }

    /**
     * Has to match what drawSequentialDate moves per character, or the line would not be centered.
     */
    private fun calculateTotalWidth(text: String): Float {
        return text.fold(0f) { acc, char ->
            acc + when {
                char.isDigit() -> resolveDigitWidth(char - '0') * proportion
                char == 'Y' -> yearSeparatorBitmap?.let { it.width * proportion } ?: 0f
                char == 'M' -> monthSeparatorBitmap?.let { it.width * proportion } ?: 0f
                char == 'D' -> daySeparatorBitmap?.let { it.width * proportion } ?: 0f
                else -> 0f
            }
        }
    }

    private fun calculateLineHeight(text: String): Float {
        // Starts at the digit height and grows to the tallest separator in the text, so every
        // glyph centers on the same line.
        return text.fold(digitHeight * proportion) { acc, char ->
            when (char) {
                'Y' -> yearSeparatorBitmap?.height?.times(proportion)
                'M' -> monthSeparatorBitmap?.height?.times(proportion)
                'D' -> daySeparatorBitmap?.height?.times(proportion)
                else -> null
            }?.let { maxOf(acc, it) } ?: acc
        }
    }

    private fun drawDigit(
        canvas: Canvas,
        paint: Paint,
        digit: Int,
        x: Float,
        y: Float,
        lineHeight: Float
    ): Float {
        // Per-digit bitmaps come first and keep their own size; a sprite cell is the fallback.
        val independentDigit = resolveDigitBitmap(digit)
        if (independentDigit != null) {
            val digitScaledWidth = independentDigit.width * proportion
            val digitScaledHeight = independentDigit.height * proportion
            val centeredY = y + (lineHeight - digitScaledHeight) / 2
            val destination = RectF(x, centeredY, x + digitScaledWidth, centeredY + digitScaledHeight)
            canvas.drawBitmap(
                independentDigit,
                Rect(0, 0, independentDigit.width, independentDigit.height),
                destination,
                paint
            )
            return digitScaledWidth
        }

        // With no sprite loaded, nothing is drawn and the cursor does not move.
        val sourceBitmap = digitBitmap ?: return 0f
        val digitScaledWidth = digitWidth * proportion
        val digitScaledHeight = digitHeight * proportion
        val centeredY = y + (lineHeight - digitScaledHeight) / 2
        // Example: digit 3 in 20-wide cells reads the sprite's pixels 60 to 80.
        val source = Rect(digit * digitWidth, 0, (digit + 1) * digitWidth, digitHeight)
        val destination = RectF(x, centeredY, x + digitScaledWidth, centeredY + digitScaledHeight)

        canvas.drawBitmap(sourceBitmap, source, destination, paint)
        // The scaled width is returned so the caller can move to the next glyph.
        return digitScaledWidth
    }

    private fun resolveDigitBitmap(digit: Int): Bitmap? {
        // A digit outside the list, or an empty list, gives null, which sends drawDigit to the
        // sprite.
        return digitBitmaps.getOrNull(digit)
    }

    private fun resolveDigitWidth(digit: Int): Int {
        // Unscaled pixels; callers multiply by proportion.
        return resolveDigitBitmap(digit)?.width ?: digitWidth
    }

    private fun drawSeparator(
        canvas: Canvas,
        paint: Paint,
        bitmap: Bitmap?,
        x: Float,
        y: Float,
        lineHeight: Float
    ): Float {
        // A missing separator is not drawn and takes no space.
        bitmap ?: return 0f

        val separatorScaledWidth = bitmap.width * proportion
        val separatorScaledHeight = bitmap.height * proportion
        val centeredY = y + (lineHeight - separatorScaledHeight) / 2
        val destination = RectF(x, centeredY, x + separatorScaledWidth, centeredY + separatorScaledHeight)

        canvas.drawBitmap(bitmap, Rect(0, 0, bitmap.width, bitmap.height), destination, paint)
        // The scaled width is returned so sequential layout moves past the separator.
        return separatorScaledWidth
    }
}
