/*
 * Draws a white percent label near the end of the filled part of a progress bar. The label is
 * rebuilt in setProgress, and onDraw places it from the measured text bounds.
 */
package com.pelletra.baselib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.ProgressBar
import com.pelletra.common.utils.DensityUtils

class TextProgressBar : ProgressBar{

    private lateinit var mPaint: Paint
    private lateinit var text: String

    constructor(context: Context) : super(context) {
        initText()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initText()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initText()
    }

    @Synchronized
    override fun setProgress(progress: Int) {
        // Updates the text before super, so a redraw that super triggers sees the new label.
        setText(progress.toLong())
        super.setProgress(progress)
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val rect = Rect()
        mPaint.getTextBounds(text, 0, text.length, rect)
        // For progress 100 of max 200 and width 400, fill ends at 200; with bounds width 20 and
        // centerX 10, x = 170.
        val x = (getProgressWidth() - rect.centerX() - rect.width())
        // Subtracting centerY (negative above the baseline) centers the text vertically.
        val y = height / 2f - rect.centerY()
        canvas.drawText(text, x, y, mPaint)
    }

    @Synchronized
    private fun getProgressWidth(): Float {
        return progress * 1.0f / max * width
    }

    private fun initText() {
        mPaint = Paint()
        mPaint.textSize = DensityUtils.sp2px(context, 12f).toFloat()
        mPaint.color = Color.WHITE
    }

    private fun setText(progress: Long) {
        // Integer division truncates: progress 1 of max 3 gives "33%".
        text = (progress * 100 / max).toString() + "%"
    }

    /**
     * The size is given in sp and converted to pixels.
     */
    fun setTextSize(textSize: Float) {
        mPaint.textSize = DensityUtils.sp2px(context, textSize).toFloat()
        invalidate()
    }
}
