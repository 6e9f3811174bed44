/*
 * Draws an analog clock layer from pointer bitmaps, either as one fixed preview image or as hour,
 * minute and second hands turned to the current time. onConfigBound reads the PointerExtra, picks
 * static or dynamic mode, arms an optional start sweep and builds the tint filter. loadResources
 * then loads only the bitmaps that mode needs, and draw uses both results on each frame. In
 * dynamic mode each frame reads the system clock and converts it to angles. While the sweep runs,
 * the hands ease from the configured start angles toward those angles, and each one is rotated
 * about its pivot at the scaled center, with the center dot drawn last. The refresh interval and
 * hasActiveAnimation tell the host how often to call draw.
 */
package com.pelletra.lib.diy_dial.painter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.animation.AccelerateDecelerateInterpolator
import com.pelletra.lib.diy_dial.model.PointerExtra
import com.pelletra.lib.diy_dial.resource.ResourceManager
import java.util.Calendar

/**
 * 指针时间绘制器
 *
 * - 时针角度 = hour * 30 + minute * 0.5
 * - 分针角度 = minute * 6 + second * 0.1
 * - 秒针角度 = second * 6
 *
 * 各指针按 bitmap 实际尺寸 * proportion 绘制
 */
class PointerTimePainter(context: Context) : BasePainter(context) {

    /**
     * Null when the layer's inner extra is not a PointerExtra; loadResources and draw then return
     * early and nothing is drawn.
     */
    private var pointerConfig: PointerExtra? = null
    private var isStaticMode = false

    private var hourBitmap: Bitmap? = null
    private var minuteBitmap: Bitmap? = null
    private var secondBitmap: Bitmap? = null
    private var dotBitmap: Bitmap? = null
    private var previewBitmap: Bitmap? = null

    /**
     * Shared by all hands and reset at the start of each drawPointer call, so no transform carries
     * over from one hand to the next.
     */
    private val matrix = Matrix()

    // 当前时间角度
    private var currentHourAngle = 0f
    private var currentMinuteAngle = 0f
    private var currentSecondAngle = 0f

    // 动画相关
    private var isAnimating = false
    /**
     * Zero means the sweep has not drawn its first frame yet; the first animated draw stores its
     * currentTime here, so the sweep starts on that frame rather than at binding.
     */
    private var animationStartTime = 0L
    private var animationDuration = 800
    private val interpolator = AccelerateDecelerateInterpolator()
    /**
     * The start angles are fixed once in onConfigBound from the configured start time. The targets
     * below are recomputed on every frame, so the sweep ends on the live time rather than on the
     * time it began.
     */
    private var startHourAngle = 0f
    private var startMinuteAngle = 0f
    private var startSecondAngle = 0f
    private var targetHourAngle = 0f
    private var targetMinuteAngle = 0f
    private var targetSecondAngle = 0f

    private var colorFilter: ColorFilter? = null

    /**
     * Must run before loadResources, which returns early without pointerConfig and branches on the
     * isStaticMode value set here.
     */
    override fun onConfigBound() {
        pointerConfig = layer.layerInnerExtra as? PointerExtra
        pointerConfig?.let { config ->
            isStaticMode = config.isStatic

            // The sweep is only armed for dynamic hands with showStartAnimation; in static mode
            // isAnimating stays false.
            if (!isStaticMode && config.showStartAnimation) {
                animationDuration = config.animationDuration
                startHourAngle = calculateHourAngle(config.startHour, config.startMinute)
                startMinuteAngle = calculateMinuteAngle(config.startMinute, config.startSecond)
                startSecondAngle = calculateSecondAngle(config.startSecond)
                isAnimating = true
            }

            // A non-null tintColor takes precedence over pointerColor; the single filter built
            // here is applied to every bitmap in draw.
            config.tintColor?.let { color ->
                colorFilter = createTintColorFilter(color)
            } ?: run {
                colorFilter = createTintColorFilter(config.pointerColor)
            }
        }
    }

    override fun loadResources(resourceManager: ResourceManager) {
        val config = pointerConfig ?: return

        // Static mode loads only the preview image, and dynamic mode only the hands and dot, so
        // the other mode's bitmaps stay null and their draw steps are skipped.
        if (isStaticMode) {
            config.previewSrc?.let { src ->
                previewBitmap = resourceManager.loadBitmap(layer.sourcePath + src)
            }
        } else {
            // An empty path leaves the bitmap null, and drawPointer then skips that hand.
            if (config.hourPointerSrc.isNotEmpty()) {
                hourBitmap = resourceManager.loadBitmap(layer.sourcePath + config.hourPointerSrc)
            }
            if (config.minutePointerSrc.isNotEmpty()) {
                minuteBitmap = resourceManager.loadBitmap(layer.sourcePath + config.minutePointerSrc)
            }
            // The second-hand bitmap is loaded only when showSecond is set, which matches the
            // showSecond check at draw time.
            if (config.showSecond) {
                config.secondPointerSrc?.let { src ->
                    secondBitmap = resourceManager.loadBitmap(layer.sourcePath + src)
                }
            }
            config.dotSrc?.let { src ->
                dotBitmap = resourceManager.loadBitmap(layer.sourcePath + src)
            }
        }
    }

    override fun draw(canvas: Canvas, paint: Paint, currentTime: Long) {
        if (!isVisible) return
        val config = pointerConfig ?: return
        applyTransform(canvas)
        applyAlpha(paint)

        // The caller's filter is saved and put back after drawing, so the tint does not carry over
        // to later users of the same Paint.
        val originalColorFilter = paint.colorFilter
        colorFilter?.let { paint.colorFilter = it }

        if (isStaticMode) {
            drawStaticPreview(canvas, paint, config)
        } else {
            drawDynamicPointers(canvas, paint, config, currentTime)
        }

        paint.colorFilter = originalColorFilter
        restoreTransform(canvas)
    }

    private fun drawStaticPreview(canvas: Canvas, paint: Paint, config: PointerExtra) {
        val bitmap = previewBitmap ?: return
        val centerX = (config.centerX * proportion)
        val centerY = (config.centerY * proportion)
        val displayW = bitmap.width * proportion
        val displayH = bitmap.height * proportion
        val left = centerX - displayW / 2
        val top = centerY - displayH / 2
        canvas.drawBitmap(bitmap, Rect(0, 0, bitmap.width, bitmap.height),
            RectF(left, top, left + displayW, top + displayH), paint)
    }

    private fun drawDynamicPointers(canvas: Canvas, paint: Paint, config: PointerExtra, currentTime: Long) {
        val calendar = Calendar.getInstance()
        // Calendar.HOUR runs 0–11, so 12 o'clock gives 0°. At 3:30:00 the hour hand gets
        // 3*30+30*0.5 = 105° and the minute hand 30*6+0*0.1 = 180°.
        val hour = calendar.get(Calendar.HOUR)
        val minute = calendar.get(Calendar.MINUTE)
        val second = calendar.get(Calendar.SECOND)

        targetHourAngle = calculateHourAngle(hour, minute)
        targetMinuteAngle = calculateMinuteAngle(minute, second)
        targetSecondAngle = calculateSecondAngle(second)

        // 指针沿自身方向外移中心点半高
        val dialHeight = (dotBitmap?.let { it.height * proportion * 0.5 } ?: 0.0).toInt()

        if (isAnimating) {
            if (animationStartTime == 0L) animationStartTime = currentTime
            val elapsed = currentTime - animationStartTime
            // Progress is clamped to 0..1 and then eased. With a duration of 800 and 400 ms
            // elapsed, progress 0.5 eases to 0.5, which puts each hand halfway between its start
            // angle and its current-time angle.
            val progress = (elapsed.toFloat() / animationDuration).coerceIn(0f, 1f)
            val interpolatedProgress = interpolator.getInterpolation(progress)
            currentHourAngle = startHourAngle + (targetHourAngle - startHourAngle) * interpolatedProgress
            currentMinuteAngle = startMinuteAngle + (targetMinuteAngle - startMinuteAngle) * interpolatedProgress
            currentSecondAngle = startSecondAngle + (targetSecondAngle - startSecondAngle) * interpolatedProgress
            // Once the last frame is drawn the flag clears, hasActiveAnimation reports false, and
            // later frames take the else branch.
            if (progress >= 1f) isAnimating = false
        } else {
            currentHourAngle = targetHourAngle
            currentMinuteAngle = targetMinuteAngle
            currentSecondAngle = targetSecondAngle
        }

        val centerX = (config.centerX * proportion)
        val centerY = (config.centerY * proportion)

        drawPointer(canvas, paint, hourBitmap, currentHourAngle, centerX, centerY,
            config.hourPivotX, config.hourPivotY, dialHeight)
        drawPointer(canvas, paint, minuteBitmap, currentMinuteAngle, centerX, centerY,
            config.minutePivotX, config.minutePivotY, dialHeight)
        // The second hand is left out in ambient mode, where getRefreshInterval asks for a redraw
        // only once a minute.
        if (!isAmbientMode && config.showSecond) {
            drawPointer(canvas, paint, secondBitmap, currentSecondAngle, centerX, centerY,
                config.secondPivotX ?: 0.5f, config.secondPivotY ?: 0.5f, dialHeight)
        }

        // 中心点
        dotBitmap?.let { bitmap ->
            val displayW = bitmap.width * proportion
            val displayH = bitmap.height * proportion
            val dotLeft = centerX - displayW / 2
            val dotTop = centerY - displayH / 2
            canvas.drawBitmap(bitmap, Rect(0, 0, bitmap.width, bitmap.height),
                RectF(dotLeft, dotTop, dotLeft + displayW, dotTop + displayH), paint)
        }
    }

    /**
     * Builds the transform from bitmap space to canvas space with post-concatenated steps, so they
     * apply in the order written.
     */
    private fun drawPointer(canvas: Canvas, paint: Paint, bitmap: Bitmap?, angle: Float,
                            centerX: Float, centerY: Float, pivotXRatio: Float,
                            pivotYRatio: Float, dialHeight: Int = 0) {
        val bitmap = bitmap ?: return
        val displayW = bitmap.width * proportion
        val displayH = bitmap.height * proportion
        matrix.reset()
        matrix.postScale(proportion, proportion)
        // After scaling, this moves the pivot point to the origin; a 20×200 bitmap at proportion
        // 0.5 with pivot (0.5, 0.9) is shifted by (-5, -90).
        matrix.postTranslate(-displayW * pivotXRatio, -displayH * pivotYRatio)
        // Moving up before the rotation pushes the hand outward along its own direction by half
        // the scaled dot height, in whole pixels.
        if (dialHeight > 0) matrix.postTranslate(0f, -dialHeight.toFloat())
        // The rotation is about the origin, which now holds the pivot, so the hand turns about its
        // pivot; positive angles turn clockwise on the y-down canvas.
        matrix.postRotate(angle)
        // This last step places the pivot at the scaled dial center.
        matrix.postTranslate(centerX, centerY)
        canvas.drawBitmap(bitmap, matrix, paint)
    }

    /**
     * The hour hand moves 30° per hour plus 0.5° per minute, so it advances smoothly between
     * hours.
     */
    private fun calculateHourAngle(hour: Int, minute: Int): Float =
        (hour * 30f) + (minute * 0.5f)

    private fun calculateMinuteAngle(minute: Int, second: Int): Float =
        (minute * 6f) + (second * 0.1f)

    private fun calculateSecondAngle(second: Int): Float =
        second * 6f

    /**
     * Bitmaps are recycled and nulled, and loadResources must run again before any of them can be
     * drawn.
     */
    override fun releaseResources() {
        hourBitmap?.recycle(); minuteBitmap?.recycle(); secondBitmap?.recycle()
        dotBitmap?.recycle(); previewBitmap?.recycle()
        hourBitmap = null; minuteBitmap = null; secondBitmap = null
        dotBitmap = null; previewBitmap = null
    }

    override fun hasActiveAnimation(): Boolean = isAnimating

    override fun getRefreshInterval(): Long {
        // Static mode has nothing to follow, so it requests no periodic redraw; otherwise it asks
        // for one redraw per second, or one per minute in ambient mode.
        if (isStaticMode) return Long.MAX_VALUE
        return if (isAmbientMode) 60_000L else 1000L
    }
}
