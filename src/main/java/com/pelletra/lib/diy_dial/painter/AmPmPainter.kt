/*
 * Draws one of two images, an AM bitmap or a PM bitmap, chosen at each draw from the half of the
 * day on the device clock. loadResources builds both file names from the layer's source path and
 * picture type. draw wraps the chosen bitmap in the base class's layer transform and alpha.
 * releaseResources recycles both bitmaps, so later draws paint nothing until resources are loaded
 * again.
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
import com.pelletra.lib.diy_dial.resource.ResourceManager
import java.util.Calendar

/**
 * AM/PM 指示器 Painter
 */
internal class AmPmPainter(context: Context) : BasePainter(context) {
    private var amBitmap: Bitmap? = null
    private var pmBitmap: Bitmap? = null
    private var tintColor: Int? = null
    private var colorFilter: ColorFilter? = null

    /**
     * The AM/PM half only flips at noon and midnight, so a one-minute refresh shows the change at
     * most a minute late.
     */
    override fun getRefreshInterval(): Long = 60000L // 1分钟刷新一次

    override fun loadResources(resourceManager: ResourceManager) {
        val mediaInfo = layer.mediaInfo
        // If the layer's media is not image media, both bitmaps stay null and draw paints nothing.
        if (mediaInfo !is ImageMediaInfo) return

        // 加载 AM 图片
        amBitmap = resourceManager.loadBitmap(
            "${layer.sourcePath}am_01.${mediaInfo.picType}"
        )

        // 加载 PM 图片
        pmBitmap = resourceManager.loadBitmap(
            "${layer.sourcePath}pm_01.${mediaInfo.picType}"
        )
    }

    override fun draw(canvas: Canvas, paint: Paint, currentTime: Long) {
        if (!isVisible) return

        applyTransform(canvas)
        applyAlpha(paint)
        // The caller's filter is saved so it can be put back after drawing and does not carry over
        // to whatever this Paint draws next.
        val previousFilter = paint.colorFilter
        colorFilter?.let { paint.colorFilter = it }

        // 根据当前时间选择 AM/PM 图片
        val calendar = Calendar.getInstance()
        val currentBitmap = if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
            amBitmap
        } else {
            pmBitmap
        }

        currentBitmap?.let { bitmap ->
            val width = bitmap.width * proportion
            val height = bitmap.height * proportion

            // For iOS-imported dials the scaled image is fitted into the layer box with its aspect
            // ratio kept and anchored top-left. For example, a 200x40 box in a 100x50 layer gets
            // fit scale 0.5 and fills 100x20.
            if (isImportedFromIosApp) {
                beginLayerFittedContent(
                    canvas = canvas,
                    contentWidth = width,
                    contentHeight = height
                )
                canvas.drawBitmap(
                    bitmap,
                    Rect(0, 0, bitmap.width, bitmap.height),
                    RectF(0f, 0f, width, height),
                    paint
                )
                endFittedContent(canvas)
            } else {
                canvas.drawBitmap(
                    bitmap,
                    Rect(0, 0, bitmap.width, bitmap.height),
                    RectF(0f, 0f, width, height),
                    paint
                )
            }
        }

        paint.colorFilter = previousFilter
        restoreTransform(canvas)
    }

    override fun releaseResources() {
        amBitmap?.recycle()
        amBitmap = null
        pmBitmap?.recycle()
        pmBitmap = null
    }
}
