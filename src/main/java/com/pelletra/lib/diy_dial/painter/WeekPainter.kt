/*
 * Draws the current weekday from image resources, either as a single day cell or as a row of seven
 * cells with an indicator bitmap under today's cell. onConfigBound reads the start day, display
 * mode and tint from the layer's WeekExtra; loadResources then picks between one image per day and
 * one strip sliced into seven equal cells, recording the cell size in charWidth and charHeight.
 * draw turns the clock into a day index and lays out cells from those sizes, so loadResources must
 * run before draw. releaseResources recycles every loaded bitmap, and draw returns early until
 * resources are loaded again.
 */
package com.pelletra.lib.diy_dial.painter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import com.pelletra.lib.diy_dial.model.ImageMediaInfo
import com.pelletra.lib.diy_dial.model.WeekExtra
import com.pelletra.lib.diy_dial.resource.ResourceManager
import java.util.Calendar

/**
 * 星期绘制器
 * 渲染日历星期文本（周一~周日），支持方向条样式
 */
class WeekPainter(context: Context) : BasePainter(context) {
    /**
     * Stays null when the layer's extra is not a WeekExtra, and then the defaults below are kept.
     */
    private var weekExtra: WeekExtra? = null
    /**
     * Only the value 1 makes Monday index 0; any other value keeps Sunday as index 0.
     */
    private var startDay = 0
    /**
     * Mode 0 draws only today's cell and mode 1 draws all seven; any other value draws nothing but
     * still applies and restores the transform.
     */
    private var displayMode = 0
    private var colorFilter: ColorFilter? = null

    /** 星期字符拼图 */
    private var weekBitmap: Bitmap? = null
    /** 多图模式下每天一张的星期图片 */
    private var weekBitmaps: List<Bitmap> = emptyList()
    /** 方向条指示器 */
    private var indicatorBitmap: Bitmap? = null
    private var tintColor: Int? = null

    /**
     * Cell size in source pixels: in strip mode it is the strip width divided by seven, and in
     * multi-image mode it is the largest image's width and height.
     */
    private var charHeight = 0
    private var charWidth = 0
    private var charCount = 7  // 周一~周日

    override fun onConfigBound() {
        weekExtra = layer.layerInnerExtra as? WeekExtra
        weekExtra?.let {
            startDay = it.startDay
            displayMode = it.displayMode
            colorFilter = createTintColorFilter(it.tintColor)
        }
    }

    override fun loadResources(resourceManager: ResourceManager) {
        val imageMediaInfo = layer.mediaInfo as? ImageMediaInfo ?: return
        // Reset before loading so that a reload whose images fail does not keep the sizes or
        // bitmaps from an earlier load.
        weekBitmap = null
        weekBitmaps = emptyList()
        charWidth = 0
        charHeight = 0

        if (imageMediaInfo.picNum > 1) {
            val allBitmaps = imageMediaInfo.getAllImagePaths(layer.sourcePath)
                .mapNotNull { resourceManager.loadBitmap(it) }
                .toMutableList()

            // mapNotNull drops paths that fail to load, so a single failure shrinks the list and
            // the first image is used as a strip instead.
            if (allBitmaps.size == imageMediaInfo.picNum && allBitmaps.isNotEmpty()) {
                weekBitmaps = allBitmaps
                charWidth = allBitmaps.maxOfOrNull { it.width } ?: 0
                charHeight = allBitmaps.maxOfOrNull { it.height } ?: 0
            } else {
                weekBitmap = resourceManager.loadBitmap(imageMediaInfo.getImagePath(layer.sourcePath, 0))
                weekBitmap?.let {
                    // Integer division drops the remainder, so a 703 px strip gives 100 px cells.
                    charWidth = it.width / charCount
                    charHeight = it.height
                }
            }
        } else {
            weekBitmap = resourceManager.loadBitmap(imageMediaInfo.getImagePath(layer.sourcePath, 0))
            weekBitmap?.let {
                charWidth = it.width / charCount
                charHeight = it.height
            }
        }
        weekExtra?.indicatorSrc?.let { indicatorBitmap = resourceManager.loadBitmap(layer.sourcePath + it) }
    }

    override fun draw(canvas: Canvas, paint: Paint, currentTime: Long) {
        // With no image loaded there is nothing to slice or draw.
        if (!isVisible || (weekBitmap == null && weekBitmaps.isEmpty())) return
        applyTransform(canvas)
        applyAlpha(paint)
        // The paint is shared with other painters, so its filter is put back at the end of draw.
        val originalColorFilter = paint.colorFilter
        if (colorFilter != null) paint.colorFilter = colorFilter

        // 获取当前星期（0=周日, 1=周一, ...）
        val cal = Calendar.getInstance()
        // A time of zero or less keeps the instance's current clock.
        if (currentTime > 0) {
            cal.timeInMillis = currentTime
        }
        var dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1  // Calendar: 1=周日~7=周六
        // Sunday gives DAY_OF_WEEK 1, then index 0, then 6 here; Wednesday gives 4, then 3, then
        // 2.
        if (startDay == 1) {
            // 周一开始 = 0
            dayOfWeek = if (dayOfWeek == 0) 6 else dayOfWeek - 1
        }

        when (displayMode) {
            0 -> {
                val displayedWidth = resolveWeekWidth(dayOfWeek)
                val displayedHeight = charHeight * proportion
                val importedFromIos = isImportedFromIosApp
                if (importedFromIos) {
                    beginLayerFittedContent(canvas, displayedWidth, displayedHeight)
                }
                // Centres the cell inside the layer: a layer 200 wide and a cell 100 wide give
                // startX 50; wider content is pinned to 0 rather than pushed left.
                val startX = if (importedFromIos) 0f else ((scaledWidth - displayedWidth) / 2f).coerceAtLeast(0f)
                val startY = if (importedFromIos) 0f else ((scaledHeight - displayedHeight) / 2f).coerceAtLeast(0f)
                drawWeekChar(canvas, paint, dayOfWeek, startX, startY)
                if (importedFromIos) {
                    endFittedContent(canvas)
                }
            }
            1 -> {
                // 模式1：显示所有字符 + 指示器标记当前
                val totalLineWidth = calculateWeekLineWidth()
                // The row is tall enough for the characters plus the indicator stacked beneath
                // them.
                val lineHeight = charHeight * proportion + (indicatorBitmap?.height?.toFloat()?.times(proportion) ?: 0f)
                val importedFromIos = isImportedFromIosApp
                if (importedFromIos) {
                    beginLayerFittedContent(canvas, totalLineWidth, lineHeight)
                }
                var currentX = if (importedFromIos) 0f else ((scaledWidth - totalLineWidth) / 2f).coerceAtLeast(0f)
                val startY = if (importedFromIos) 0f else ((scaledHeight - lineHeight) / 2f).coerceAtLeast(0f)

                for (i in 0 until charCount) {
                    val charWidthValue = drawWeekChar(canvas, paint, i, currentX, startY)
                    // 在当前星期下方显示指示器
                    if (i == dayOfWeek && indicatorBitmap != null) {
                        // The indicator sits below the character row at the common cell height,
                        // not below each image's own height.
                        drawIndicator(canvas, paint, currentX, startY + charHeight * proportion, charWidthValue)
                    }
                    currentX += charWidthValue
                }
                if (importedFromIos) {
                    endFittedContent(canvas)
                }
            }
        }
        paint.colorFilter = originalColorFilter
        restoreTransform(canvas)
    }

    /** 绘制星期字符 */
    private fun drawWeekChar(canvas: Canvas, paint: Paint, index: Int, x: Float, y: Float): Float {
        val bitmap = resolveWeekBitmap(index)
        if (bitmap == null) {
            // Strip mode: the cell is cut out of the single composite image.
            val compositeWeekBitmap = weekBitmap ?: return 0f
            val charW = charWidth * proportion
            val charH = charHeight * proportion
            // Index 2 with 100 px cells reads source columns 200 to 300.
            val srcRect = Rect(index * charWidth, 0, (index + 1) * charWidth, charHeight)
            canvas.drawBitmap(compositeWeekBitmap, srcRect, RectF(x, y, x + charW, y + charH), paint)
            return charW
        }

        val charW = bitmap.width * proportion
        val charH = bitmap.height * proportion
        // Centres a shorter image inside the tallest cell: cell height 40, image height 30 and
        // proportion 1 move it down by 5.
        val drawY = if (isImportedFromIosApp) y else y + ((charHeight * proportion - charH) / 2f)
        val srcRect = Rect(0, 0, bitmap.width, bitmap.height)
        canvas.drawBitmap(bitmap, srcRect, RectF(x, drawY, x + charW, drawY + charH), paint)
        return charW
    }

    /** 获取指定星期对应的图片 */
    private fun resolveWeekBitmap(index: Int): Bitmap? {
        // In strip mode the list is empty, so this returns null and drawWeekChar slices the strip.
        return weekBitmaps.getOrNull(index)
    }

    /** 计算指定星期的显示宽度 */
    private fun resolveWeekWidth(index: Int): Float {
        val bitmap = resolveWeekBitmap(index)
        // Falls back to the strip cell width when no per-day image exists for the index.
        return ((bitmap?.width ?: charWidth) * proportion)
    }

    /** 计算整组7天总宽，适配多图原始尺寸 */
    private fun calculateWeekLineWidth(): Float {
        var total = 0f
        for (i in 0 until charCount) {
            total += resolveWeekWidth(i)
        }
        return total
    }

    /** 绘制方向条指示器（位于指定的字符宽度中心） */
    private fun drawIndicator(canvas: Canvas, paint: Paint, charX: Float, indicatorY: Float, charWidthValue: Float) {
        val indicator = indicatorBitmap ?: return
        val indW = indicator.width * proportion
        val indH = indicator.height * proportion
        // Centres the indicator under its cell: a 100 wide cell and a 40 wide indicator give an
        // offset of 30.
        val indX = charX + (charWidthValue - indW) / 2f
        val srcRect = Rect(0, 0, indicator.width, indicator.height)
        canvas.drawBitmap(indicator, srcRect, RectF(indX, indicatorY, indX + indW, indicatorY + indH), paint)
    }

    /**
     * Redrawing every minute shows a day change within a minute.
     */
    override fun getRefreshInterval(): Long = 60000L  // 每分钟刷新

    override fun releaseResources() {
        weekBitmap?.recycle(); weekBitmap = null
        weekBitmaps.forEach {
            if (!it.isRecycled) {
                it.recycle()
            }
        }
        weekBitmaps = emptyList()
        indicatorBitmap?.recycle(); indicatorBitmap = null
    }
}
