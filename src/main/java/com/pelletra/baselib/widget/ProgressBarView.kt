/*
 * Draws a full grey ring and then a coloured arc over it, in the same oval. The arc's sweep is
 * progress / max of 360 degrees, starting at the start angle. Size, colours and start come from
 * XML attributes read once in init. Setting max or progress redraws the view.
 */
package com.pelletra.baselib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.pelletra.baselib.R

/** A ring that fills clockwise from [start] degrees as progress approaches max (the step-count goal). */
class ProgressBarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Setting max or progress calls invalidate, so onDraw runs again with the new sweep.
     */
    var max = 100
        set(value) { field = value; invalidate() }
    var progress = 0
        set(value) { field = value; invalidate() }

    /**
     * A radius of 0 (the default) means the ring is sized to fit the view in onDraw.
     */
    private val radius: Float
    private val start: Int
    /**
     * Only the reached arc gets round caps, so its ends look rounded over the plain track.
     */
    private val reached = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND }
    private val unreached = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val oval = RectF()

    init {
        val density = resources.displayMetrics.density
        val a = context.obtainStyledAttributes(attrs, R.styleable.ProgressBar)
        radius = a.getDimension(R.styleable.ProgressBar_progress_radius, 0f)
        // The default of -90 degrees starts the arc at the top, since 0 degrees is at three
        // o'clock.
        start = a.getInt(R.styleable.ProgressBar_progress_start, -90)
        reached.color = a.getColor(R.styleable.ProgressBar_progress_reached_color, Color.parseColor("#FF921B"))
        reached.strokeWidth = a.getDimension(R.styleable.ProgressBar_progress_reached_bar_height, 8 * density)
        unreached.color = a.getColor(R.styleable.ProgressBar_progress_unreached_color, Color.parseColor("#EEEEEE"))
        unreached.strokeWidth = a.getDimension(R.styleable.ProgressBar_progress_unreached_bar_height, 8 * density)
        a.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        val stroke = maxOf(reached.strokeWidth, unreached.strokeWidth)
        // A 200 × 150 view with an 8 px stroke gets r = (150 − 8) / 2 = 71, which keeps the stroke
        // inside the view.
        val r = if (radius > 0) radius else (minOf(width, height) - stroke) / 2f
        oval.set(width / 2f - r, height / 2f - r, width / 2f + r, height / 2f + r)
        canvas.drawArc(oval, 0f, 360f, false, unreached)
        // Progress is clamped to 0..max, so with max 8000 a progress of 2000 sweeps 90 degrees and
        // 9000 sweeps 360; max of 0 or below draws no arc.
        val sweep = if (max > 0) 360f * progress.coerceIn(0, max) / max else 0f
        canvas.drawArc(oval, start.toFloat(), sweep, false, reached)
    }
}
