/*
 * Paints a layer's background as either one still bitmap or a sequence of frames stretched over
 * the whole layer box. loadResources reads the frame timing and play mode from the image media,
 * then loads one image or all of them. draw advances frameIndex whenever more than frameInterval
 * has passed since lastFrameTime. hasActiveAnimation and getRefreshInterval both report
 * isAnimating, so once forward play finishes, the painter stops asking for frequent refreshes.
 */
package com.pelletra.lib.diy_dial.painter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import com.pelletra.lib.diy_dial.model.ImageMediaInfo
import com.pelletra.lib.diy_dial.resource.ResourceManager

/**
 * 背景层 Painter
 */
internal class BackgroundPainter(context: Context) : BasePainter(context) {
    private var backgroundBitmap: Bitmap? = null
    private var frames: List<Bitmap>? = null
    private var frameIndex = 0
    private var isAnimating = false
    private var frameInterval = 100
    private var playType = 1 // 1=正向播放, 0=不播放, 2=循环播放
    private var lastFrameTime = 0L
    private var resourceManager: ResourceManager? = null

    override fun loadResources(resourceManager: ResourceManager) {
        val mediaInfo = layer.mediaInfo
        if (mediaInfo !is ImageMediaInfo) return

        this.resourceManager = resourceManager
        // A null, zero or negative speed falls back to 100.
        frameInterval = mediaInfo.speed?.takeIf { it > 0 } ?: 100
        playType = mediaInfo.playType

        // With at most one picture, only the first image is loaded and the animation fields are
        // left as they are.
        if (mediaInfo.picNum <= 1) {
            val bgImagePath = mediaInfo.getImagePath(layer.sourcePath, 0)
            backgroundBitmap = resourceManager.loadBitmap(bgImagePath)
            return
        }

        val animationFrames = mediaInfo.getAllImagePaths(layer.sourcePath)
            .mapNotNull { resourceManager.loadBitmap(it) }
        frames = animationFrames
        frameIndex = 0

        // playType: 0=不播放, 1=正向播放, 2=循环播放
        isAnimating = playType != 0 && animationFrames.isNotEmpty()
    }

    override fun draw(canvas: Canvas, paint: Paint, currentTime: Long) {
        if (!isVisible) return
        applyTransform(canvas)
        applyAlpha(paint)

        val currentBitmap = when {
            isAnimating -> {
                val currentFrames = frames
                if (currentFrames.isNullOrEmpty()) {
                    backgroundBitmap
                } else {
                    if (currentTime - lastFrameTime > frameInterval) {
                        val maxIndex = currentFrames.size - 1
                        // Looping wraps with modulo; for example, with 3 frames, index 2 goes back
                        // to 0. Any playType other than 1 or 2 keeps frameIndex fixed but still
                        // updates lastFrameTime.
                        when (playType) {
                            // Forward play stops on the last frame: isAnimating turns false, and
                            // later draws keep showing the frame at frameIndex on this
                            // multi-frame path.
                            1 -> {
                                if (frameIndex < maxIndex) {
                                    frameIndex++
                                } else {
                                    isAnimating = false
                                }
                            }
                            2 -> {
                                frameIndex = (frameIndex + 1) % currentFrames.size
                            }
                        }
                        lastFrameTime = currentTime
                    }
                    currentFrames[frameIndex]
                }
            }
            else -> backgroundBitmap ?: frames?.getOrNull(frameIndex)
        }

        // The bitmap is stretched to the full scaled layer size without keeping its aspect ratio;
        // for example, a 200x100 layer at proportion 2 fills 400x200.
        currentBitmap?.let { bitmap ->
            canvas.drawBitmap(
                bitmap,
                Rect(0, 0, bitmap.width, bitmap.height),
                RectF(0f, 0f, scaledWidth, scaledHeight),
                paint
            )
        }

        restoreTransform(canvas)
    }

    override fun releaseResources() {
        backgroundBitmap?.recycle()
        backgroundBitmap = null
        frames?.forEach { it.recycle() }
        frames = null
    }

    override fun hasActiveAnimation(): Boolean = isAnimating

    override fun getRefreshInterval(): Long {
        return if (isAnimating) {
            frameInterval.toLong()
        } else {
            Long.MAX_VALUE // 不动画则永不刷新
        }
    }
}
