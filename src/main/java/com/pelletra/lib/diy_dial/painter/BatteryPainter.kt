/*
 * Draws a watch-dial battery layer: an outline icon with a fill bar sized by the level, the level
 * as digit bitmaps or painted text, and a percent sign as a bitmap or "%" text. Binding the config
 * sets the mode, spacing, tint and an extra text scale. loadResources then fills the bitmap lists,
 * refreshData copies the level and charging state from DataManager, and draw measures all parts
 * before laying them out from left to right. Content imported from the iOS app is drawn
 * top-aligned inside a fitted layer. Other content is shrunk to fit, centred, and aligned by its
 * visible pixels.
 */
package com.pelletra.lib.diy_dial.painter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import com.pelletra.lib.diy_dial.data.DataManager
import com.pelletra.lib.diy_dial.model.BatteryExtra
import com.pelletra.lib.diy_dial.model.DialConfig
import com.pelletra.lib.diy_dial.model.DigitExtra
import com.pelletra.lib.diy_dial.model.ImageMediaInfo
import com.pelletra.lib.diy_dial.model.LayerInnerClass
import com.pelletra.lib.diy_dial.model.PointerExtra
import com.pelletra.lib.diy_dial.resource.ResourceManager
import java.util.Locale

/**
 * 电池绘制器：displayMode 0 仅图标，1 仅数字，2 图标加数字。
 */
class BatteryPainter(context: Context) : BasePainter(context) {

    /**
     * Result of measureBatteryContent. width uses the reserved number width and drives scaling,
     * visibleWidth uses the current number width and drives horizontal centring, and height is the
     * tallest part.
     */
    private data class BatteryContentMetrics(
        val width: Float,
        val visibleWidth: Float,
        val height: Float,
        val hasNumberPart: Boolean,
        val currentNumberWidth: Float,
        val reservedNumberWidth: Float,
        val numberMetrics: NumberMetrics?,
        val percentMetrics: NumberMetrics?
    )

    /**
     * Size of one number or percent part as drawn, in the same units as the scaled bitmaps.
     */
    private data class NumberMetrics(
        val width: Float,
        val height: Float
    )

    private companion object {
        /**
         * A pixel counts as visible in resolveOpaqueBounds only when its alpha is strictly above
         * this value.
         */
        const val OPAQUE_ALPHA_THRESHOLD = 12

        /**
         * The level whose width is reserved for the number part, so "100" sets the width of the
         * number slot.
         */
        const val MAX_BATTERY_LEVEL = 100

        /**
         * Extra factor for digits, the percent sign and text; it applies only when
         * useHmBatteryTextScale is set and the content is not imported from the iOS app.
         */
        const val ANDROID_HM_BATTERY_TEXT_SCALE = 1.12f
    }

    /**
     * Set in onConfigBound; null when the layer extra is not a BatteryExtra.
     */
    private var batteryExtra: BatteryExtra? = null
    private val batteryIcons = mutableListOf<Bitmap>()
    private val chargingIcons = mutableListOf<Bitmap>()
    /**
     * Opaque-pixel bounds per bitmap; cleared whenever bitmaps are reloaded or released, so
     * entries do not outlive their bitmaps.
     */
    private val opaqueBoundsCache = mutableMapOf<Bitmap, Rect?>()
    /**
     * Battery percentage from DataManager; it drives the fill bar width, the digit bitmaps and the
     * text, and stays 100 until refreshData runs.
     */
    private var currentLevel: Int = 100
    /**
     * 0 is icon only, 1 is number only and 2 is both; any other value draws nothing.
     */
    private var displayMode: Int = 0
    /**
     * Count of charging bitmaps to load; loadResources reads it only when showCharging is true.
     */
    private var levelCount: Int = 11
    private var isCharging: Boolean = false
    /**
     * When false, no charging bitmaps load, so chargingIcons stays empty and no outline icon or
     * fill bar is drawn.
     */
    private var showCharging: Boolean = false
    /**
     * Spacing from BatteryExtra multiplied by proportion; onProportionChanged recomputes it.
     */
    private var contentSpacingPx: Float = 0f
    private var percentSign: Bitmap? = null
    private var colorFilter: ColorFilter? = null
    /**
     * Colour for the number text; a missing or unparsable tint becomes black once the config is
     * bound.
     */
    private var tintColor: Int? = null
    /**
     * Shared text paint; every measure call resets its colour and size, and the drawing methods
     * set only its alpha.
     */
    private val numberPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var useHmBatteryTextScale: Boolean = false

    override fun bindDialConfig(config: DialConfig) {
        super.bindDialConfig(config)
        // designType 4 且存在不显示秒的时间图层时，放大电池文字
        useHmBatteryTextScale = config.designType == 4 && config.layers.any { layer ->
            when (layer.layerType) {
                // A pointer layer counts only when its PointerExtra exists and showSecond is
                // false; a missing extra gives null, which is not equal to false.
                LayerInnerClass.TIME_POINTER -> {
                    val extra = layer.layerInnerExtra as? PointerExtra
                    extra?.showSecond == false
                }
                LayerInnerClass.TIME_DIGITAL -> {
                    // A digital layer counts when its format, empty if absent, has no "ss" in any
                    // case: "HH:mm" counts and "HH:mm:ss" does not.
                    val format = (layer.layerInnerExtra as? DigitExtra)?.dataFormat.orEmpty()
                    format.contains("ss", ignoreCase = true).not()
                }
                else -> false
            }
        }
    }

    /**
     * Without a BatteryExtra, mode, level count, charging flag, spacing and filter keep their
     * current values, which start as icon only, 11 levels, no charging and no spacing.
     */
    override fun onConfigBound() {
        batteryExtra = layer.layerInnerExtra as? BatteryExtra

        batteryExtra?.let {
            displayMode = it.displayMode
            levelCount = it.levelCount
            showCharging = it.showCharging
            contentSpacingPx = it.contentSpacing.toFloat() * proportion
            colorFilter = createTintColorFilter(it.tintColor)
        }
        // This runs outside the let, so tintColor becomes black even when there is no
        // BatteryExtra.
        tintColor = parseColorSafely(batteryExtra?.tintColor)
    }

    override fun onProportionChanged() {
        // Keeps the spacing in step with the new proportion; it is zero when there is no
        // BatteryExtra.
        contentSpacingPx = (batteryExtra?.contentSpacing ?: 0).toFloat() * proportion
    }

    /**
     * The config must be bound first, since showCharging, levelCount and batteryExtra decide what
     * loads. When the media info is not an ImageMediaInfo, the method returns early and the old
     * bitmaps stay. Otherwise every list and the cache are emptied before reloading.
     */
    override fun loadResources(resourceManager: ResourceManager) {
        val imageInfo = layer.mediaInfo as? ImageMediaInfo ?: return
        batteryIcons.clear()
        chargingIcons.clear()
        opaqueBoundsCache.clear()
        percentSign = null

        // At least one normal bitmap is attempted even when picNum is 0 or negative. Bitmaps that
        // fail to load are skipped rather than filled, so later ones move down one position.
        val picCount = maxOf(imageInfo.picNum, 1)
        for (i in 0 until picCount) {
            resourceManager.loadIndexedBitmap(
                basePath = layer.sourcePath,
                prefix = imageInfo.picPrefixName.ifEmpty { "normal_" },
                type = imageInfo.picType,
                index = i
            )?.let { batteryIcons.add(it) }
        }

        if (showCharging) {
            // Charging bitmaps use the configured prefix, or "charge_", and load levelCount of
            // them, with at least one.
            val chargePrefix = batteryExtra?.chargingPrefix ?: "charge_"
            val chargeCount = maxOf(levelCount, 1)
            for (i in 0 until chargeCount) {
                resourceManager.loadIndexedBitmap(
                    basePath = layer.sourcePath,
                    prefix = chargePrefix,
                    type = imageInfo.picType,
                    index = i
                )?.let { chargingIcons.add(it) }
            }
        }

        // The percent bitmap path is sourcePath joined directly to percentSrc, with no separator
        // added.
        batteryExtra?.percentSrc?.let { src ->
            percentSign = resourceManager.loadBitmap(layer.sourcePath + src)
        }
    }

    // 先按两位补零的序号加载，找不到再按原始序号加载
    private fun ResourceManager.loadIndexedBitmap(
        basePath: String,
        prefix: String,
        type: String,
        index: Int
    ): Bitmap? {
        // With prefix "normal_", type "png" and index 5, this tries "normal_05.png" and then
        // "normal_5.png"; from index 10 upward both names are the same.
        val paddedIndex = String.format(Locale.US, "%02d", index)
        return loadBitmap(basePath + prefix + paddedIndex + "." + type)
            ?: loadBitmap(basePath + prefix + index + "." + type)
    }

    override fun refreshData(dataManager: DataManager) {
        // Values are only stored here; they take effect on the next draw.
        currentLevel = dataManager.batteryLevel
        isCharging = dataManager.isCharging
    }

    override fun draw(canvas: Canvas, paint: Paint, currentTime: Long) {
        // Hidden layers return before applyTransform, so there is no transform to restore.
        if (!isVisible) return

        applyTransform(canvas)
        applyAlpha(paint)
        // The tint filter is set on the shared paint only for this draw; the original filter is
        // put back afterwards.
        val originalColorFilter = paint.colorFilter
        colorFilter?.let { paint.colorFilter = it }

        when (displayMode) {
            0 -> drawBatteryContent(canvas, paint, showIcon = true, showNumber = false)
            1 -> drawBatteryContent(canvas, paint, showIcon = false, showNumber = true)
            2 -> drawBatteryContent(canvas, paint, showIcon = true, showNumber = true)
        }

        // Restores in reverse order of setup: first the filter, then the transform from
        // applyTransform.
        paint.colorFilter = originalColorFilter
        restoreTransform(canvas)
    }

    /**
     * Layout for content not imported from the iOS app. Parts are drawn in content coordinates
     * from x 0, and the canvas translate and scale map them into the layer. Each part moves x on
     * by the width it returns or reserves.
     */
    private fun drawBatteryContent(
        canvas: Canvas,
        paint: Paint,
        showIcon: Boolean,
        showNumber: Boolean
    ) {
        // Null metrics mean zero width or height, and nothing is drawn.
        val metrics = measureBatteryContent(showIcon, showNumber) ?: return
        if (isImportedFromIosApp) {
            drawFixedBatteryContent(canvas, paint, showIcon, metrics)
            return
        }
        // 内容超出控件时等比缩小（不放大），并在控件内居中
        val scaleX = if (metrics.width > 0f) scaledWidth / metrics.width else 1f
        val scaleY = if (metrics.height > 0f) scaledHeight / metrics.height else 1f
        // Example: scaledWidth 100, scaledHeight 50, width 150 and height 40 give scaleX 0.667,
        // scaleY 1.25 and contentScale 0.667. Content narrower than the layer keeps scale 1,
        // because it is never enlarged.
        val contentScale = minOf(1f, scaleX, scaleY)
        // Centring uses visibleWidth while scaling uses the reserved width, so the scale stays
        // fixed as the level changes. For example, visibleWidth 120 at scale 0.667 gives (100 -
        // 80) / 2 = 10.
        val txUnscaled = ((scaledWidth - metrics.visibleWidth * contentScale) / 2f).coerceAtLeast(0f)
        val ty = ((scaledHeight - metrics.height * contentScale) / 2f).coerceAtLeast(0f)
        canvas.save()
        canvas.translate(txUnscaled, ty)
        canvas.scale(contentScale, contentScale)
        val hasNumberPart = metrics.hasNumberPart
        val hasPercentPart = metrics.percentMetrics != null
        // The first charging bitmap is the reference for aligning digit and percent bitmaps by
        // their visible centres; number-only mode has no reference, so bitmaps are only centred by
        // their boxes.
        val sepRef = chargingIcons.firstOrNull().takeIf { showIcon }
        var x = 0f
        if (showIcon) {
            // drawSeparator returns 0 when there are no charging bitmaps, but the spacing below is
            // still added when a number or percent follows.
            x += drawSeparator(canvas, paint, x, metrics.height)
            if (hasNumberPart || hasPercentPart) {
                x += contentSpacingPx
            }
        }
        if (hasNumberPart) {
            // Digit bitmaps come first; painted text is used only when no digit bitmap resolves,
            // matching how measureBatteryContent chose numberMetrics.
            val digitBitmaps = resolveBatteryDigitBitmaps()
            val digitBitmapScale = resolveBatteryDigitBitmapScale()
            if (digitBitmaps.isNotEmpty()) {
                var digitX = x
                for (digitBitmap in digitBitmaps) {
                    digitX += drawBitmap(canvas, paint, digitBitmap, digitX, metrics.height, sepRef, digitBitmapScale)
                }
            } else if (metrics.numberMetrics != null) {
                drawNumber(canvas, paint, x, metrics.height)
            }
            // x moves on by the current width, not the reserved width, so the percent part sits
            // right after the digits.
            x += metrics.currentNumberWidth
        }
        // The elvis is inside the if: a loaded percent bitmap is drawn, otherwise "%" text. No gap
        // goes between number and percent here, matching spacingCount.
        if (hasPercentPart) percentSign?.let {
            x += drawBitmap(canvas, paint, it, x, metrics.height, sepRef, resolveBatteryPercentScale())
        } ?: run {
            drawPercentText(canvas, paint.alpha, x, metrics.height)
        }
        canvas.restore()
    }

    /**
     * Layout for content imported from the iOS app. Everything is top-aligned at y 0 inside the
     * fitted region, which is begun with the full measured size. A gap also sits between number
     * and percent, matching the second spacing term in measureBatteryContent.
     */
    private fun drawFixedBatteryContent(
        canvas: Canvas,
        paint: Paint,
        showIcon: Boolean,
        metrics: BatteryContentMetrics
    ) {
        beginLayerFittedContent(canvas, metrics.width, metrics.height)
        val hasNumberPart = metrics.hasNumberPart
        val hasPercentPart = metrics.percentMetrics != null
        var x = 0f
        if (showIcon) {
            x += drawSeparatorAtOrigin(canvas, paint, x)
            if (hasNumberPart || hasPercentPart) {
                x += contentSpacingPx
            }
        }
        if (hasNumberPart) {
            val digitBitmaps = resolveBatteryDigitBitmaps()
            val digitBitmapScale = resolveBatteryDigitBitmapScale()
            if (digitBitmaps.isNotEmpty()) {
                var digitX = x
                for (digitBitmap in digitBitmaps) {
                    digitX += drawBitmapAtOrigin(canvas, paint, digitBitmap, digitX, digitBitmapScale)
                }
            } else if (metrics.numberMetrics != null) {
                drawNumberAtOrigin(canvas, paint, x)
            }
            // In this layout reservedNumberWidth equals currentNumberWidth, so x moves on by the
            // real number width.
            x += metrics.reservedNumberWidth
        }
        if (hasPercentPart) percentSign?.let { percentBitmap ->
            if (hasNumberPart) {
                x += contentSpacingPx
            }
            x += drawBitmapAtOrigin(canvas, paint, percentBitmap, x, resolveBatteryPercentScale())
        } ?: run {
            if (hasNumberPart && hasPercentPart) {
                x += contentSpacingPx
            }
            x += drawPercentTextAtOrigin(canvas, paint.alpha, x)
        }
        endFittedContent(canvas)
    }

    /**
     * Draws the first charging bitmap at its size times proportion, top-aligned, and returns that
     * width; the fill bar uses the same geometry as drawSeparator.
     */
    private fun drawSeparatorAtOrigin(canvas: Canvas, paint: Paint, x: Float): Float {
        if (chargingIcons.isEmpty()) return 0f
        val bitmap = chargingIcons[0]
        val scaledW = bitmap.width * proportion
        val scaledH = bitmap.height * proportion
        val destRect = RectF(x, 0f, x + scaledW, scaledH)
        canvas.drawBitmap(bitmap, Rect(0, 0, bitmap.width, bitmap.height), destRect, paint)

        // 在电池图标内部按电量绘制填充条
        val usableWidth = destRect.width() - 7.8f
        val fillWidth = usableWidth * (currentLevel.toFloat() / 100f)
        val fillRect = RectF(
            destRect.left + 6.2f,
            destRect.top + 5f,
            (destRect.left + 6.2f + fillWidth).coerceAtMost(destRect.right - 1f),
            destRect.bottom - 7f
        )

        paint.style = Paint.Style.FILL
        // Levels below 20 draw in red; from 20 upward the fill uses the fixed yellow color. The
        // layer alpha is kept, as setting a color makes the paint opaque.
        val layerAlpha = paint.alpha
        paint.color = if (currentLevel < 20) Color.RED else Color.parseColor("#FFD029")
        paint.alpha = layerAlpha
        canvas.drawRoundRect(fillRect, 2f, 2f, paint)
        // The paint leaves here in STROKE style and keeps the fill colour; draw restores only the
        // colour filter.
        paint.style = Paint.Style.STROKE

        return scaledW
    }

    /**
     * Works like drawSeparatorAtOrigin, except the outline is centred vertically in contentHeight.
     * For example, contentHeight 40 and a 30-high outline put its top at 5.
     */
    private fun drawSeparator(canvas: Canvas, paint: Paint, x: Float, contentHeight: Float): Float {
        if (chargingIcons.isEmpty()) return 0f
        val bitmap = chargingIcons[0]
        val scaledW = bitmap.width * proportion
        val scaledH = bitmap.height * proportion
        val drawY = (contentHeight - scaledH) / 2f
        val destRect = RectF(x, drawY, x + scaledW, drawY + scaledH)
        canvas.drawBitmap(bitmap, Rect(0, 0, bitmap.width, bitmap.height), destRect, paint)

        // 在电池图标内部按电量绘制填充条
        val usableWidth = destRect.width() - 7.8f
        val fillWidth = usableWidth * (currentLevel.toFloat() / 100f)
        val fillRect = RectF(
            destRect.left + 6.2f,
            destRect.top + 5f,
            (destRect.left + 6.2f + fillWidth).coerceAtMost(destRect.right - 1f),
            destRect.bottom - 7f
        )

        paint.style = Paint.Style.FILL
        val layerAlpha = paint.alpha
        paint.color = if (currentLevel < 20) Color.RED else Color.parseColor("#FFD029")
        paint.alpha = layerAlpha
        canvas.drawRoundRect(fillRect, 2f, 2f, paint)
        paint.style = Paint.Style.STROKE

        return scaledW
    }

    private fun resolveBatteryIcon(): Bitmap? {
        val icons = if (isCharging && chargingIcons.isNotEmpty()) chargingIcons else batteryIcons
        if (icons.isEmpty()) return null
        return icons[(currentLevel * (icons.size - 1) / 100).coerceIn(0, icons.size - 1)]
    }

    private fun drawBitmap(
        canvas: Canvas,
        paint: Paint,
        bitmap: Bitmap,
        x: Float,
        contentHeight: Float,
        sepRef: Bitmap? = null,
        bitmapScale: Float = 1f
    ): Float {
        // Returns the drawn width. The bitmap is first centred by its box in contentHeight, then
        // shifted so its opaque centre lines up with the reference outline's.
        val scaledW = bitmap.width * proportion * bitmapScale
        val scaledH = bitmap.height * proportion * bitmapScale
        val baseDrawY = (contentHeight - scaledH) / 2f
        val scaledVisualOffsetY =
            computeVisualCenterOffsetY(bitmap, sepRef, bitmapScale) + baseDrawY
        val destRect = RectF(x, scaledVisualOffsetY, x + scaledW, scaledVisualOffsetY + scaledH)
        canvas.drawBitmap(bitmap, Rect(0, 0, bitmap.width, bitmap.height), destRect, paint)
        return scaledW
    }

    private fun drawBitmapAtOrigin(
        canvas: Canvas,
        paint: Paint,
        bitmap: Bitmap,
        x: Float,
        bitmapScale: Float = 1f
    ): Float {
        // Top-aligned version for the iOS layout; no visual-centre shift is applied.
        val scaledW = bitmap.width * proportion * bitmapScale
        val scaledH = bitmap.height * proportion * bitmapScale
        val destRect = RectF(x, 0f, x + scaledW, scaledH)
        canvas.drawBitmap(bitmap, Rect(0, 0, bitmap.width, bitmap.height), destRect, paint)
        return scaledW
    }

    private fun drawNumber(canvas: Canvas, paint: Paint, x: Float, contentHeight: Float): Float {
        val text = currentLevel.toString()
        // measureNumberMetrics also sets numberPaint's colour and size before the text is drawn.
        val metrics = measureNumberMetrics() ?: return 0f

        val textBounds = Rect()
        numberPaint.getTextBounds(text, 0, text.length, textBounds)
        // Centres the actual glyph bounds: contentHeight 40 with bounds top -28 and height 28
        // gives baseline 6 + 28 = 34.
        val textY = (contentHeight - textBounds.height()) / 2f - textBounds.top

        numberPaint.alpha = paint.alpha
        canvas.drawText(text, x, textY, numberPaint)
        val endX = metrics.width + x
        return endX - x
    }

    private fun drawPercentText(canvas: Canvas, alpha: Int, x: Float, contentHeight: Float): Float {
        // Reached only when no percent bitmap is loaded, so this call measures "%" text and sets
        // up numberPaint.
        val metrics = measurePercentMetrics() ?: return 0f

        val textBounds = Rect()
        numberPaint.getTextBounds("%", 0, 1, textBounds)
        val textY = (contentHeight - textBounds.height()) / 2f - textBounds.top

        numberPaint.alpha = alpha
        canvas.drawText("%", x, textY, numberPaint)
        return metrics.width
    }

    private fun drawNumberAtOrigin(
        canvas: Canvas,
        paint: Paint,
        x: Float
    ): Float {
        val text = currentLevel.toString()
        val metrics = measureNumberMetrics() ?: return 0f
        // A baseline at -ascent puts the font's ascent line at y 0, matching the ascent-to-descent
        // height measured for iOS content.
        val baselineY = -numberPaint.ascent()
        numberPaint.alpha = paint.alpha
        canvas.drawText(text, x, baselineY, numberPaint)
        return metrics.width
    }

    private fun drawPercentTextAtOrigin(
        canvas: Canvas,
        alpha: Int,
        x: Float
    ): Float {
        val metrics = measurePercentMetrics() ?: return 0f
        val baselineY = -numberPaint.ascent()
        numberPaint.alpha = alpha
        canvas.drawText("%", x, baselineY, numberPaint)
        return metrics.width
    }

    private fun resolveBatteryDigitBitmaps(level: Int = currentLevel): List<Bitmap> {
        // Each decimal digit of the level indexes batteryIcons: level 75 gives icons 7 and 5, and
        // 100 gives 1, 0, 0. Digits with no bitmap at that index are dropped.
        return level.toString()
            .mapNotNull { digit -> batteryIcons.getOrNull(digit.digitToInt()) }
    }

    // 计算 Bitmap 中不透明像素的包围盒，结果按 Bitmap 缓存
    private fun resolveOpaqueBounds(bitmap: Bitmap): Rect? {
        // Each bitmap is scanned once, and right and bottom are made exclusive by adding 1.
        // Visible pixels only in columns 3 to 10 and rows 2 to 8 give Rect(3, 2, 11, 9). Empty or
        // fully transparent bitmaps give null, and callers get a copy of the cached rect.
        return opaqueBoundsCache.getOrPut(bitmap) {
            if (bitmap.width > 0 && bitmap.height > 0) {
                val pixels = IntArray(bitmap.width * bitmap.height)
                bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)

                var left = bitmap.width
                var top = bitmap.height
                var right = -1
                var bottom = -1

                for (y in 0 until bitmap.height) {
                    val rowOffset = y * bitmap.width
                    for (x in 0 until bitmap.width) {
                        if (Color.alpha(pixels[rowOffset + x]) > OPAQUE_ALPHA_THRESHOLD) {
                            left = minOf(left, x)
                            top = minOf(top, y)
                            right = maxOf(right, x)
                            bottom = maxOf(bottom, y)
                        }
                    }
                }

                if (right >= left && bottom >= top) {
                    Rect(left, top, right + 1, bottom + 1)
                } else {
                    null
                }
            } else {
                null
            }
        }?.let(::Rect)
    }

    // 让位图的可见像素中心与参考图标的可见像素中心在垂直方向对齐
    private fun computeVisualCenterOffsetY(
        bitmap: Bitmap,
        separatorReference: Bitmap?,
        bitmapScale: Float = 1f,
        separatorScale: Float = 1f
    ): Float {
        // Number-only mode has no reference, and iOS content is top-aligned, so both get no shift.
        if (separatorReference == null) return 0f
        if (isImportedFromIosApp) return 0f

        // A bitmap with no visible pixels falls back to its geometric centre, which gives a zero
        // offset.
        val bitmapCenterY = resolveOpaqueBounds(bitmap)?.exactCenterY() ?: (bitmap.height / 2f)
        val bitmapCenterOffsetY = bitmapCenterY - bitmap.height / 2f
        val separatorCenterY =
            resolveOpaqueBounds(separatorReference)?.exactCenterY()
                ?: (separatorReference.height / 2f)
        val separatorCenterOffsetY = separatorCenterY - separatorReference.height / 2f
        val separatorVisualOffsetY = separatorCenterOffsetY * separatorScale
        val bitmapVisualOffsetY = bitmapCenterOffsetY * bitmapScale
        // Example: a bitmap 20 high with opaque rows 2 to 11 has centre 7 and offset -3. A
        // separator with offset 0 and bitmapScale 1.12 at proportion 1 gives 3.36, which moves the
        // bitmap down so its visible centre meets the outline's.
        return (separatorVisualOffsetY - bitmapVisualOffsetY) * proportion
    }

    private fun measureBatteryDigitWidth(level: Int): Float {
        // Width of a level drawn as digit bitmaps, after proportion and text scale; used with
        // MAX_BATTERY_LEVEL to reserve the widest slot.
        return resolveBatteryDigitBitmaps(level).sumOf { digitBitmap ->
            digitBitmap.width.toDouble()
        }.toFloat() * proportion * resolveBatteryDigitBitmapScale()
    }

    private fun measureBatteryContent(showIcon: Boolean, showNumber: Boolean): BatteryContentMetrics? {
        // Measures every part the mode shows without drawing, so both layouts can scale and place
        // them; returns null when the width or height is not positive.
        val separatorReference = if (showIcon) chargingIcons.firstOrNull() else null
        val digitBitmaps = if (showNumber) resolveBatteryDigitBitmaps() else emptyList()
        val numberMetrics = if (digitBitmaps.isEmpty() && showNumber) {
            measureNumberMetrics()
        } else {
            null
        }
        // Whenever the number is shown, a percent part comes with it, as a bitmap or as text.
        val percentMetrics = if (showNumber) measurePercentMetrics() else null
        val currentNumberWidth = if (digitBitmaps.isNotEmpty()) {
            digitBitmaps.sumOf { bitmap -> bitmap.width.toDouble() }.toFloat() * proportion * resolveBatteryDigitBitmapScale()
        } else {
            numberMetrics?.width ?: 0f
        }
        val hasNumberPart = digitBitmaps.isNotEmpty() || numberMetrics != null
        val hasPercentPart = percentMetrics != null
        // 非 iOS 导入时按 100% 的宽度预留数字区域，避免电量变化时内容跳动
        val reservedNumberWidth = if (isImportedFromIosApp) {
            currentNumberWidth
        } else if (digitBitmaps.isNotEmpty()) {
            // Example: digit bitmaps 20 wide at proportion 1 reserve 60 for "100" while "5" uses
            // 20; maxOf keeps the current width if it is wider.
            maxOf(measureBatteryDigitWidth(MAX_BATTERY_LEVEL), currentNumberWidth)
        } else {
            numberMetrics?.let {
                val fullNumberMetrics = measureNumberMetrics("$MAX_BATTERY_LEVEL")
                if (fullNumberMetrics != null) {
                    maxOf(fullNumberMetrics.width, currentNumberWidth)
                } else {
                    currentNumberWidth
                }
            } ?: 0f
        }

        // One gap follows the icon when anything comes after it, and iOS content adds a second gap
        // between number and percent. Mode 2 on iOS content with both parts gives two gaps.
        val spacingCount = listOf(
            showIcon && (hasNumberPart || hasPercentPart),
            isImportedFromIosApp && hasNumberPart && hasPercentPart
        ).count { it }

        val visibleWidth = (separatorReference?.width?.times(proportion) ?: 0f) +
            currentNumberWidth +
            (percentMetrics?.width ?: 0f) +
            contentSpacingPx * spacingCount
        val fixedWidth = (separatorReference?.width?.times(proportion) ?: 0f) +
            reservedNumberWidth +
            (percentMetrics?.width ?: 0f) +
            contentSpacingPx * spacingCount

        // Height is the tallest part; digit bitmap heights include the text scale, while the
        // outline's does not.
        val visibleHeight = listOfNotNull(
            separatorReference?.height?.times(proportion),
            digitBitmaps.maxOfOrNull { bitmap -> bitmap.height }?.times(proportion)?.times(resolveBatteryDigitBitmapScale()),
            numberMetrics?.height,
            percentMetrics?.height
        ).maxOrNull() ?: 0f

        if (fixedWidth <= 0f || visibleHeight <= 0f) {
            return null
        }
        return BatteryContentMetrics(
            width = fixedWidth,
            visibleWidth = visibleWidth,
            height = visibleHeight,
            hasNumberPart = hasNumberPart,
            currentNumberWidth = currentNumberWidth,
            reservedNumberWidth = reservedNumberWidth,
            numberMetrics = numberMetrics,
            percentMetrics = percentMetrics
        )
    }

    private fun measureNumberMetrics(valueText: String = currentLevel.toString()): NumberMetrics? {
        // Sets numberPaint's colour and size before measuring. iOS content uses the font's full
        // line height, so the height does not vary with the digits; other content uses the tight
        // bounds of the actual text. Zero width or height gives null.
        numberPaint.color = tintColor ?: Color.WHITE
        numberPaint.textSize = resolveNumberTextSize()

        val width = numberPaint.measureText(valueText)
        val height = if (isImportedFromIosApp) {
            numberPaint.descent() - numberPaint.ascent()
        } else {
            val bounds = Rect()
            numberPaint.getTextBounds(valueText, 0, valueText.length, bounds)
            bounds.height().toFloat()
        }
        if (width <= 0f || height <= 0f) return null
        return NumberMetrics(width, height)
    }

    private fun measurePercentMetrics(): NumberMetrics? {
        // A loaded percent bitmap is sized from its pixels and leaves numberPaint untouched;
        // otherwise "%" is measured like the number text.
        return percentSign?.let { bitmap ->
            NumberMetrics(
                width = bitmap.width * proportion * resolveBatteryPercentScale(),
                height = bitmap.height * proportion * resolveBatteryPercentScale()
            )
        } ?: run {
            numberPaint.color = tintColor ?: Color.WHITE
            numberPaint.textSize = resolveNumberTextSize()
            val width = numberPaint.measureText("%")
            val height = if (isImportedFromIosApp) {
                numberPaint.descent() - numberPaint.ascent()
            } else {
                val bounds = Rect()
                numberPaint.getTextBounds("%", 0, 1, bounds)
                bounds.height().toFloat()
            }
            if (width <= 0f || height <= 0f) {
                null
            } else {
                NumberMetrics(width, height)
            }
        }
    }

    private fun resolveNumberTextSize(): Float {
        // iOS content sizes text at 80% of the layer's scaled height. Otherwise the reference
        // height comes from the first charging bitmap, else the first normal bitmap, else the
        // percent bitmap, else 90% of the layer height.
        if (isImportedFromIosApp) {
            return (scaledHeight * 0.80f).coerceAtLeast(1f)
        }
        val referenceHeight = chargingIcons.firstOrNull()?.height?.times(proportion)
            ?: batteryIcons.firstOrNull()?.height?.times(proportion)
            ?: percentSign?.height?.times(proportion)
            ?: scaledHeight * 0.9f

        // 以字符 "8" 的实际字形高度校准字号，使数字高度贴合参考高度
        val clampedReferenceHeight = referenceHeight.coerceAtLeast(1f)
        numberPaint.textSize = clampedReferenceHeight
        val bounds = Rect()
        numberPaint.getTextBounds("8", 0, 1, bounds)
        val glyphHeight = bounds.height().toFloat()
        // Example: reference 30 with an "8" glyph 21 high at size 30 gives 30 × 30 / 21 ≈ 42.9,
        // then × 1.12 when the extra scale applies. A glyph with no height falls back to the
        // reference itself.
        val baseTextSize =
            if (glyphHeight <= 0f) {
                clampedReferenceHeight
            } else {
                (clampedReferenceHeight * referenceHeight / glyphHeight).coerceAtLeast(1f)
            }
        return baseTextSize * resolveBatteryTextScale()
    }

    private fun resolveBatteryDigitBitmapScale(): Float {
        // Digits and the percent bitmap share the text scale, so they stay in proportion to
        // painted text.
        return resolveBatteryTextScale()
    }

    private fun resolveBatteryPercentScale(): Float {
        return resolveBatteryTextScale()
    }

    private fun resolveBatteryTextScale(): Float {
        // Otherwise 1.12 applies only when bindDialConfig found a matching time layer.
        if (isImportedFromIosApp) return 1f
        return if (useHmBatteryTextScale) ANDROID_HM_BATTERY_TEXT_SCALE else 1f
    }

    private fun parseColorSafely(colorString: String?): Int? {
        // Null, blank or unparsable strings map to black rather than null, so tintColor is set
        // after onConfigBound.
        if (colorString.isNullOrBlank()) return Color.BLACK
        return try {
            Color.parseColor(colorString)
        } catch (_: IllegalArgumentException) {
            Color.BLACK
        }
    }

    override fun releaseResources() {
        // Recycles every loaded bitmap, so nothing may draw them again until loadResources
        // reloads.
        batteryIcons.forEach { it.recycle() }
        chargingIcons.forEach { it.recycle() }
        batteryIcons.clear()
        chargingIcons.clear()
        opaqueBoundsCache.clear()
        percentSign?.recycle()
        percentSign = null
    }

    /**
     * Defaults to 1000 ms when there is no BatteryExtra or it has no interval.
     */
    override fun getRefreshInterval(): Long = batteryExtra?.refreshInterval ?: 1000L
}
