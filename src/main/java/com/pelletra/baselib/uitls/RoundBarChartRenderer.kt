/*
 * Draws each bar of a data set as one rounded rectangle. Each bar is read from the bar buffer four
 * floats at a time. The shared render paint gets a bottom-to-top gradient or the bar's own colour.
 * The paint's shader is cleared once the whole set is drawn.
 */
package com.pelletra.baselib.uitls

import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.RectF
import android.graphics.Shader
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.renderer.BarChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler

/** Bars with rounded ends (radius half the bar's width), in the data set's gradient or colour. */
class RoundBarChartRenderer(chart: BarDataProvider, animator: ChartAnimator, viewPortHandler: ViewPortHandler) :
    BarChartRenderer(chart, animator, viewPortHandler) {

    private val rect = RectF()

    override fun drawDataSet(c: Canvas, dataSet: IBarDataSet, index: Int) {
        // The buffer holds four floats per bar (left, top, right, bottom), so j / 4 is the bar's
        // index.
        val b = mBarBuffers[index].buffer
        val gradient = dataSet.gradientColor
        for (j in b.indices step 4) {
            rect.set(b[j], b[j + 1], b[j + 2], b[j + 3])
            if (gradient != null) {
                // The gradient runs from startColor at the bar's bottom to endColor at its top.
                mRenderPaint.shader = LinearGradient(rect.left, rect.bottom, rect.left, rect.top,
                    gradient.startColor, gradient.endColor, Shader.TileMode.CLAMP)
            } else {
                mRenderPaint.shader = null
                mRenderPaint.color = dataSet.getColor(j / 4)
            }
            // A bar 20 px wide gets corners of radius 10, so its ends are fully round.
            val radius = rect.width() / 2
            c.drawRoundRect(rect, radius, radius, mRenderPaint)
        }
        // Cleared so the next data set drawn with this paint does not inherit the last bar's
        // gradient.
        mRenderPaint.shader = null
    }
}
