/*
 * Renders a digital clock layer by formatting the current time and drawing each character from
 * bitmaps: one static whole image, one image per digit, or a single strip of ten digits, with
 * non-digit characters drawn from slices of a separator image. onConfigBound has to run before
 * loadResources, because it sets isWholeMode, which decides what gets loaded. draw then reads the
 * bitmap fields that loadResources filled. In digit mode the text is measured with the same
 * separator-slot selection that is used while drawing, so the computed width matches the drawn
 * run. releaseResources recycles the bitmaps and clears the fields, and getRefreshInterval sets
 * how often the layer is redrawn.
 */
package com.pelletra.lib.diy_dial.painter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import com.pelletra.lib.diy_dial.model.DigitExtra
import com.pelletra.lib.diy_dial.model.ImageMediaInfo
import com.pelletra.lib.diy_dial.resource.ResourceManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DigitalTimePainter(
    context: Context
) : BasePainter(context) {

    private var digitExtra: DigitExtra? = null
    private var digitBitmap: Bitmap? = null
    private var digitBitmaps: List<Bitmap> = emptyList()
    private var digitWidth = 0
    private var digitHeight = 0
    private var separatorBitmap: Bitmap? = null
    private var separatorSourceRects: List<Rect> = emptyList()
    private var currentSeparatorRect: Rect? = null
    private var wholeBitmap: Bitmap? = null

    private var alignment = "center"
    private var showSeconds = false
    private var isWholeMode = false
    private var colorFilter: ColorFilter? = null

    override fun onConfigBound() {
        digitExtra = layer.layerInnerExtra as? DigitExtra
        digitExtra?.let { extra ->
            alignment = extra.alignment
            // Any 's' in the format turns seconds on, so "HH:mm:ss" and "m:s" both count, and a
            // null format leaves it false.
            showSeconds = extra.dataFormat?.contains("ss") == true || extra.dataFormat?.contains('s') == true
            isWholeMode = extra.displayMode == "whole"
            colorFilter = createTintColorFilter(extra.tintColor)
        }
    }

    override fun loadResources(resourceManager: ResourceManager) {
        // Media that is not an image returns before anything is reset, so bitmaps from an earlier
        // load stay in place; otherwise the digit fields are cleared so a reload cannot mix old
        // and new digit images.
        val imageMedia = layer.mediaInfo as? ImageMediaInfo ?: return
        digitBitmap = null
        digitBitmaps = emptyList()
        digitWidth = 0
        digitHeight = 0

        if (isWholeMode) {
            wholeBitmap = resourceManager.loadBitmap(imageMedia.getImagePath(layer.sourcePath, 0))
            return
        }

        // Per-digit images are used only when there is more than one picture. Loading stops at the
        // first image that fails, so every kept image stays at its digit's index.
        val indexedDigits = if (imageMedia.picNum > 1) {
            imageMedia.getAllImagePaths(layer.sourcePath)
                .map { path -> resourceManager.loadBitmap(path) }
                .takeWhile { it != null }
                .filterNotNull()
        } else {
            emptyList()
        }

        if (indexedDigits.isNotEmpty()) {
            digitBitmaps = indexedDigits
            // The cell size is the largest image in each dimension. It is used to centre narrower
            // digits vertically and as the width for any digit whose image is missing from the
            // list.
            digitWidth = indexedDigits.maxOf { it.width }
            digitHeight = indexedDigits.maxOf { it.height }
        } else {
            // Single strip image holding the ten digits side by side
            digitBitmap = resourceManager.loadBitmap(imageMedia.getImagePath(layer.sourcePath, 0))
            digitBitmap?.let { bitmap ->
                digitWidth = bitmap.width / 10
                digitHeight = bitmap.height
            }
        }

        digitExtra?.separatorSrc?.let { separatorPath ->
            separatorBitmap = resourceManager.loadBitmap(layer.sourcePath + separatorPath)
            separatorSourceRects = buildSeparatorSourceRects(separatorBitmap)
        }
    }

    override fun draw(canvas: Canvas, paint: Paint, currentTime: Long) {
        if (!isVisible) return

        applyTransform(canvas)
        applyAlpha(paint)

        // The paint comes from the caller, so its filter is saved and put back after drawing; this
        // keeps the tint from carrying over to later draws that use the same paint.
        val originalColorFilter = paint.colorFilter
        colorFilter?.let { paint.colorFilter = it }

        if (isWholeMode) {
            drawWholeImage(canvas, paint)
        } else {
            drawDigitMode(canvas, paint, currentTime)
        }

        paint.colorFilter = originalColorFilter
        restoreTransform(canvas)
    }

    private fun drawWholeImage(canvas: Canvas, paint: Paint) {
        val image = wholeBitmap ?: return
        val src = Rect(0, 0, image.width, image.height)
        val dstWidth = image.width * proportion
        val dstHeight = image.height * proportion

        if (isImportedFromIosApp) {
            // Layers imported from the iOS app draw at the origin inside the fitted content and
            // ignore alignment.
            beginLayerFittedContent(canvas, dstWidth, dstHeight)
            canvas.drawBitmap(image, src, RectF(0f, 0f, dstWidth, dstHeight), paint)
            endFittedContent(canvas)
            return
        }

        // With scaledWidth 200 and an image 120 wide, centre starts at 40 and right starts at 80;
        // an image wider than the box gives a negative start.
        val startX = when (alignment) {
            "left" -> 0f
            "right" -> scaledWidth - dstWidth
            else -> (scaledWidth - dstWidth) / 2f
        }
        val startY = (scaledHeight - dstHeight) / 2f
        canvas.drawBitmap(image, src, RectF(startX, startY, startX + dstWidth, startY + dstHeight), paint)
    }

    private fun drawDigitMode(canvas: Canvas, paint: Paint, currentTime: Long) {
        if (digitBitmap == null && digitBitmaps.isEmpty()) return

        val text = buildDisplayText(currentTime)
        val totalWidth = calculateTotalWidth(text)
        val lineHeight = calculateLineHeight(text)
        val importedFromIos = isImportedFromIosApp

        if (importedFromIos) {
            beginLayerFittedContent(canvas, totalWidth, lineHeight)
        }

        var currentX = when {
            importedFromIos -> 0f
            else -> when (alignment) {
                "left" -> 0f
                "right" -> scaledWidth - totalWidth
                else -> (scaledWidth - totalWidth) / 2f
            }
        }

        val startY = if (importedFromIos) 0f else (scaledHeight - lineHeight) / 2f
        // Counting the separators once lets fallbackSeparatorIndex spread them across the slices
        // exactly as calculateTotalWidth did.
        val separatorCount = text.count { !it.isDigit() }
        var separatorIndex = 0

        text.forEach { char ->
            currentX = when {
                // Every non-digit character is drawn with its slice of the separator image. Each draw
                // call returns the next x position.
                char.isDigit() -> drawDigit(canvas, paint, Character.digit(char, 10), currentX, startY)
                else -> {
                    // drawSeparator reads the slice from the currentSeparatorRect field, so it
                    // must be set right before each separator is drawn.
                    currentSeparatorRect = resolveSeparatorSrcRect(char, separatorIndex++, separatorCount)
                    drawSeparator(canvas, paint, currentX, startY)
                }
            }
        }

        if (importedFromIos) {
            endFittedContent(canvas)
        }
    }

    private fun buildDisplayText(currentTime: Long): String {
        // A zero or negative time falls back to the wall clock.
        val safeTime = if (currentTime > 0L) currentTime else System.currentTimeMillis()
        val pattern = buildDisplayPattern()
        return try {
            // SimpleDateFormat throws on a malformed pattern; the catch redraws with a plain
            // hours-minutes pattern, adding seconds only outside ambient mode.
            SimpleDateFormat(pattern, Locale.getDefault()).format(Date(safeTime))
        } catch (_: Exception) {
            val fallback = if (showSeconds && !isAmbientMode) "HH:mm:ss" else "HH:mm"
            SimpleDateFormat(fallback, Locale.getDefault()).format(Date(safeTime))
        }
    }

    // In ambient mode the seconds token is removed together with its adjoining literal separator
    private fun buildDisplayPattern(): String {
        val baseFormat = digitExtra?.dataFormat?.takeIf { it.isNotBlank() } ?: if (showSeconds) "HH:mm:ss" else "HH:mm"
        if (!isAmbientMode || !baseFormat.contains(SECOND_TOKEN_REGEX)) {
            return baseFormat
        }

        // For "HH:mm:ss" the match covers "ss", so the prefix is "HH:mm:" and the suffix is empty.
        // The suffix has nothing to trim, so the prefix loses its trailing ':' and the result is
        // "HH:mm". For "ss HH:mm" the suffix becomes "HH:mm" instead.
        val match = SECOND_TOKEN_REGEX.find(baseFormat) ?: return baseFormat
        val prefix = baseFormat.substring(0, match.range.first)
        val suffix = baseFormat.substring(match.range.last + 1)
        val trimmedSuffix = suffix.dropWhile { isLiteralChar(it) }
        return if (trimmedSuffix != suffix) {
            "$prefix$trimmedSuffix"
        } else {
            prefix.trimEnd { isLiteralChar(it) } + suffix
        }
    }

    private fun isLiteralChar(char: Char): Boolean {
        // Every character that is not an ASCII letter counts as a literal, including digits,
        // spaces and CJK characters.
        return char !in 'A'..'Z' && char !in 'a'..'z'
    }

    private fun calculateTotalWidth(text: String): Float {
        // Half a digit cell is the same advance that drawSeparator uses when there is no separator
        // bitmap.
        val separatorWidth = digitWidth * proportion * 0.5f
        val separatorCount = text.count { !it.isDigit() }
        var separatorIndex = 0
        return text.fold(0f) { acc, char ->
            acc + when {
                char.isDigit() -> resolveDigitWidth(Character.digit(char, 10)) * proportion
                else -> {
                    // The separator index advances in the same order as the drawing loop, so each
                    // separator is measured with the slice it will be drawn with.
                    val rect = resolveSeparatorSrcRect(char, separatorIndex++, separatorCount)
                    rect?.width()?.times(proportion) ?: separatorWidth
                }
            }
        }
    }

    private fun calculateLineHeight(text: String): Float {
        val digitHeightScaled = digitHeight * proportion
        val separatorHeight = text.fold(digitHeightScaled) { acc, char ->
            if (char.isDigit()) {
                acc
            } else {
                // Index 0 of 1 sends characters without a fixed slot to the middle slice. The line
                // height is the tallest of the digit cell and the separator slices chosen this
                // way, falling back to the whole separator bitmap's height.
                val rect = resolveSeparatorSrcRect(char, 0, 1)
                maxOf(acc, rect?.height()?.times(proportion) ?: separatorBitmap?.height?.times(proportion) ?: acc)
            }
        }
        return separatorHeight
    }

    private fun drawDigit(canvas: Canvas, paint: Paint, digit: Int, x: Float, y: Float): Float {
        val indexedDigit = resolveDigitBitmap(digit)
        if (indexedDigit != null) {
            val dstWidth = indexedDigit.width * proportion
            val dstHeight = indexedDigit.height * proportion
            // Each digit is centred in the cell height; a 30-pixel image in a 40-pixel cell at
            // proportion 1 sits 5 pixels down.
            val offsetY =
                if (isImportedFromIosApp) {
                    0f
                } else {
                    ((digitHeight * proportion) - dstHeight) / 2f
                }
            val dstRect = RectF(x, y + offsetY, x + dstWidth, y + offsetY + dstHeight)
            canvas.drawBitmap(indexedDigit, Rect(0, 0, indexedDigit.width, indexedDigit.height), dstRect, paint)
            return x + dstWidth
        }

        // In strip mode digit 3 with 30-pixel cells takes source columns 90 to 120.
        val bitmap = digitBitmap ?: return x
        val dstWidth = digitWidth * proportion
        val dstHeight = digitHeight * proportion
        val sourceRect = Rect(
            digit * digitWidth,
            0,
            (digit + 1) * digitWidth,
            digitHeight
        )
        val dstRect = RectF(x, y, x + dstWidth, y + dstHeight)
        canvas.drawBitmap(bitmap, sourceRect, dstRect, paint)
        return x + dstWidth
    }

    private fun drawSeparator(canvas: Canvas, paint: Paint, x: Float, y: Float): Float {
        // With no separator image, nothing is drawn and x moves on by half a digit cell.
        val bitmap = separatorBitmap ?: return x + digitWidth * proportion * 0.5f
        val src = currentSeparatorRect ?: Rect(0, 0, bitmap.width, bitmap.height)
        val dstWidth = src.width() * proportion
        val dstHeight = src.height() * proportion
        val offsetY =
            if (isImportedFromIosApp) {
                0f
            } else {
                ((digitHeight * proportion) - dstHeight) / 2f
            }
        val dstRect = RectF(
            x,
            y + offsetY,
            x + dstWidth,
            y + offsetY + dstHeight
        )
        canvas.drawBitmap(bitmap, src, dstRect, paint)
        return x + dstWidth
    }

    private fun resolveDigitBitmap(digit: Int): Bitmap? {
        // Returns null when there are no per-digit images or the digit lies beyond the loaded
        // ones, which makes callers fall back to the strip.
        return digitBitmaps.getOrNull(digit)
    }

    private fun resolveDigitWidth(digit: Int): Int {
        return resolveDigitBitmap(digit)?.width ?: digitWidth
    }

    // Splits an elongated separator image into three slices along its long side
    private fun buildSeparatorSourceRects(bitmap: Bitmap?): List<Rect> {
        if (bitmap == null) return emptyList()
        // A 100x30 image is at least twice as wide as tall, so it splits into slices 33, 33 and 34
        // pixels wide, with the last slice taking the remainder. A tall image splits by rows in
        // the same way, and anything else stays one slice.
        if (bitmap.width >= bitmap.height * 2 && bitmap.width >= 3) {
            val sliceWidth = bitmap.width / 3
            if (sliceWidth > 0) {
                return List(3) { index ->
                    val left = sliceWidth * index
                    val right = if (index == 2) bitmap.width else left + sliceWidth
                    Rect(left, 0, right, bitmap.height)
                }
            }
        }
        if (bitmap.height >= bitmap.width * 2 && bitmap.height >= 3) {
            val sliceHeight = bitmap.height / 3
            if (sliceHeight > 0) {
                return List(3) { index ->
                    val top = sliceHeight * index
                    val bottom = if (index == 2) bitmap.height else top + sliceHeight
                    Rect(0, top, bitmap.width, bottom)
                }
            }
        }
        return listOf(Rect(0, 0, bitmap.width, bitmap.height))
    }

    private fun resolveSeparatorSrcRect(
        separatorChar: Char,
        separatorIndex: Int,
        separatorCount: Int
    ): Rect? {
        if (separatorSourceRects.isEmpty()) return null
        if (separatorSourceRects.size == 1) return separatorSourceRects.first()

        // The characters '年', '月', '日' and '天' always pick fixed slots 0, 1 and 2, capped at the
        // last slice; other characters are placed by position.
        val slotIndex = when (separatorChar) {
            '年' -> 0
            '月' -> 1.coerceAtMost(separatorSourceRects.lastIndex)
            '日', '天' -> 2.coerceAtMost(separatorSourceRects.lastIndex)
            else -> fallbackSeparatorIndex(separatorIndex, separatorCount, separatorSourceRects.size)
        }
        return separatorSourceRects[slotIndex.coerceIn(0, separatorSourceRects.lastIndex)]
    }

    private fun fallbackSeparatorIndex(
        separatorIndex: Int,
        separatorCount: Int,
        sliceCount: Int
    ): Int {
        if (sliceCount <= 1) return 0
        if (separatorCount <= 1) return sliceCount / 2
        // With 3 slices, two separators get offset 0 and use slices 0 and 1, a single separator
        // gets slice 1, and five separators clamp indices 3 and 4 onto slice 2.
        val offset = ((sliceCount - separatorCount.coerceAtMost(sliceCount)) / 2).coerceAtLeast(0)
        return (offset + separatorIndex).coerceIn(0, sliceCount - 1)
    }

    override fun releaseResources() {
        digitBitmap?.recycle()
        // Per-digit bitmaps are checked before recycling; the other bitmaps are recycled without
        // that check.
        digitBitmaps.forEach { bitmap ->
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
        }
        separatorBitmap?.recycle()
        wholeBitmap?.recycle()
        digitBitmap = null
        digitBitmaps = emptyList()
        separatorBitmap = null
        separatorSourceRects = emptyList()
        wholeBitmap = null
    }

    override fun getRefreshInterval(): Long {
        // A whole image never changes, so it asks for no timed refresh; digit mode redraws every
        // minute in ambient mode and every second otherwise.
        if (isWholeMode) return Long.MAX_VALUE
        return if (isAmbientMode) 60_000 else 1_000
    }

    private companion object {
        /**
         * find returns only the first run of 's', so a pattern with several second fields loses
         * just that first run.
         */
        private val SECOND_TOKEN_REGEX = Regex("s+")
    }
}
