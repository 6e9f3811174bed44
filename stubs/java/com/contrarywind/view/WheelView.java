// Stand-in for Android-PickerView 4.1's WheelView (com.contrarywind, not served here): only the members this app
// and the TimePickerView stand-in call. A plain vertical wheel: the items are drawn around a centre band, a drag
// scrolls them, a tap moves the tapped item to the centre, and on release it settles on the nearest item.
package com.contrarywind.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private WheelAdapter<?> adapter;
    private OnItemSelectedListener listener;
    private boolean cyclic;
    private boolean alphaGradient;
    private int currentItem;
    private float offset; // px scrolled past currentItem (positive = towards later items)
    private int visibleCount = 7;
    private float lineSpacing = 1.6f;
    private int colorOut = 0xFFA8A8A8, colorCenter = 0xFF2A2A2A, dividerColor = 0xFFD5D5D5;
    private float downY, lastY;
    private boolean dragged;
    private ValueAnimator animator;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(18);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = Math.max(0, Math.min(currentItem, count() - 1));
        offset = 0;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setCurrentItem(int index) {
        if (animator != null) animator.cancel();
        currentItem = index;
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        // An index past the end wraps here: with 10 items, index 12 gives 2. The library's
        // WheelView clamps a non-cyclic index to the last item, which would be 9.
        return count() == 0 ? 0 : wrap(currentItem);
    }

    /** Text size in sp. */
    public void setTextSize(float size) {
        // The size is scaled as sp, so the user's font scale applies. The library's WheelView
        // instead multiplies the size by display density and ignores a size of zero or less.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    public void setTextColorOut(int color) {
        colorOut = color;
        invalidate();
    }

    public void setTextColorCenter(int color) {
        colorCenter = color;
        invalidate();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        // Only values below 1 are raised to 1 here. The library also caps the multiplier at 4 and
        // ignores 0.
        lineSpacing = Math.max(1f, multiplier);
        requestLayout();
    }

    /** An even count becomes the next odd one, so one item sits in the centre. */
    public void setItemsVisibleCount(int count) {
        visibleCount = Math.max(3, count % 2 == 0 ? count + 1 : count);
        requestLayout();
    }

    public void setAlphaGradient(boolean alphaGradient) {
        this.alphaGradient = alphaGradient;
        invalidate();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int wrap(int index) {
        int n = count();
        return ((index % n) + n) % n;
    }

    private float itemHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (fm.descent - fm.ascent) * lineSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(itemHeight() * visibleCount) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        paint.setColor(dividerColor);
        canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, paint);
        canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, paint);
        int n = count();
        if (n == 0) return;
        float pos = currentItem + offset / h;
        int half = visibleCount / 2 + 1;
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = (int) Math.floor(pos) - half; i <= (int) Math.ceil(pos) + half; i++) {
            if (!cyclic && (i < 0 || i >= n)) continue;
            float distance = Math.abs(i - pos);
            float y = centerY + (i - pos) * h;
            paint.setColor(distance < 0.5f ? colorCenter : colorOut);
            if (alphaGradient) paint.setAlpha((int) (255 * Math.max(0.15f, 1f - distance / half)));
            canvas.drawText(String.valueOf(adapter.getItem(wrap(i))), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float h = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (animator != null) animator.cancel();
                downY = lastY = event.getY();
                dragged = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - downY) > touchSlop) dragged = true;
                offset += lastY - event.getY();
                lastY = event.getY();
                if (!cyclic) offset = Math.max(-currentItem * h, Math.min((count() - 1 - currentItem) * h, offset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Release settles on the nearest or tapped item with no fling, unlike the
                // library's WheelView, which keeps scrolling with the swipe's velocity.
                int target = dragged ? Math.round(currentItem + offset / h)
                        : currentItem + Math.round((event.getY() - getHeight() / 2f) / h);
                if (!cyclic) target = Math.max(0, Math.min(count() - 1, target));
                settle(target);
                return true;
            case MotionEvent.ACTION_CANCEL:
                settle(Math.round(currentItem + offset / h));
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void settle(int target) {
        if (count() == 0) return;
        float h = itemHeight();
        animator = ValueAnimator.ofFloat(offset, (target - currentItem) * h).setDuration(150);
        animator.addUpdateListener(a -> {
            offset = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(android.animation.Animator a) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator a) {
                if (canceled) return;
                currentItem = cyclic ? wrap(target) : target;
                offset = 0;
                invalidate();
                if (listener != null) listener.onItemSelected(currentItem);
            }
        });
        animator.start();
    }
}
