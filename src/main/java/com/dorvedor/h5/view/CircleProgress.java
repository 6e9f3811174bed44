/*
 * Custom view that draws a circular progress ring with a percentage label in the centre.
 * setProgress clamps the value to 0..1 and redraws only when it changes. onDraw then paints a
 * faint full circle, then a white arc sweeping clockwise from the top in proportion to progress,
 * then the rounded percent text. One Paint, RectF and FontMetrics are reused across draws, and the
 * paint's style and colour are reset before each part.
 */
package com.dorvedor.h5.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Locale;

@SuppressWarnings("unused")
public class CircleProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF progressRectF = new RectF();
    private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

    /**
     * Sizes are converted once, at construction, using the system display metrics rather than the
     * view's own resources.
     */
    private final int strokeWidth = dp2px(4f);
    private final int strokeBgColor = Color.parseColor("#66ffffff");
    private final int strokeColor = Color.parseColor("#ffffff");
    private final int textColor = Color.parseColor("#ffffff");
    private final float textSize = sp2px(14f);


    private float progress = 0f;

    public CircleProgress(Context context) {
        super(context);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int dp2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. At density 2.75, 4dp is
        // 11.0, plus 0.5 is 11.5, which truncates to 11 px.
        return (int) (dpValue * scale + 0.5f);
    }

    private float sp2px(float spValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, Resources.getSystem().getDisplayMetrics());
    }

    public void setProgress(float progress) {
        // Out-of-range input is clamped. For example, 1.3 is stored as 1, which draws a full ring
        // reading "100%".
        if (progress < 0) {
            progress = 0;
        } else if (progress > 1) {
            progress = 1;
        }
        if (this.progress != progress) {
            this.progress = progress;
            invalidate();
        }
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // The ring uses the full width and height as its bounds, so only square views are
        // supported. Any other shape fails at draw time.
        if (viewWidth != viewHeight) {
            throw new IllegalArgumentException("viewWidth must equals viewHeight.");
        }

        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);

        float centerX = viewWidth * 1f / 2;
        paint.setColor(strokeBgColor);
        float centerY = viewHeight * 1f / 2;
        // The circle radius and the arc bounds are both inset by half the stroke width, so the
        // stroke stays inside the view's edges.
        canvas.drawCircle(centerX, centerY, centerX - strokeWidth / 2f, paint);

        paint.setColor(strokeColor);
        progressRectF.left = strokeWidth / 2f;
        progressRectF.top = strokeWidth / 2f;
        progressRectF.right = viewWidth - strokeWidth / 2f;
        progressRectF.bottom = viewHeight - strokeWidth / 2f;
        // A start angle of -90 degrees is twelve o'clock. Progress 0.25 sweeps 90 degrees
        // clockwise, ending at three o'clock.
        canvas.drawArc(progressRectF, -90, progress * 360, false, paint);

        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.getFontMetrics(fontMetrics);
        // ascent is negative, so subtracting (descent + ascent) / 2 moves the baseline down and
        // centres the glyphs vertically. %.0f rounds, so progress 0.126 shows "13%".
        canvas.drawText(String.format(Locale.US, "%.0f%%", progress * 100), centerX, centerY - (fontMetrics.descent + fontMetrics.ascent) / 2f, paint);
    }
}
