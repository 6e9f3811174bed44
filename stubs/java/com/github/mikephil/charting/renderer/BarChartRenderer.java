// Stand-in for MPAndroidChart 3.1 (not served here: jitpack only): only the members this app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.model.GradientColor;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * drawData fills mBarBuffers[i] with the pixel rectangles of data set i (animation phases applied, bars from 0 up
 * to the value) and then calls drawDataSet(c, set, i), which a subclass may override to draw them otherwise.
 */
public class BarChartRenderer extends DataRenderer {
    protected BarDataProvider mChart;
    protected BarBuffer[] mBarBuffers = new BarBuffer[0];

    public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        if (data == null) return;
        if (mBarBuffers.length != data.getDataSetCount()) mBarBuffers = new BarBuffer[data.getDataSetCount()];
        float half = data.getBarWidth() / 2f;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IBarDataSet set = data.getDataSetByIndex(i);
            int shown = (int) Math.ceil(set.getEntryCount() * mAnimator.getPhaseX());
            BarBuffer buffer = new BarBuffer(shown * 4);
            for (int j = 0; j < shown; j++) {
                // A stacked entry gives one bar of its getY total; MPAndroidChart draws one
                // rectangle per stack value.
                float x = set.getEntryForIndex(j).getX(), y = set.getEntryForIndex(j).getY() * mAnimator.getPhaseY();
                buffer.buffer[j * 4] = mChart.getPixelX(x - half);
                buffer.buffer[j * 4 + 1] = mChart.getPixelY(Math.max(y, 0f));
                buffer.buffer[j * 4 + 2] = mChart.getPixelX(x + half);
                buffer.buffer[j * 4 + 3] = mChart.getPixelY(Math.min(y, 0f));
            }
            mBarBuffers[i] = buffer;
            // Here drawData fills the buffer before drawDataSet runs; in MPAndroidChart
            // drawDataSet fills mBarBuffers[index] itself, so an override there must do so too.
            drawDataSet(c, set, i);
        }
    }

    protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {
        float[] b = mBarBuffers[index].buffer;
        GradientColor gradient = dataSet.getGradientColor();
        for (int j = 0; j < b.length; j += 4) {
            if (gradient != null) {
                mRenderPaint.setShader(new LinearGradient(b[j], b[j + 3], b[j], b[j + 1],
                        gradient.getStartColor(), gradient.getEndColor(), Shader.TileMode.CLAMP));
            } else {
                mRenderPaint.setShader(null);
                mRenderPaint.setColor(dataSet.getColor(j / 4));
            }
            c.drawRect(b[j], b[j + 1], b[j + 2], b[j + 3], mRenderPaint);
        }
        mRenderPaint.setShader(null);
    }
}
