// Stand-in for uCrop 2.2.x, AndroidX API (com.yalantis.ucrop, not served here; Central has only the support-library
// 2.2.0, which lacks the calls below): only the members this app calls.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the crop frame: a centred rectangle of the target aspect ratio (16dp in from the edges), the dimmed
 * area outside it (or outside its inscribed circle), an optional 3x3 grid and an optional frame line.
 */
public class OverlayView extends View {
    public static final int FREESTYLE_CROP_MODE_DISABLE = 0;

    private final RectF mCropViewRect = new RectF();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private float mTargetAspectRatio = 1f;
    private boolean mCircleDimmedLayer, mShowCropGrid = true, mShowCropFrame = true;
    private int mDimmedColor = 0x8C000000, mCropFrameColor = Color.WHITE;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    /** The crop frame in this view's pixels. */
    public RectF getCropViewRect() {
        return mCropViewRect;
    }

    public void setCircleDimmedLayer(boolean circleDimmedLayer) {
        mCircleDimmedLayer = circleDimmedLayer;
        invalidate();
    }

    public void setShowCropGrid(boolean showCropGrid) {
        mShowCropGrid = showCropGrid;
        invalidate();
    }

    public void setShowCropFrame(boolean showCropFrame) {
        mShowCropFrame = showCropFrame;
        invalidate();
    }

    public void setDimmedColor(int dimmedColor) {
        mDimmedColor = dimmedColor;
        invalidate();
    }

    public void setCropFrameColor(int color) {
        mCropFrameColor = color;
        invalidate();
    }

    /** The stand-in's frame is never dragged, so it is always in this mode. */
    public void setFreestyleCropMode(int mode) {}

    /**
     * Package-private here; uCrop's setTargetAspectRatio is public.
     */
    void setTargetAspectRatio(float ratio) {
        mTargetAspectRatio = ratio > 0 ? ratio : 1f;
        computeCropRect();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeCropRect();
    }

    private void computeCropRect() {
        float pad = 16 * mDensity, w = getWidth() - 2 * pad, h = getHeight() - 2 * pad;
        if (w <= 0 || h <= 0) return;
        float cw = Math.min(w, h * mTargetAspectRatio), ch = cw / mTargetAspectRatio;
        mCropViewRect.set((getWidth() - cw) / 2, (getHeight() - ch) / 2, (getWidth() + cw) / 2, (getHeight() + ch) / 2);
        invalidate();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDraw(Canvas canvas) {
        RectF r = mCropViewRect;
        Path hole = new Path();
        if (mCircleDimmedLayer) hole.addCircle(r.centerX(), r.centerY(), Math.min(r.width(), r.height()) / 2, Path.Direction.CW);
        else hole.addRect(r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(hole, Region.Op.DIFFERENCE);
        canvas.drawColor(mDimmedColor);
        canvas.restore();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mDensity);
        if (mShowCropGrid) {
            mPaint.setColor(0x80FFFFFF);
            for (int i = 1; i < 3; i++) {
                float x = r.left + r.width() * i / 3, y = r.top + r.height() * i / 3;
                canvas.drawLine(x, r.top, x, r.bottom, mPaint);
                canvas.drawLine(r.left, y, r.right, y, mPaint);
            }
        }
        if (mShowCropFrame) {
            mPaint.setColor(mCropFrameColor);
            canvas.drawRect(r, mPaint);
        }
    }
}
