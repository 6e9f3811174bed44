/*
 * Shows a saturation/value square for the current hue, with a ring at the selected point. A touch
 * turns the finger's position into saturation and value, then into an ARGB colour for the single
 * listener. The gradient depends on both hue and size, so it is rebuilt from setHue and
 * onSizeChanged. setSaturationAndValue only moves the ring and does not notify.
 */
package com.pelletra.watch_dial.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ComposeShader
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * The saturation (left to right) and value (bottom to top) square of one hue; touching it picks
 * the colour under the finger.
 */
class SaturationValueView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3 * resources.displayMetrics.density
        color = Color.WHITE
    }
    /**
     * hue is stored unclamped and only feeds Color.HSVToColor.
     */
    private var hue = 0f
    private var saturation = 1f
    private var value = 1f
    private var onColorChanged: ((Int) -> Unit)? = null

    fun setHue(hue: Float) {
        this.hue = hue
        updateShader()
        invalidate()
    }

    fun setSaturationAndValue(saturation: Float, value: Float) {
        this.saturation = saturation.coerceIn(0f, 1f)
        this.value = value.coerceIn(0f, 1f)
        invalidate()
    }

    fun setOnColorChanged(listener: (Int) -> Unit) {
        onColorChanged = listener
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) = updateShader()

    private fun updateShader() {
        // Before the first layout the size is 0, and a gradient cannot span it. The shader is then
        // built later from onSizeChanged.
        if (width <= 0 || height <= 0) return
        val saturationShader = LinearGradient(0f, 0f, width.toFloat(), 0f, Color.WHITE,
            Color.HSVToColor(floatArrayOf(hue, 1f, 1f)), Shader.TileMode.CLAMP)
        val valueShader = LinearGradient(0f, 0f, 0f, height.toFloat(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP)
        // Multiplies the white-to-black vertical ramp by the white-to-hue horizontal ramp. This
        // gives white at top left, the pure hue at top right and black along the bottom.
        paint.shader = ComposeShader(valueShader, saturationShader, PorterDuff.Mode.MULTIPLY)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        // Value 1 maps to the top, so the ring's y is (1 - value) * height. The ring's radius is 8
        // dp.
        canvas.drawCircle(saturation * width, (1 - value) * height, 8 * resources.displayMetrics.density, markPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (width <= 0 || height <= 0) return false
        parent?.requestDisallowInterceptTouchEvent(true)
        // x across the width gives saturation and inverted y gives value. A touch at the centre
        // yields 0.5 and 0.5, and positions outside the view are clamped to 0..1.
        setSaturationAndValue(event.x / width, 1 - event.y / height)
        onColorChanged?.invoke(Color.HSVToColor(floatArrayOf(hue, saturation, value)))
        return true
    }
}
