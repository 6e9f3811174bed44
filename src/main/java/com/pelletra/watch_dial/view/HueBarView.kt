/*
 * Draws a rounded rainbow bar with a ring marking the current hue. A touch maps the finger's x
 * position linearly to a hue from 0 to 360, moves the ring and reports the hue to the single
 * registered listener. setHue only moves the ring and clamps the value, without notifying, so
 * callers can sync the bar without echoing a change back.
 */
package com.pelletra.watch_dial.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/** A horizontal rainbow bar; touching it picks a hue (0..360), marked by a ring. */
class HueBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3 * resources.displayMetrics.density
        color = Color.WHITE
    }
    private var hue = 0f
    private var onHueChanged: ((Float) -> Unit)? = null

    fun setHue(hue: Float) {
        this.hue = hue.coerceIn(0f, 360f)
        invalidate()
    }

    fun setOnHueChanged(listener: (Float) -> Unit) {
        onHueChanged = listener
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // There are seven stops at 0, 60, ..., 360 degrees; the last repeats red, closing the
        // colour wheel. With null positions they spread evenly across the width.
        val colors = IntArray(7) { Color.HSVToColor(floatArrayOf(it * 60f, 1f, 1f)) }
        barPaint.shader = LinearGradient(0f, 0f, w.toFloat(), 0f, colors, null, Shader.TileMode.CLAMP)
    }

    override fun onDraw(canvas: Canvas) {
        val radius = height / 2f
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radius, radius, barPaint)
        // The ring sits at hue/360 of the width, centred vertically. For example, hue 90 on a 400
        // px bar puts it at x 100, and its radius shrinks by the stroke width.
        canvas.drawCircle(hue / 360f * width, radius, radius - markPaint.strokeWidth, markPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (width <= 0) return false
        // Keeps a scrolling parent from taking the drag while the finger is on the bar.
        parent?.requestDisallowInterceptTouchEvent(true)
        // The finger's x is clamped to the bar, so dragging past either end gives exactly 0 or
        // 360.
        setHue(event.x.coerceIn(0f, width.toFloat()) / width * 360f)
        onHueChanged?.invoke(hue)
        return true
    }
}
