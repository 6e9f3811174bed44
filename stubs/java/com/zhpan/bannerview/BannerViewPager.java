// Stand-in for BannerViewPager 3.x (com.zhpan.bannerview, not served here: jitpack only): only the members this app calls.
package com.zhpan.bannerview;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal ViewPager2 of the adapter's pages. Autoplay moves to the next page every interval (taking the
 * scroll duration, when one is set) while the view is attached, the lifecycle is resumed and no finger is down;
 * with canLoop it goes from the last page back to the first. A page style other than 0 shows the neighbouring
 * pages (reveal width + 20dp at each side), and style 4 or more also shrinks them. The indicator is a row of dots
 * drawn at the bottom. Settings take effect at create().
 */
public class BannerViewPager<T> extends FrameLayout implements LifecycleEventObserver {
    private final ViewPager2 mViewPager;
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private BaseBannerAdapter<T> mAdapter;
    private List<T> mData = new ArrayList<>();
    private boolean mAutoPlay = true, mCanLoop = true, mResumed = true, mTouching;
    private int mInterval = 3000, mScrollDuration, mPageStyle, mRevealWidth = -1;
    private int mIndicatorVisibility = VISIBLE, mIndicatorNormalColor = 0x80FFFFFF, mIndicatorCheckedColor = 0xFFFFFFFF;
    private OnPageClickListener mPageClickListener;
    private final Runnable mLoop = this::nextPage;

    public interface OnPageClickListener {
        void onPageClick(View clickedView, int position);
    }

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mViewPager = new ViewPager2(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
    }

    public BannerViewPager<T> registerLifecycleObserver(Lifecycle lifecycle) {
        lifecycle.addObserver(this);
        return this;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            mResumed = true;
            startLoop();
        } else if (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_DESTROY) {
            mResumed = false;
            stopLoop();
        }
    }

    public BannerViewPager<T> setAdapter(BaseBannerAdapter<T> adapter) {
        mAdapter = adapter;
        adapter.mPageClickListener = mPageClickListener;
        return this;
    }

    public BannerViewPager<T> setOnPageClickListener(OnPageClickListener listener) {
        mPageClickListener = listener;
        if (mAdapter != null) mAdapter.mPageClickListener = listener;
        return this;
    }

    public BannerViewPager<T> setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
        if (!autoPlay) stopLoop();
        return this;
    }

    public BannerViewPager<T> setCanLoop(boolean canLoop) {
        mCanLoop = canLoop;
        return this;
    }

    /** Milliseconds between pages. */
    public BannerViewPager<T> setInterval(int interval) {
        mInterval = interval;
        return this;
    }

    /** Milliseconds one autoplay page change takes. */
    public BannerViewPager<T> setScrollDuration(int scrollDuration) {
        mScrollDuration = scrollDuration;
        return this;
    }

    public BannerViewPager<T> setPageStyle(int pageStyle) {
        mPageStyle = pageStyle;
        return this;
    }

    /** Pixels of the neighbouring pages shown (page styles other than 0). */
    public BannerViewPager<T> setRevealWidth(int revealWidth) {
        mRevealWidth = revealWidth;
        return this;
    }

    public BannerViewPager<T> setIndicatorVisibility(int visibility) {
        mIndicatorVisibility = visibility;
        invalidate();
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderColor(int normalColor, int checkedColor) {
        mIndicatorNormalColor = normalColor;
        mIndicatorCheckedColor = checkedColor;
        invalidate();
        return this;
    }

    public void registerOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        mViewPager.registerOnPageChangeCallback(callback);
    }

    public int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        mViewPager.setCurrentItem(item, smoothScroll);
    }

    public void create(List<T> data) {
        mData = new ArrayList<>(data);
        create();
    }

    /** Shows the adapter's pages with the current data and settings. */
    public void create() {
        if (mAdapter == null) throw new IllegalStateException("You must set adapter for BannerViewPager");
        mAdapter.setData(mData);
        if (mViewPager.getAdapter() != mAdapter) mViewPager.setAdapter(mAdapter);
        else mAdapter.notifyDataSetChanged();
        RecyclerView pages = (RecyclerView) mViewPager.getChildAt(0);
        int side = mPageStyle == 0 ? 0 : (mRevealWidth < 0 ? 0 : mRevealWidth) + (int) (20 * mDensity);
        pages.setPadding(side, 0, side, 0);
        pages.setClipToPadding(false);
        mViewPager.setPageTransformer(mPageStyle < 4 ? null : (page, position) -> {
            float scale = 1f - 0.15f * Math.min(1f, Math.abs(position));
            page.setScaleX(scale);
            page.setScaleY(scale);
        });
        invalidate();
        startLoop();
    }

    public void refreshData(List<T> data) {
        mData = new ArrayList<>(data);
        if (mAdapter != null) {
            mAdapter.setData(mData);
            mAdapter.notifyDataSetChanged();
        }
        invalidate();
        startLoop();
    }

    public void startLoop() {
        removeCallbacks(mLoop);
        if (mAutoPlay && mResumed && !mTouching && mData.size() > 1 && isAttachedToWindow()) postDelayed(mLoop, mInterval);
    }

    public void stopLoop() {
        removeCallbacks(mLoop);
    }

    /**
     * With canLoop this stub smooth-scrolls from the last page back to page 0. The library instead
     * reports a much larger item count to the pager, so the first page follows the last while
     * still moving forward. Here each item is one data entry, so getCurrentItem is always a plain
     * index into the data.
     */
    private void nextPage() {
        int next = getCurrentItem() + 1;
        if (next >= mData.size()) {
            if (!mCanLoop) return;
            mViewPager.setCurrentItem(0, true);
        } else if (mScrollDuration > 0 && mViewPager.getWidth() > 0 && mViewPager.beginFakeDrag()) {
            int[] dragged = {0};
            ValueAnimator drag = ValueAnimator.ofInt(0, mViewPager.getWidth()).setDuration(mScrollDuration);
            drag.addUpdateListener(a -> {
                int x = (int) a.getAnimatedValue();
                mViewPager.fakeDragBy(dragged[0] - x);
                dragged[0] = x;
            });
            drag.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    mViewPager.endFakeDrag();
                }
            });
            drag.start();
        } else {
            mViewPager.setCurrentItem(next, true);
        }
        startLoop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mTouching = true;
            stopLoop();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouching = false;
            startLoop();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int n = mData.size();
        if (mIndicatorVisibility != VISIBLE || n < 2) return;
        float r = 3 * mDensity, gap = 8 * mDensity, y = getHeight() - 10 * mDensity;
        float x = (getWidth() - (n - 1) * (2 * r + gap)) / 2f;
        for (int i = 0; i < n; i++, x += 2 * r + gap) {
            mDotPaint.setColor(i == getCurrentItem() ? mIndicatorCheckedColor : mIndicatorNormalColor);
            canvas.drawCircle(x, y, r, mDotPaint);
        }
    }
}
