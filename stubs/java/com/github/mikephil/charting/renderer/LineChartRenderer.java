// Stand-in for MPAndroidChart 3.1 (not served here: jitpack only): only the members this app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Each set: the filled area (drawable or colour) down to the fill line, the line, then the circles. */
public class LineChartRenderer extends DataRenderer {
    protected LineDataProvider mChart;
    private final float density;

    /**
     * MPAndroidChart's constructor takes no density; its data sets keep line width and circle
     * radius in pixels already.
     */
    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler, float density) {
        super(animator, viewPortHandler);
        mChart = chart;
        this.density = density;
    }

    @Override
    public void drawData(Canvas c) {
        LineData data = mChart.getLineData();
        if (data == null) return;
        for (ILineDataSet set : data.getDataSets()) {
            int n = (int) Math.ceil(set.getEntryCount() * mAnimator.getPhaseX());
            if (n == 0) continue;
            float[] px = new float[n], py = new float[n];
            for (int i = 0; i < n; i++) {
                px[i] = mChart.getPixelX(set.getEntryForIndex(i).getX());
                py[i] = mChart.getPixelY(set.getEntryForIndex(i).getY() * mAnimator.getPhaseY());
            }
            Path line = linePath(set, px, py);
            if (set.isDrawFilledEnabled()) drawFill(c, set, line, px[0], px[n - 1]);
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setStrokeWidth(set.getLineWidth() * density);
            mRenderPaint.setColor(set.getColor());
            c.drawPath(line, mRenderPaint);
            mRenderPaint.setStyle(Paint.Style.FILL);
            if (!set.isDrawCirclesEnabled()) continue;
            float r = set.getCircleRadius() * density;
            for (int i = 0; i < n; i++) {
                mRenderPaint.setColor(set.getCircleColor());
                c.drawCircle(px[i], py[i], r, mRenderPaint);
                // The hole is always white at half the radius; MPAndroidChart uses the set's hole
                // colour and radius.
                if (set.isDrawCircleHoleEnabled()) {
                    mRenderPaint.setColor(0xFFFFFFFF);
                    c.drawCircle(px[i], py[i], r / 2f, mRenderPaint);
                }
            }
        }
    }

    /** Straight segments, or a cubic curve whose control points follow the neighbouring points. */
    private Path linePath(ILineDataSet set, float[] px, float[] py) {
        Path path = new Path();
        path.moveTo(px[0], py[0]);
        float k = set.getCubicIntensity();
        for (int i = 1; i < px.length; i++) {
            // Stepped and horizontal-bezier modes fall to straight segments here; MPAndroidChart
            // draws each its own way.
            if (set.getMode() != LineDataSet.Mode.CUBIC_BEZIER) {
                path.lineTo(px[i], py[i]);
                continue;
            }
            int before = Math.max(0, i - 2), after = Math.min(px.length - 1, i + 1);
            path.cubicTo(px[i - 1] + (px[i] - px[before]) * k, py[i - 1] + (py[i] - py[before]) * k,
                    px[i] - (px[after] - px[i - 1]) * k, py[i] - (py[after] - py[i - 1]) * k, px[i], py[i]);
        }
        return path;
    }

    private void drawFill(Canvas c, ILineDataSet set, Path line, float firstX, float lastX) {
        float fillY = mChart.getPixelY(set.getFillFormatter() != null
                ? set.getFillFormatter().getFillLinePosition(set, mChart) : mChart.getAxisLeft().getAxisMinimum());
        Path fill = new Path(line);
        fill.lineTo(lastX, fillY);
        fill.lineTo(firstX, fillY);
        fill.close();
        Drawable drawable = set.getFillDrawable();
        if (drawable != null) {
            c.save();
            c.clipPath(fill);
            // MPAndroidChart bounds the fill drawable to the whole content rectangle, not to the
            // line's ends and fill line.
            drawable.setBounds((int) firstX, (int) mViewPortHandler.contentTop(), (int) lastX, (int) fillY);
            drawable.draw(c);
            c.restore();
        } else {
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setColor((set.getFillColor() & 0xFFFFFF) | (set.getFillAlpha() << 24));
            c.drawPath(fill, mRenderPaint);
        }
    }
}
