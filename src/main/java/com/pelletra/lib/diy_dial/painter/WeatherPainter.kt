/*
 * Draws a weather icon followed by a temperature that is built from bitmap digits, an optional
 * minus sign and a unit image, all loaded from the layer's source path. onConfigBound caches the
 * WeatherExtra and the tint filter, and loadResources reads that cached extra, so it must run
 * afterwards to load the matching bitmaps. refreshData copies the weather code and temperature
 * from DataManager, and draw then measures the combined content, fits it into the layer and paints
 * it. The measuring and drawing methods walk the same parts in the same order: icon, spacing,
 * minus sign, digits, unit.
 */
package com.pelletra.lib.diy_dial.painter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import com.pelletra.lib.diy_dial.data.DataManager
import com.pelletra.lib.diy_dial.model.ImageMediaInfo
import com.pelletra.lib.diy_dial.model.WeatherExtra
import com.pelletra.lib.diy_dial.resource.ResourceManager
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * 天气图层绘制器
 *
 * 负责绘制天气图标和温度
 */

class WeatherPainter(context: Context) : BasePainter(context) {

    /** 天气图标配置，已将所有图标预加载 */
    private val weatherIcons = mutableMapOf<Int, Bitmap>()
    /** 温度数字配置，已将所有数字图片预加载 */
    private var temperatureDigits: Bitmap? = null
    /** 温度单位图标，已将单位图片预加载 */
    private var temperatureUnit: Bitmap? = null
    /** 负号图标，已将负号图片预加载 */
    private var minusSign: Bitmap? = null
    /** 当前天气代码没有对应图标时使用的兜底图标。 */
    private var unknownWeatherIcon: Bitmap? = null

    /** 当前天气代码 */
    private var currentWeatherCode = 0
    /** 当前温度值 */
    private var currentTemperature = 0

    // 数字配置（静态图片）
    private var digitWidth = 0
    /**
     * Set by loadResources: for per-digit frames these hold the largest frame size, and for a
     * digit sheet the width is one tenth of the sheet width.
     */
    private var digitHeight = 0

    // 动态层天气数据
    private var weatherExtra: WeatherExtra? = null
    /** tintColor 滤镜；null 表示不染色。 */
    private var colorFilter: ColorFilter? = null
    /**
     * Indexed by digit value. The list is filled only when every requested frame loaded, so with
     * ten frames index n draws digit n.
     */
    private val temperatureDigitBitmaps = mutableListOf<Bitmap>()

    /**
     * 配置变化时缓存动态层业务扩展
     */
    override fun onConfigBound() {
        // Any other extra type leaves this null, so both show flags default to true and no
        // temperature images are loaded.
        weatherExtra = layer.layerInnerExtra as? WeatherExtra
        colorFilter = createTintColorFilter(weatherExtra?.tintColor)
    }

    /**
     * 加载图片资源
     *
     * @param resourceManager 资源管理器，用于加载图片资源
     */
    override fun loadResources(resourceManager: ResourceManager) {
        // A layer without ImageMediaInfo returns here and keeps whatever bitmaps were loaded
        // before.
        val mediaInfo = layer.mediaInfo as? ImageMediaInfo ?: return
        // loadResources can run again for a new config, so the previous bitmaps are recycled
        // before their references are dropped.
        weatherIcons.values.forEach { it.recycle() }
        weatherIcons.clear()
        temperatureDigitBitmaps.forEach { it.recycle() }
        temperatureDigitBitmaps.clear()
        temperatureDigits?.recycle()
        temperatureUnit?.recycle()
        minusSign?.recycle()
        unknownWeatherIcon?.recycle()
        temperatureDigits = null
        temperatureUnit = null
        minusSign = null
        unknownWeatherIcon = null
        // The digit sizes are reset so measurement cannot reuse a sheet width from the previous
        // config.
        digitWidth = 0
        digitHeight = 0

        val srcPath = layer.sourcePath
        val prefix = mediaInfo.picPrefixName.ifEmpty { "weather_" }

        // A picNum of 0 or 1 falls back to 61 icons, indices 0 to 60. For example, picNum 5 loads
        // indices 0 to 4.
        val iconCount = if (mediaInfo.picNum > 1) mediaInfo.picNum else DEFAULT_WEATHER_ICON_COUNT
        if (iconCount > 0) {
            for (i in 0 until iconCount) {
                // Two-digit padding turns index 7 into "07", giving srcPath + prefix + "07." +
                // picType. Missing files are skipped, so the map can have gaps, and the weather
                // code indexes it directly.
                val fileName = String.format(Locale.US, "%02d", i)
                val path = "$srcPath$prefix$fileName.${mediaInfo.picType}"
                val bitmap = resourceManager.loadBitmap(path)
                if (bitmap != null) {
                    weatherIcons[i] = bitmap
                }
            }
        }

        // The unknown-icon path is relative to the layer's source path, like the other images.
        weatherExtra?.unknownIconSrc?.let { src ->
            unknownWeatherIcon = resourceManager.loadBitmap(layer.sourcePath + src)
        }

        // A blank prefix counts as absent, so the sheet fallback below is used instead.
        val tempDigitPrefix = weatherExtra?.tempDigitPrefix?.takeIf { it.isNotBlank() }
        val tempDigitCount = weatherExtra?.tempDigitCount ?: 0
        if (tempDigitPrefix != null && tempDigitCount > 0) {
            // Each index tries a zero-padded file name first, then an unpadded one.
            val digitFrames = (0 until tempDigitCount).mapNotNull { index ->
                loadIndexedBitmap(
                    resourceManager,
                    layer.sourcePath,
                    tempDigitPrefix,
                    mediaInfo.picType,
                    index
                )
            }
            // Loading is all-or-nothing: if any frame is missing, the frames that did load are
            // recycled and the single sheet is tried instead.
            if (digitFrames.size == tempDigitCount) {
                temperatureDigitBitmaps += digitFrames
                // With frames 20 and 24 pixels wide, digitWidth becomes 24.
                digitWidth = digitFrames.maxOfOrNull { it.width } ?: 0
                digitHeight = digitFrames.maxOfOrNull { it.height } ?: 0
            } else {
                digitFrames.forEach { it.recycle() }
            }
        }

        // The sheet is read as ten equal-width digits 0 to 9 side by side. A 300-pixel sheet gives
        // 30 pixels per digit.
        if (temperatureDigitBitmaps.isEmpty()) {
            weatherExtra?.tempDigitSrc?.let { src ->
                temperatureDigits = resourceManager.loadBitmap(layer.sourcePath + src)
                temperatureDigits?.let { bitmap ->
                    digitWidth = bitmap.width / 10
                    digitHeight = bitmap.height
                }
            }
        }

        weatherExtra?.tempUnitSrc?.let { src ->
            temperatureUnit = resourceManager.loadBitmap(layer.sourcePath + src)
        }
        weatherExtra?.minusSignSrc?.let { src ->
            minusSign = resourceManager.loadBitmap(layer.sourcePath + src)
        }
    }

    /**
     * 刷新数据源
     *
     * 从 DataManager 获取天气数据（天气代码和温度）
     *
     * @param dataManager 数据管理器，提供天气数据
     */
    override fun refreshData(dataManager: DataManager) {
        // Only the values are copied here; draw reads them on the next frame.
        currentWeatherCode = dataManager.weatherCode
        currentTemperature = dataManager.temperature
    }

    /**
     * 绘制天气和温度内容
     *
     * 按内容尺寸适配到图层区域后绘制
     *
     * @param canvas 画布对象
     * @param paint 画笔对象，用于绘制位图
     * @param currentTime 当前时间戳（毫秒）
     */
    override fun draw(canvas: Canvas, paint: Paint, currentTime: Long) {
        // applyTransform is paired with restoreTransform at the end, so every path past this check
        // reaches that restore.
        if (!isVisible) return

        applyTransform(canvas)
        applyAlpha(paint)

        // tintColor 通过 paint 滤镜同时作用于天气图标与温度图片。
        val previousColorFilter = paint.colorFilter
        // When there is no tint, the paint's existing filter stays in effect.
        colorFilter?.let { paint.colorFilter = it }

        val drawIcon = weatherExtra?.showIcon ?: true
        val drawTemp = weatherExtra?.showTemperature ?: true
        // A null result means no icon or temperature part has a size, and then nothing is drawn.
        val metrics = measureWeatherContent(drawIcon, drawTemp)

        if (metrics != null) {
            // Layers imported from the iOS app use the base class's fitted-content helpers instead
            // of the local scaling below.
            if (isImportedFromIosApp) {
                beginLayerFittedContent(canvas, metrics.width, metrics.height)
                drawFixedWeatherContent(canvas, paint, drawIcon, drawTemp, metrics.height)
                endFittedContent(canvas)
            } else {
                val baseScaleX = if (metrics.width > 0f) scaledWidth / metrics.width else 1f
                val baseScaleY = if (metrics.height > 0f) scaledHeight / metrics.height else 1f
                // Content is only shrunk, never enlarged. With a 100x100 layer and content 200x50,
                // the scales are 0.5 and 2, so the scale is 0.5, the drawn size is 100x25, and the
                // offset is (0, 37.5).
                val contentScale = min(1f, min(baseScaleX, baseScaleY))
                val drawnWidth = metrics.width * contentScale
                val drawnHeight = metrics.height * contentScale
                // This centres the scaled content in the layer; the offset is clamped at 0 so it
                // never moves left or above the origin.
                val offsetX = max((scaledWidth - drawnWidth) / 2f, 0f)
                val offsetY = max((scaledHeight - drawnHeight) / 2f, 0f)

                // The translate comes before the scale, so the offsets are in layer units rather
                // than scaled units.
                val count = canvas.save()
                canvas.translate(offsetX, offsetY)
                // restoreToCount 包 try/finally，异常路径保持 save/restore 平衡。
                try {
                    canvas.scale(contentScale, contentScale)
                    drawFixedWeatherContent(canvas, paint, drawIcon, drawTemp, metrics.height)
                } finally {
                    canvas.restoreToCount(count)
                }
            }
        }

        // 恢复 paint 原有滤镜
        paint.colorFilter = previousColorFilter

        restoreTransform(canvas)
    }

    /**
     * 天气图标与温度各自按 showIcon/showTemperature 独立绘制。
     *
     * - 图标：当前天气码无图时回落 unknown 图，再回落 0 号图，仍无图则不画。
     * - 温度：`showTemperature == false` 时跳过；图标不存在时温度仍可单独绘制。
     */
    private fun drawFixedWeatherContent(
        canvas: Canvas,
        paint: Paint,
        showIcon: Boolean,
        showTemperature: Boolean,
        contentHeight: Float
    ) {
        // Running x position; the temperature starts where the icon and spacing end.
        var advance = 0f

        if (showIcon) {
            // Fallback order: the icon for the current code, then the unknown icon, then icon 0.
            val icon = weatherIcons[currentWeatherCode] ?: unknownWeatherIcon ?: weatherIcons[0]
            if (icon != null) {
                // The top offset vertically centres the icon inside the measured content height.
                advance += drawBitmapAtOrigin(
                    canvas = canvas,
                    paint = paint,
                    bitmap = icon,
                    left = 0f,
                    top = max((contentHeight - icon.height * proportion) / 2f, 0f)
                )
                // The spacing is added only when an icon was actually drawn, matching the width >
                // 0 check in measureWeatherContent.
                if (showTemperature) {
                    advance += TEXT_SPACING * proportion
                }
            }
        }

        if (showTemperature) {
            drawTemperatureInFixedLayer(
                canvas = canvas,
                paint = paint,
                startX = advance,
                contentHeight = contentHeight
            )
        }
    }

    /**
     * 绘制温度数字、温度单位图标和负号
     *
     * 支持负温度显示（显示负号），各元素在内容高度内垂直居中
     *
     * @param canvas 画布对象
     * @param paint 画笔对象，用于绘制位图
     * @param xOffset 温度相对于画布的 X 偏移量（图标右侧起点）
     * @param contentHeight 内容总高度
     */
    private fun drawTemperature(canvas: Canvas, paint: Paint, xOffset: Float, contentHeight: Float) {
        // The temperature block is measured again to get its own height; if nothing is measurable,
        // nothing is drawn.
        val temperatureMetrics = measureTemperatureContent() ?: return
        // The block is centred in the content height, and each part below is then centred within
        // the block.
        val top = max((contentHeight - temperatureMetrics.height) / 2f, 0f)

        var xPosition = xOffset

        // Without a minus image, a negative temperature is drawn as its absolute value with no
        // sign.
        if (currentTemperature < 0 && minusSign != null) {
            val minus = minusSign!!
            val targetWidth = minus.width * proportion
            val targetHeight = minus.height * proportion
            val minusTop = max((temperatureMetrics.height - targetHeight) / 2f, 0f)
            canvas.drawBitmap(
                minus,
                Rect(0, 0, minus.width, minus.height),
                RectF(
                    xPosition,
                    top + minusTop,
                    xPosition + targetWidth,
                    top + minusTop + targetHeight
                ),
                paint
            )
            xPosition += targetWidth
        }

        // For example, -12 becomes "12", so the digits 1 and 2 are drawn after the minus sign.
        val tempString = abs(currentTemperature).toString()
        for (char in tempString) {
            if (!char.isDigit()) continue
            val digit = char - '0'
            val perDigitBitmap = resolveTemperatureDigitBitmap(digit)
            if (perDigitBitmap != null) {
                val targetWidth = perDigitBitmap.width * proportion
                val targetHeight = perDigitBitmap.height * proportion
                val digitTop = max((temperatureMetrics.height - targetHeight) / 2f, 0f)
                val destRect = RectF(
                    xPosition,
                    top + digitTop,
                    xPosition + targetWidth,
                    top + digitTop + targetHeight
                )
                canvas.drawBitmap(
                    perDigitBitmap,
                    Rect(0, 0, perDigitBitmap.width, perDigitBitmap.height),
                    destRect,
                    paint
                )
                xPosition += targetWidth
            }

            // The sheet is loaded only when the per-digit list is empty, so for each digit at most
            // one of these two ways draws. Without a sheet, the loop moves to the next digit.
            val fixedDigitsBitmap = temperatureDigits ?: continue
            val targetWidth = digitWidth * proportion
            val targetHeight = digitHeight * proportion
            val digitTop = max((temperatureMetrics.height - targetHeight) / 2f, 0f)
            // The source slice for a digit is one digitWidth wide: with a 30-pixel width, digit 3
            // reads x 90 to 120.
            val srcRect = Rect(
                digit * digitWidth,
                0,
                (digit + 1) * digitWidth,
                digitHeight
            )
            val destRect = RectF(
                xPosition,
                top + digitTop,
                xPosition + targetWidth,
                top + digitTop + targetHeight
            )
            canvas.drawBitmap(fixedDigitsBitmap, srcRect, destRect, paint)
            xPosition += targetWidth
        }

        // The unit image is placed after the last digit and is centred in the block like the other
        // parts.
        temperatureUnit?.let { unit ->
            val targetWidth = unit.width * proportion
            val targetHeight = unit.height * proportion
            val unitTop = max((temperatureMetrics.height - targetHeight) / 2f, 0f)
            canvas.drawBitmap(
                unit,
                Rect(0, 0, unit.width, unit.height),
                RectF(
                    xPosition,
                    top + unitTop,
                    xPosition + targetWidth,
                    top + unitTop + targetHeight
                ),
                paint
            )
        }
    }

    /**
     * 在固定布局中绘制温度
     *
     * @param canvas 画布对象
     * @param paint 画笔对象，用于绘制位图
     * @param startX 温度相对于画布的 X 起点
     * @param contentHeight 内容总高度
     */
    private fun drawTemperatureInFixedLayer(canvas: Canvas, paint: Paint, startX: Float, contentHeight: Float) {
        drawTemperature(canvas, paint, startX, contentHeight)
    }

    /**
     * Returns the scaled width, so the caller can advance its x position by it.
     */
    private fun drawBitmapAtOrigin(
        canvas: Canvas,
        paint: Paint,
        bitmap: Bitmap,
        left: Float,
        top: Float
    ): Float {
        val bitmapWidth = bitmap.width * proportion
        val bitmapHeight = bitmap.height * proportion
        canvas.drawBitmap(
            bitmap,
            Rect(0, 0, bitmap.width, bitmap.height),
            RectF(left, top, left + bitmapWidth, top + bitmapHeight),
            paint
        )
        return bitmapWidth
    }

    /**
     * Mirrors drawFixedWeatherContent, so the fitting in draw uses the same icon choice and
     * spacing as the actual drawing.
     */
    private fun measureWeatherContent(
        showIcon: Boolean,
        showTemperature: Boolean
    ): WeatherContentMetrics? {
        var width = 0f
        var height = 0f

        if (showIcon) {
            val icon = weatherIcons[currentWeatherCode] ?: unknownWeatherIcon ?: weatherIcons[0]
            if (icon != null) {
                width = icon.width * proportion
                height = max(height, icon.height * proportion)
            }
        }

        // 温度由 showTemperature 单独控制，不与图标显隐耦合。
        val temperatureMetrics = if (showTemperature) measureTemperatureContent() else null
        // Spacing counts only when an icon contributed width; a temperature shown alone starts at
        // x 0.
        if (showIcon && temperatureMetrics != null && width > 0f) {
            width += TEXT_SPACING * proportion
        }
        if (temperatureMetrics != null) {
            width += temperatureMetrics.width
            height = max(height, temperatureMetrics.height)
        }

        // Returns null when either dimension is zero, for example when neither part is shown or no
        // bitmaps loaded.
        return if (width > 0f && height > 0f) WeatherContentMetrics(width = width, height = height) else null
    }

    /**
     * Walks the minus sign, digits and unit in the same order and with the same sizes that
     * drawTemperature uses to place them.
     */
    private fun measureTemperatureContent(): WeatherContentMetrics? {
        var width = 0f
        var height = 0f

        minusSign?.let { minus ->
            if (currentTemperature < 0) {
                width += minus.width * proportion
                height = max(height, minus.height * proportion)
            }
        }

        val tempString = abs(currentTemperature).toString()
        for (char in tempString) {
            if (!char.isDigit()) continue
            val digit = char - '0'
            val perDigitBitmap = resolveTemperatureDigitBitmap(digit)
            if (perDigitBitmap != null) {
                width += perDigitBitmap.width * proportion
                height = max(height, perDigitBitmap.height * proportion)
                continue
            }
            // Sheet digits count only if a sheet loaded with non-zero slice sizes.
            if (temperatureDigits == null || digitWidth <= 0 || digitHeight <= 0) continue
            width += digitWidth * proportion
            height = max(height, digitHeight * proportion)
        }

        temperatureUnit?.let { unit ->
            width += unit.width * proportion
            height = max(height, unit.height * proportion)
        }

        return if (width > 0f && height > 0f) WeatherContentMetrics(width = width, height = height) else null
    }

    private data class WeatherContentMetrics(
        val width: Float,
        val height: Float
    )

    /**
     * 释放已加载的资源
     *
     * 清空天气图标和温度图标，释放内存
     */
    override fun releaseResources() {
        /**
         * Each bitmap is recycled and its reference cleared, so a draw after release finds no
         * images and measures to null.
         */
        weatherIcons.values.forEach { it.recycle() }
        weatherIcons.clear()
        temperatureDigitBitmaps.forEach { it.recycle() }
        temperatureDigitBitmaps.clear()
        temperatureDigits?.recycle()
        temperatureUnit?.recycle()
        minusSign?.recycle()
        unknownWeatherIcon?.recycle()
        temperatureDigits = null
        temperatureUnit = null
        minusSign = null
        unknownWeatherIcon = null
    }

    /**
     * 获取刷新间隔
     *
     * @return 刷新间隔（毫秒），默认 3600000ms（1小时）
     */
    override fun getRefreshInterval(): Long {
        // Falls back to 3600000 ms, one hour, when the extra does not give an interval.
        return weatherExtra?.refreshInterval ?: 3600000 // 默认 1 小时
    }

    private fun resolveTemperatureDigitBitmap(digit: Int): Bitmap? {
        // getOrNull returns null for a digit beyond the frames loaded, for example digit 9 when
        // tempDigitCount is 5.
        return temperatureDigitBitmaps.getOrNull(digit)
    }

    private fun loadIndexedBitmap(
        resourceManager: ResourceManager,
        sourcePath: String,
        prefix: String,
        type: String,
        index: Int
    ): Bitmap? {
        // Index 3 tries prefix03.type, then prefix3.type. From index 10 up, both names are the
        // same, so the same file is tried twice.
        val fileName = String.format(Locale.US, "%02d", index)
        return resourceManager.loadBitmap("$sourcePath$prefix$fileName.$type")
            ?: resourceManager.loadBitmap("$sourcePath$prefix$index.$type")
    }

    private companion object {
        /** 未提供图标数量（picNum ≤ 1）时的默认天气图标数量。 */
        const val DEFAULT_WEATHER_ICON_COUNT = 61
        /**
         * Gap between the icon and the temperature in unscaled units, multiplied by proportion
         * when used.
         */
        private const val TEXT_SPACING = 5f
    }
}
