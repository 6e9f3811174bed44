/*
 * Draws a dial layer that shows either the Gregorian date or a lunar date converted from it, using
 * bitmap digits and optional separator images. onConfigBound reads the layer's extra config and
 * tint, and loadResources loads the digit and separator bitmaps. Each draw then picks the
 * Gregorian or lunar path, and releaseResources recycles the bitmaps. Most dates become a string
 * of digits plus 'Y', 'M' and 'D' marker characters, which a single loop turns into digits and
 * separators. A Gregorian date whose every shown part has a positive size is drawn part by part,
 * each in its own configured box.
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
import com.pelletra.lib.diy_dial.model.LayerInnerClass
import com.pelletra.lib.diy_dial.model.LunarExtra
import com.pelletra.lib.diy_dial.resource.ResourceManager
import com.pelletra.lib.diy_dial.util.LunarCalendar

import java.util.Calendar

class DateLunarPainter(context: Context) : BasePainter(context) {

    /**
     * A single strip holding the digits 0-9 side by side; it is loaded only when no per-digit
     * images were loaded.
     */
    private var digitBitmap: Bitmap? = null
    /**
     * Per-digit images, where the index is the digit value.
     */
    private var digitBitmaps: List<Bitmap> = emptyList()
    /**
     * Either the widest per-digit image or a tenth of the strip's width; it is unscaled, in bitmap
     * pixels.
     */
    private var digitWidth = 0
    private var digitHeight = 0
    private var yearSeparatorBitmap: Bitmap? = null
    private var monthSeparatorBitmap: Bitmap? = null
    private var daySeparatorBitmap: Bitmap? = null
    private var colorFilter: ColorFilter? = null
    private var dateExtra: DateExtra? = null
    private var lunarExtra: LunarExtra? = null
    /**
     * Set in onConfigBound; false sends draw down the lunar path.
     */
    private var isGregorianLayer: Boolean = false

    /**
     * Asks for a redraw once a minute (60,000 ms), so a date change shows up within a minute.
     */
    override fun getRefreshInterval(): Long = 60_000L

    override fun onConfigBound() {
        isGregorianLayer = layer.layerInnerClass == LayerInnerClass.DATE_GREGORIAN.value
        // Both casts are tried, and a cast that does not match leaves its field null; the tint
        // comes from the date config first, then the lunar one.
        dateExtra = layer.layerInnerExtra as? DateExtra
        lunarExtra = layer.layerInnerExtra as? LunarExtra
        colorFilter = createTintColorFilter(dateExtra?.tintColor ?: lunarExtra?.tintColor)
    }

    override fun loadResources(resourceManager: ResourceManager) {
        // Without image media info this returns before the reset below, so any bitmaps loaded
        // earlier stay in place.
        val imageMediaInfo = layer.mediaInfo as? ImageMediaInfo ?: return

        // Clears earlier results so a reload never mixes old sizes or bitmaps with new ones.
        digitBitmap = null
        digitBitmaps = emptyList()
        digitWidth = 0
        digitHeight = 0
        yearSeparatorBitmap = null
        monthSeparatorBitmap = null
        daySeparatorBitmap = null

        // With more than one picture, each digit has its own file; takeWhile stops at the first
        // failed load, so list index still matches the digit (if 0-4 load and 5 fails, only 0-4
        // are kept).
        val loadedDigitBitmaps = if (imageMediaInfo.picNum > 1) {
            imageMediaInfo.getAllImagePaths(layer.sourcePath)
                .map { resourceManager.loadBitmap(it) }
                .takeWhile { it != null }
                .filterNotNull()
        } else {
            emptyList()
        }

        if (loadedDigitBitmaps.isNotEmpty()) {
            digitBitmaps = loadedDigitBitmaps
            // Uses the largest image so the width and line height cover the biggest digit.
            digitWidth = loadedDigitBitmaps.maxOfOrNull { it.width } ?: 0
            digitHeight = loadedDigitBitmaps.maxOfOrNull { it.height } ?: 0
        } else {
            digitBitmap = resourceManager.loadBitmap(
                imageMediaInfo.getImagePath(layer.sourcePath, 0)
            )
            // The strip is split into ten equal columns; a 300 px wide strip gives 30 px per
            // digit.
            digitBitmap?.let { bitmap ->
                digitWidth = bitmap.width / 10
                digitHeight = bitmap.height
            }
        }

        // Separator paths are built by plain string concatenation onto the layer's source path.
        dateExtra?.yearSeparatorSrc?.let { yearSeparatorBitmap = resourceManager.loadBitmap(layer.sourcePath + it) }
        dateExtra?.monthSeparatorSrc?.let { monthSeparatorBitmap = resourceManager.loadBitmap(layer.sourcePath + it) }
        dateExtra?.daySeparatorSrc?.let { daySeparatorBitmap = resourceManager.loadBitmap(layer.sourcePath + it) }

        // Lunar config supplies only year and month separators, and only when the date config left
        // them empty.
        if (yearSeparatorBitmap == null) {
            lunarExtra?.yearSeparatorSrc?.let { yearSeparatorBitmap = resourceManager.loadBitmap(layer.sourcePath + it) }
        }
        if (monthSeparatorBitmap == null) {
            lunarExtra?.monthSeparatorSrc?.let { monthSeparatorBitmap = resourceManager.loadBitmap(layer.sourcePath + it) }
        }
    }

    override fun draw(canvas: Canvas, paint: Paint, currentTimeMillis: Long) {
        if (!isVisible) return
        // With no digit images of either kind there is nothing to draw.
        if (digitBitmap == null && digitBitmaps.isEmpty()) return

        applyTransform(canvas)
        applyAlpha(paint)

        // The incoming filter is kept so the paint leaves draw with the filter it came with.
        val previousColorFilter = paint.colorFilter
        colorFilter?.let { paint.colorFilter = it }

        // A non-positive time leaves the Calendar at the device's current time.
        val calendar = Calendar.getInstance().apply {
            if (currentTimeMillis > 0L) {
                timeInMillis = currentTimeMillis
            }
        }

        if (isGregorianLayer) {
            drawGregorianDate(canvas, paint, calendar)
        } else {
            drawLunarDate(canvas, paint, calendar)
        }

        paint.colorFilter = previousColorFilter
        restoreTransform(canvas)
    }

    private fun drawGregorianDate(canvas: Canvas, paint: Paint, calendar: Calendar) {
        // A missing date config falls back to a default DateExtra.
        val config = dateExtra ?: DateExtra()
        // Part-by-part layout is used only when every shown part has a positive width and height;
        // otherwise all parts go on one row.
        if (hasExplicitPartLayout(config)) {
            drawSplitDate(canvas, paint, calendar, config)
            return
        }

        // Each shown part is zero-padded and followed by its marker; with the year hidden, month 3
        // and day 7 give "03M07D".
        val dateText = buildString {
            if (config.showYear) {
                append(String.format("%04d", calendar.get(Calendar.YEAR)))
                append('Y')
            }
            if (config.showMonth) {
                // Calendar.MONTH counts from 0, hence the +1.
                append(String.format("%02d", calendar.get(Calendar.MONTH) + 1))
                append('M')
            }
            if (config.showDay) {
                append(String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)))
                append('D')
            }
        }

        drawSequentialText(canvas, paint, dateText)
    }

    private fun drawLunarDate(canvas: Canvas, paint: Paint, calendar: Calendar) {
        val lunar = LunarCalendar.solarToLunar(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        // With no lunar config, the year is left out.
        val config = lunarExtra
        val dateText = buildString {
            if (config?.showYear == true) {
                append(String.format("%04d", lunar.year))
                append('Y')
            }
            // Month and day are always shown, and the day gets no marker, so no separator follows
            // it: lunar month 8, day 15 gives "08M15".
            append(String.format("%02d", lunar.month))
            append('M')
            append(String.format("%02d", lunar.day))
        }
        drawSequentialText(canvas, paint, dateText)
    }

    private fun hasExplicitPartLayout(config: DateExtra): Boolean {
        // All three parts must pass, and a hidden part passes whatever its size.
        return hasLayoutForPart(config.showYear, config.yearWidth, config.yearHeight) &&
            hasLayoutForPart(config.showMonth, config.monthWidth, config.monthHeight) &&
            hasLayoutForPart(config.showDay, config.dayWidth, config.dayHeight)
    }

    /**
     * Each shown part is drawn in its own box, with its separator placed after its digits.
     */
    private fun drawSplitDate(canvas: Canvas, paint: Paint, calendar: Calendar, config: DateExtra) {
        if (config.showYear) {
            drawDatePart(
                canvas = canvas,
                paint = paint,
                digits = String.format("%04d", calendar.get(Calendar.YEAR)),
                separator = yearSeparatorBitmap,
                left = config.yearLeftX,
                top = config.yearTopY,
                width = config.yearWidth,
                height = config.yearHeight
            )
        }
        if (config.showMonth) {
            drawDatePart(
                canvas = canvas,
                paint = paint,
                digits = String.format("%02d", calendar.get(Calendar.MONTH) + 1),
                separator = monthSeparatorBitmap,
                left = config.monthLeftX,
                top = config.monthTopY,
                width = config.monthWidth,
                height = config.monthHeight
            )
        }
        if (config.showDay) {
            drawDatePart(
                canvas = canvas,
                paint = paint,
                digits = String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)),
                separator = daySeparatorBitmap,
                left = config.dayLeftX,
                top = config.dayTopY,
                width = config.dayWidth,
                height = config.dayHeight
            )
        }
    }

    private fun drawSequentialText(canvas: Canvas, paint: Paint, dateText: String) {
        // The text is empty when every part is hidden.
        if (dateText.isEmpty()) return
        val totalWidth = calculateTotalWidth(dateText)
        val lineHeight = calculateLineHeight(dateText)
        // When isImportedFromIosApp is set, the row starts at the origin inside
        // beginLayerFittedContent; otherwise it is centred in the scaled layer.
        val fitFromTopLeft = isImportedFromIosApp
        if (fitFromTopLeft) {
            beginLayerFittedContent(canvas, totalWidth, lineHeight)
        }
        // For example, scaledWidth 200 and totalWidth 120 start the row at x = 40.
        var currentX = if (fitFromTopLeft) 0f else (scaledWidth - totalWidth) / 2f
        val centeredTop = if (fitFromTopLeft) 0f else (scaledHeight - lineHeight) / 2f

        // 'Y', 'M' and 'D' mark the positions of the year, month and day separators
        for (char in dateText) {
            val advance = when {
                char.isDigit() -> drawDigit(
                    canvas,
                    paint,
                    Character.digit(char, 10),
                    currentX,
                    centeredTop,
                    lineHeight,
                    alignTop = fitFromTopLeft
                )
                char == 'Y' -> drawSeparator(canvas, paint, yearSeparatorBitmap, currentX, centeredTop, lineHeight, alignTop = fitFromTopLeft)
                char == 'M' -> drawSeparator(canvas, paint, monthSeparatorBitmap, currentX, centeredTop, lineHeight, alignTop = fitFromTopLeft)
                char == 'D' -> drawSeparator(canvas, paint, daySeparatorBitmap, currentX, centeredTop, lineHeight, alignTop = fitFromTopLeft)
                else -> 0f
            }
            // Each draw call returns the width it used, which moves the pen right.
            currentX += advance
        }
        if (fitFromTopLeft) {
            endFittedContent(canvas)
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
        // A box with no area, or no digits, draws nothing.
        if (digits.isEmpty() || width <= 0 || height <= 0) return
        if (isImportedFromIosApp) {
            drawFixedDatePart(canvas, paint, digits, separator, left, top, width, height)
            return
        }
        val scaledLeft = left * proportion
        val scaledTop = top * proportion
        val scaledAvailableWidth = width * proportion
        val scaledAvailableHeight = height * proportion
        val digitsWidth = calculateDigitsWidth(digits)
        val separatorWidth = separator?.width?.times(proportion) ?: 0f
        val totalContentWidth = digitsWidth + separatorWidth
        val contentHeight = maxOf(
            digitHeight * proportion,
            separator?.height?.times(proportion) ?: 0f
        )
        // The scale is the smaller of the width and height ratios, capped at 1, so content can
        // shrink but never grows; a ratio with zero content counts as 1. For a box 100 wide and 40
        // high holding content 150 wide and 30 high, the ratios are 0.67 and 1.33, so the scale is
        // 0.67.
        val scale = listOf(
            if (totalContentWidth > 0f) scaledAvailableWidth / totalContentWidth else null,
            if (contentHeight > 0f) scaledAvailableHeight / contentHeight else null
        ).minOfOrNull { it ?: 1f }?.coerceAtMost(1f) ?: 1f

        val renderedWidth = totalContentWidth * scale
        val renderedHeight = contentHeight * scale
        // Centres the scaled content inside the box on both axes.
        var currentX = scaledLeft + (scaledAvailableWidth - renderedWidth) / 2f
        val currentY = scaledTop + (scaledAvailableHeight - renderedHeight) / 2f

        for (char in digits) {
            // The scale is passed on so each digit is drawn at the reduced size.
            currentX += drawDigit(canvas, paint, Character.digit(char, 10), currentX, currentY, renderedHeight, scale)
        }
        drawSeparator(canvas, paint, separator, currentX, currentY, renderedHeight, scale)
    }

    private fun drawFixedDatePart(
        canvas: Canvas,
        paint: Paint,
        digits: String,
        separator: Bitmap?,
        left: Int,
        top: Int,
        width: Int,
        height: Int
    ) {
        val scaledLeft = left * proportion
        val scaledTop = top * proportion
        val scaledAvailableWidth = width * proportion
        val scaledAvailableHeight = height * proportion
        val totalContentWidth = calculateDigitsWidth(digits) + (separator?.width?.times(proportion) ?: 0f)
        val contentHeight = maxOf(
            digitHeight * proportion,
            separator?.height?.times(proportion) ?: 0f
        )

        // Moves the origin to the box corner and clips to the box, so content cannot draw outside
        // it; restore must follow the matching endFittedContent.
        canvas.save()
        canvas.translate(scaledLeft, scaledTop)
        canvas.clipRect(0f, 0f, scaledAvailableWidth, scaledAvailableHeight)
        // Receives both the box size and the content size, so the digits below are laid out in
        // unscaled content units from (0, 0).
        beginFittedContent(
            canvas,
            scaledAvailableWidth,
            scaledAvailableHeight,
            totalContentWidth,
            contentHeight
        )

        var currentX = 0f
        for (char in digits) {
            currentX += drawDigit(
                canvas = canvas,
                paint = paint,
                digit = Character.digit(char, 10),
                x = currentX,
                y = 0f,
                lineHeight = contentHeight,
                alignTop = true
            )
        }
        drawSeparator(canvas, paint, separator, currentX, 0f, contentHeight, alignTop = true)
        endFittedContent(canvas)
        canvas.restore()
    }

    /**
     * Sums the scaled widths of the digit characters only; the separator is added by the caller.
     */
    private fun calculateDigitsWidth(digits: String): Float {
        var digitsWidth = 0f
        for (char in digits) {
            if (char.isDigit()) {
                digitsWidth += resolveDigitWidth(Character.digit(char, 10)) * proportion
            }
        }
        return digitsWidth
    }

    /**
     * Uses the same widths that drawDigit and drawSeparator advance by, so the centring offset
     * matches what is drawn.
     */
    private fun calculateTotalWidth(text: String): Float {
        var totalWidth = 0f
        for (char in text) {
            totalWidth += when {
                char.isDigit() -> resolveDigitWidth(Character.digit(char, 10)) * proportion
                char == 'Y' -> yearSeparatorBitmap?.width?.times(proportion) ?: 0f
                char == 'M' -> monthSeparatorBitmap?.width?.times(proportion) ?: 0f
                char == 'D' -> daySeparatorBitmap?.width?.times(proportion) ?: 0f
                else -> 0f
            }
        }
        return totalWidth
    }

    /**
     * The line is as tall as the tallest of the digit height and the separators that appear in the
     * text.
     */
    private fun calculateLineHeight(text: String): Float {
        var lineHeight = digitHeight * proportion
        for (char in text) {
            val separatorHeight = when (char) {
                'Y' -> yearSeparatorBitmap?.height?.times(proportion)
                'M' -> monthSeparatorBitmap?.height?.times(proportion)
                'D' -> daySeparatorBitmap?.height?.times(proportion)
                else -> null
            }
            if (separatorHeight != null) {
                lineHeight = maxOf(lineHeight, separatorHeight)
            }
        }
        return lineHeight
    }

    private fun drawDigit(
        canvas: Canvas,
        paint: Paint,
        digit: Int,
        x: Float,
        y: Float,
        lineHeight: Float,
        scale: Float = 1f,
        alignTop: Boolean = false
    ): Float {
        // A per-digit image is tried first; the strip is used only when that lookup fails.
        val bitmap = resolveDigitBitmap(digit)
        if (bitmap == null) {
            // Fall back to a single strip holding the digits 0-9 side by side
            val sourceBitmap = digitBitmap ?: return 0f
            val scaledDigitWidth = digitWidth * proportion * scale
            val scaledDigitHeight = digitHeight * proportion * scale
            // alignTop puts the digit at y; otherwise it is centred vertically within lineHeight.
            val baseOffset = if (alignTop) 0f else (lineHeight - scaledDigitHeight) / 2f
            // The source rect picks the digit's column: digit 7 with 30 px columns reads x 210 to
            // 240.
            canvas.drawBitmap(
                sourceBitmap,
                Rect(digit * digitWidth, 0, (digit + 1) * digitWidth, digitHeight),
                RectF(x, y + baseOffset, x + scaledDigitWidth, y + baseOffset + scaledDigitHeight),
                paint
            )
            return scaledDigitWidth
        }
        // Sizes come from the digit's own image, so widths may differ from digit to digit.
        val scaledDigitWidth = bitmap.width * proportion * scale
        val scaledDigitHeight = bitmap.height * proportion * scale
        val baseOffset = if (alignTop) 0f else (lineHeight - scaledDigitHeight) / 2f
        canvas.drawBitmap(
            bitmap,
            Rect(0, 0, bitmap.width, bitmap.height),
            RectF(x, y + baseOffset, x + scaledDigitWidth, y + baseOffset + scaledDigitHeight),
            paint
        )
        return scaledDigitWidth
    }

    private fun resolveDigitBitmap(digit: Int): Bitmap? {
        // getOrNull gives null for a digit with no image rather than throwing.
        return digitBitmaps.getOrNull(digit)
    }

    private fun resolveDigitWidth(digit: Int): Int {
        // A digit with no image of its own is measured at digitWidth.
        return resolveDigitBitmap(digit)?.width ?: digitWidth
    }

    private fun drawSeparator(
        canvas: Canvas,
        paint: Paint,
        bitmap: Bitmap?,
        x: Float,
        y: Float,
        lineHeight: Float,
        scale: Float = 1f,
        alignTop: Boolean = false
    ): Float {
        // A missing separator takes no space and draws nothing.
        if (bitmap == null) return 0f
        val scaledWidth = bitmap.width * proportion * scale
        val scaledHeight = bitmap.height * proportion * scale
        // This uses the same vertical alignment rule as drawDigit, so separators line up with the
        // digits.
        val baseOffset = if (alignTop) 0f else (lineHeight - scaledHeight) / 2f
        canvas.drawBitmap(bitmap, Rect(0, 0, bitmap.width, bitmap.height), RectF(x, y + baseOffset, x + scaledWidth, y + baseOffset + scaledHeight), paint)
        return scaledWidth
    }

    override fun releaseResources() {
        digitBitmap?.recycle()
        // Only the per-digit images are checked with isRecycled before recycle.
        digitBitmaps.forEach { bitmap ->
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
        }
        yearSeparatorBitmap?.recycle()
        monthSeparatorBitmap?.recycle()
        daySeparatorBitmap?.recycle()
        // Clearing the fields makes draw return early until loadResources runs again.
        digitBitmap = null
        digitBitmaps = emptyList()
        yearSeparatorBitmap = null
        monthSeparatorBitmap = null
        daySeparatorBitmap = null
    }

    private fun hasLayoutForPart(showPart: Boolean, width: Int, height: Int): Boolean {
        // A hidden part counts as laid out, and a shown part needs a positive width and height.
        return !showPart || (width > 0 && height > 0)
    }
}
