/*
 * Draws a filled, anti-aliased triangle with its apex at the top centre and its base along the
 * bottom edge of the view. It is white until setColor changes the paint.
 */
package com.pelletra.home.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class CustomTriangleView extends View {
    private Paint paint;
    private Path path;

    public CustomTriangleView(Context context) {
        super(context);
        init();
    }

    public CustomTriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this, so paint and path exist before the first onDraw.
     */
    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // The same Path is reused on every draw, so reset drops the previous outline; without it,
        // outlines from earlier sizes would pile up.
        path.reset();
        path.moveTo(width / 2, 0); // Top vertex
        path.lineTo(0, height); // Left vertex
        path.lineTo(width, height); // Right vertex
        path.close();

        canvas.drawPath(path, paint);
    }

    public void setColor(int color) {
        paint.setColor(color);
        // invalidate makes the new colour appear on the next draw.
        invalidate();
    }
}
