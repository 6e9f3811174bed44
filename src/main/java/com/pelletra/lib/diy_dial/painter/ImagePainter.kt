/*
 * Draws an image layer as one still bitmap or as a run of frames that advance over time.
 * loadResources reads the layer's ImageMediaInfo, loads the bitmaps and sets the animation state.
 * draw then picks a frame from the time passed in, advancing at most one frame per call, and
 * places it either through the fitted-content path or at an alignment offset. getRefreshInterval
 * and hasActiveAnimation report the animation flag to the caller, and releaseResources recycles
 * the bitmaps it holds.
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

/**
 * 图片图层绘制器
 * 支持 playType: 0=无动画 1=播放一次 2=循环播放
 */
class ImagePainter(context: Context) : BasePainter(context) {

    // 单帧（无动画时）
    private var staticBitmap: Bitmap? = null

    // 多帧动画
    private var frames: List<Bitmap>? = null
    private var frameIndex: Int = 0
    /**
     * Starts at 0, so the first animated draw normally advances one frame at once.
     */
    private var lastFrameTime: Long = 0L
    /**
     * Used as the default when speed is zero or negative.
     */
    private var frameInterval: Int = 100
    private var isAnimating: Boolean = false
    /**
     * 0 turns animation off in loadResources; draw only advances frames for 1 and 2.
     */
    private var playType: Int = 1

    // 着色
    private var colorFilter: ColorFilter? = null
    private var tintColor: Int? = null

    override fun loadResources(resourceManager: ResourceManager) {
        // Any other media info leaves the bitmaps null, so draw paints nothing.
        val info = layer.mediaInfo as? ImageMediaInfo ?: return
        frameInterval = info.speed.takeIf { it > 0 } ?: 100
        playType = info.playType

        // A picNum of 0 or 1 takes the single-frame path and leaves frames null.
        if (info.picNum <= 1) {
            // 单帧：加载第 0 帧
            staticBitmap = resourceManager.loadBitmap(info.getImagePath(layer.sourcePath, 0))
        } else {
            // 多帧：逐帧加载
            val paths = info.getAllImagePaths(layer.sourcePath)
            // mapNotNull drops frames that fail to load, so there can be fewer frames than picNum;
            // if none load, isAnimating stays false.
            val loadedFrames = paths.mapNotNull { resourceManager.loadBitmap(it) }
            frames = loadedFrames
            frameIndex = 0
            isAnimating = playType != 0 && loadedFrames.isNotEmpty()
        }
    }

    override fun draw(canvas: Canvas, paint: Paint, currentTime: Long) {
        // Hidden layers return before any transform is applied, so there is nothing to restore.
        if (!isVisible) return

        applyTransform(canvas)
        applyAlpha(paint)

        // The Paint comes from the caller, so its filter is saved here and put back after drawing.
        val oldFilter = paint.colorFilter
        colorFilter?.let { paint.colorFilter = it }

        // 确定当前帧
        val currentFrames = frames
        val bitmap: Bitmap? = if (isAnimating && currentFrames != null && currentFrames.isNotEmpty()) {
            // The comparison is strict: with a 100 ms interval, a gap of exactly 100 does not
            // advance.
            if (currentTime - lastFrameTime > frameInterval) {
                when (playType) {
                    1 -> { // 播放一次
                        // On the last frame, play-once clears isAnimating instead of advancing;
                        // later draws take the else branch and hold that frame.
                        if (frameIndex < currentFrames.size - 1) frameIndex++
                        else isAnimating = false
                    }
                    // Wraps around, e.g. with 4 frames index 3 becomes (3+1)%4 = 0.
                    2 -> frameIndex = (frameIndex + 1) % currentFrames.size // 循环
                }
                lastFrameTime = currentTime
            }
            currentFrames[frameIndex]
        } else {
            // 多帧未播放或已播放完时停留在当前帧
            staticBitmap ?: currentFrames?.getOrNull(frameIndex)
        }

        bitmap?.let {
            val mediaInfo = layer.mediaInfo as? ImageMediaInfo
            // Scaled by proportion, e.g. a 200x100 bitmap at 0.5 is drawn as 100x50 from the full
            // source rect.
            val w = it.width * proportion
            val h = it.height * proportion
            val src = Rect(0, 0, it.width, it.height)
            if (isImportedFromIosApp) {
                // Begin and end calls are paired around the draw.
                beginLayerFittedContent(canvas, w, h)
                canvas.drawBitmap(it, src, RectF(0f, 0f, w, h), paint)
                endFittedContent(canvas)
            } else {
                // Falls back to "center" when the media info is not an ImageMediaInfo.
                val alignType = mediaInfo?.mediaAlign ?: "center"
                val offset = calculateAlignOffset(w, h, alignType)
                val dst = RectF(offset.x, offset.y, offset.x + w, offset.y + h)
                canvas.drawBitmap(it, src, dst, paint)
            }
        }

        paint.colorFilter = oldFilter
        restoreTransform(canvas)
    }

    /** 图片动画每 speed ms 刷新一次 */
    override fun getRefreshInterval(): Long = if (isAnimating) frameInterval.toLong() else Long.MAX_VALUE

    override fun hasActiveAnimation(): Boolean = isAnimating

    /**
     * After this, draw finds no bitmaps until loadResources runs again.
     */
    override fun releaseResources() {
        staticBitmap?.recycle()
        staticBitmap = null
        frames?.forEach { it.recycle() }
        frames = null
    }
}
