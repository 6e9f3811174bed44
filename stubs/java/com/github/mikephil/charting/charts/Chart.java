// Stand-in for MPAndroidChart 3.1 (not served here: jitpack only): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.ChartInterface;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A plain x/y chart: the data are scaled into the content rectangle (the left axis gives the y range: the values
 * set on it, or the data's range with 10% room), then grid lines, the renderer's drawing, the values and the
 * axis labels (through the axes' ValueFormatter) are drawn. It has no touch handling, legend, description or
 * right axis drawing.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View implements ChartInterface {
    protected T mData;
    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis(), mAxisRight = new YAxis();
    protected final Description mDescription = new Description();
    protected final Legend mLegend = new Legend();
    protected final ChartAnimator mAnimator = new ChartAnimator(a -> postInvalidateOnAnimation());
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected DataRenderer mRenderer;
    protected final float mDensity;
    private static final ValueFormatter VALUES = new ValueFormatter() {};
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mDrawGridBackground;
    private float mXMin, mXMax;

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        calcMinMax();
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public ChartAnimator getAnimator() {
        return mAnimator;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public DataRenderer getRenderer() {
        return mRenderer;
    }

    public void setRenderer(DataRenderer renderer) {
        if (renderer != null) mRenderer = renderer;
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        mAnimator.animateXY(durationMillisX, durationMillisY);
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /** The stand-in has no touch handling; these switches have nothing to turn off. */
    public void setTouchEnabled(boolean enabled) {}

    public void setPinchZoom(boolean enabled) {}

    public void setDoubleTapToZoomEnabled(boolean enabled) {}

    @Override
    public float getPixelX(float x) {
        RectF r = mViewPortHandler.getContentRect();
        return r.left + (x - mXMin) / (mXMax - mXMin) * r.width();
    }

    @Override
    public float getPixelY(float y) {
        RectF r = mViewPortHandler.getContentRect();
        return r.bottom - (y - mAxisLeft.mAxisMinimum) / (mAxisLeft.mAxisMaximum - mAxisLeft.mAxisMinimum) * r.height();
    }

    /** Room added on both sides of the x range (bar charts: half a bar). */
    protected float xSpace() {
        return 0f;
    }

    protected void calcMinMax() {
        if (mData == null || mData.getEntryCount() == 0) return;
        float[] r = mData.getRange();
        mXMin = r[0] - xSpace();
        mXMax = r[1] + xSpace();
        if (mXMax <= mXMin) {
            // A single x value widens by 0.5 on each side here; MPAndroidChart's axis widens a
            // zero range by 1 on each side.
            mXMin -= 0.5f;
            mXMax += 0.5f;
        }
        // Flat y data gets 10% of the value (at least 0.1) on each side here; MPAndroidChart first
        // widens a zero range by 1 on each side and then adds its 10% spacing.
        float room = (r[3] - r[2] == 0 ? Math.max(1f, Math.abs(r[3])) : r[3] - r[2]) * 0.1f;
        if (!mAxisLeft.isAxisMinCustom()) mAxisLeft.mAxisMinimum = r[2] - room;
        if (!mAxisLeft.isAxisMaxCustom()) mAxisLeft.mAxisMaximum = r[3] + room;
        if (mAxisLeft.mAxisMaximum <= mAxisLeft.mAxisMinimum) mAxisLeft.mAxisMaximum = mAxisLeft.mAxisMinimum + 1f;
        // Overwrites any minimum or maximum set on the x axis; MPAndroidChart keeps custom x-axis
        // bounds.
        mXAxis.mAxisMinimum = mXMin;
        mXAxis.mAxisMaximum = mXMax;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.setChartDimens(w, h);
    }

    @Override
    protected void onDraw(Canvas c) {
        // Empty data also shows the no-data text here; MPAndroidChart shows it only when the data
        // is null.
        if (mData == null || mData.getEntryCount() == 0) {
            mPaint.setColor(0xFFF7BD51);
            mPaint.setTextSize(12 * mDensity);
            mPaint.setTextAlign(Paint.Align.CENTER);
            c.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        // Recomputes the ranges on every draw, so edited entries show at once; MPAndroidChart
        // needs notifyDataSetChanged() for that.
        calcMinMax();
        float[] xs = labelValues(mXAxis), ys = labelValues(mAxisLeft);
        float min = 10 * mDensity, left = min, top = min, bottom = min;
        if (mAxisLeft.isEnabled()) {
            textPaint(mAxisLeft);
            float widest = 0;
            for (float v : ys) widest = Math.max(widest, mPaint.measureText(label(mAxisLeft, v)));
            left += widest + mAxisLeft.getXOffset() * mDensity;
        }
        float xLabelHeight = 0;
        if (mXAxis.isEnabled()) {
            textPaint(mXAxis);
            xLabelHeight = mPaint.getFontSpacing() + mXAxis.getYOffset() * mDensity;
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) bottom += xLabelHeight;
            else top += xLabelHeight;
        }
        mViewPortHandler.restrainViewPort(left, top, min, bottom);
        RectF content = mViewPortHandler.getContentRect();

        mPaint.setStrokeWidth(mDensity);
        if (mDrawGridBackground) {
            mPaint.setColor(0xFFF0F0F0);
            c.drawRect(content, mPaint);
        }
        mPaint.setColor(0xFFDDDDDD);
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawGridLinesEnabled()) {
            for (float v : ys) c.drawLine(content.left, getPixelY(v), content.right, getPixelY(v), mPaint);
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            for (float v : xs) c.drawLine(getPixelX(v), content.top, getPixelX(v), content.bottom, mPaint);
        }
        mPaint.setColor(0xFF888888);
        if (mAxisLeft.isEnabled()) c.drawLine(content.left, content.top, content.left, content.bottom, mPaint);
        if (mXAxis.isEnabled()) {
            float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? content.bottom : content.top;
            c.drawLine(content.left, y, content.right, y, mPaint);
        }

        c.save();
        c.clipRect(content);
        if (mRenderer != null) mRenderer.drawData(c);
        c.restore();
        // Draws values at any entry count; MPAndroidChart skips them once the entries reach its
        // max visible count, 100 by default.
        if (mData.isDrawValuesEnabled()) drawValues(c);

        if (mAxisLeft.isEnabled()) {
            textPaint(mAxisLeft);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            for (float v : ys) {
                c.drawText(label(mAxisLeft, v), content.left - mAxisLeft.getXOffset() * mDensity,
                        getPixelY(v) + mPaint.getTextSize() / 3f, mPaint);
            }
        }
        if (mXAxis.isEnabled()) {
            textPaint(mXAxis);
            mPaint.setTextAlign(Paint.Align.CENTER);
            float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                    ? content.bottom + xLabelHeight - mPaint.descent() : content.top - mXAxis.getYOffset() * mDensity - mPaint.descent();
            for (float v : xs) c.drawText(label(mXAxis, v), getPixelX(v), y, mPaint);
        }
    }

    private void drawValues(Canvas c) {
        mPaint.setColor(mData.getValueTextColor());
        mPaint.setTextSize(mData.getValueTextSize() * mDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            int n = (int) Math.ceil(set.getEntryCount() * mAnimator.getPhaseX());
            for (int i = 0; i < n; i++) {
                Entry e = set.getEntryForIndex(i);
                float y = e.getY() * mAnimator.getPhaseY();
                c.drawText(VALUES.getFormattedValue(e.getY()), getPixelX(e.getX()),
                        getPixelY(y) - 4 * mDensity, mPaint);
            }
        }
    }

    private void textPaint(AxisBase axis) {
        mPaint.setColor(axis.getTextColor());
        mPaint.setTextSize(axis.getTextSize() * mDensity);
    }

    private static String label(AxisBase axis, float value) {
        String s = axis.getValueFormatter().getAxisLabel(value, axis);
        return s == null ? "" : s;
    }

    /** Forced labels: evenly over the range; otherwise y evenly, x at whole steps inside the range. */
    private float[] labelValues(AxisBase axis) {
        int count = axis.getLabelCount();
        float lo = axis.mAxisMinimum, hi = axis.mAxisMaximum;
        if (axis == mXAxis && !axis.isForceLabelsEnabled()) {
            int from = (int) Math.ceil(lo), to = (int) Math.floor(hi);
            int step = Math.max(1, (int) Math.ceil((to - from) / (float) (count - 1)));
            float[] out = new float[Math.max(0, (to - from) / step + 1)];
            for (int i = 0; i < out.length; i++) out[i] = from + i * step;
            return out;
        }
        // Unforced y labels split the range evenly here; MPAndroidChart rounds the step to a nice
        // interval and labels its multiples.
        float[] out = new float[count];
        for (int i = 0; i < count; i++) out[i] = lo + (hi - lo) * i / (count - 1);
        return out;
    }
}
