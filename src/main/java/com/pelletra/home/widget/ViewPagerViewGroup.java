/*
 * Shows a row of circular avatar images, three to a view width, and lets the user drag or tap to
 * centre one of them. setImages builds the children behind a blank first view, and onLayout puts
 * child k in the k-th third-width slot, so scrolling by n thirds centres image n. Drags go through
 * the GestureDetector and actionMove, which track nowPosition and resize images live. A release or
 * tap calls move, which snaps with the Scroller that computeScroll animates, and reports progress
 * and selection to OnScrollListener.
 */
package com.pelletra.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

import com.pelletra.baselib.R;
import com.pelletra.baselib.entity.BindList;
import com.pelletra.common.utils.Constants;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ViewPagerViewGroup extends ViewGroup {
    private Scroller mScroller;
    private float lastPosX;
    private OnScrollListener onScrollListener;
    private RequestOptions requestOptions;
    /**
     * One view per entry of the last setImages list. It is null until then, and onTouchEvent
     * ignores touches while it is null or empty.
     */
    private ImageView[] images;

    /**
     * Images per view width; slots, scroll targets and progress values all divide the width by
     * this.
     */
    private final int onPagerNum = 3;
    /**
     * nowPosition is the image index the strip snaps to. pastPosition is the index before the last
     * snap, and it is the image that setImgsTypes enlarges.
     */
    private int pastPosition = 0;
    private int nowPosition = 0;
    /**
     * Raw screen coordinates of the last press on an image, used to tell a tap from a drag.
     */
    private float x,y;

    public ViewPagerViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        requestOptions = new RequestOptions().error(R.drawable.avatar);
        init();
    }

    private void init() {
        mScroller = new Scroller(getContext());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i += onPagerNum) {
            for (int j = 0; j < onPagerNum && i + j < childCount; j++) {
                View child = getChildAt(i + j);
                // Because i is a multiple of three, child k starts at k thirds of the width, inset
                // 26 px on each side; with width 900, child 4 spans 1226 to 1474.
                child.layout((j * getWidth() / onPagerNum) + (i / onPagerNum) * getWidth() + 26,
                        0,
                        (i / onPagerNum) * getWidth()  + ((j + 1) * getWidth() / onPagerNum) - 26,
                        getHeight());
            }
        }
    }
    private GestureDetector gestureDetector =  new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The cast binds before the division, so the strip moves a third of the finger
            // distance in whole pixels; a distanceX of 8.7 scrolls by 2.
            scrollBy((int) distanceX / 3, 0);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    });

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no images the touch passes on to other views; otherwise every event is consumed.
        if(images == null || images.length ==0){
            return false;
        }
        gestureDetector.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastPosX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                actionMove(event);
                break;
            case MotionEvent.ACTION_UP:
                move(1);
                break;
        }
        return true;
    }

    /**
     * type 0 is an internal reset and is not reported. type 1 is a drag release and type 2 is a
     * tap, which keeps the tapped index. After a drag the index advances by one if it went forward,
     * and otherwise it goes back by one.
     */
    private void move(int type){
        if (type == 2) {
            pastPosition = nowPosition;
            setImgsTypes(1f,nowPosition);
        } else if (pastPosition < nowPosition) {
            pastPosition = nowPosition;
            nowPosition+=1;
            setImgsTypes(1f,nowPosition);
        } else  {
            pastPosition = nowPosition;
            nowPosition+=1-2;
            setImgsTypes(1f,nowPosition);
        }
        // Clamping runs after setImgsTypes, so that call may get an index just outside the list,
        // which it skips.
        if (nowPosition >= images.length) {
            nowPosition = images.length - 1;
        }
        if (nowPosition < 0) {
            nowPosition = 0;
        }
        // The target scroll is nowPosition thirds of the width, which centres that image behind
        // the blank first view; with width 900 and nowPosition 2 it is 600.
        mScroller.startScroll(getScrollX(), 0, nowPosition * getWidth() / onPagerNum - getScrollX(), 0);
        invalidate();
        if (onScrollListener != null&&type!=0) {
            onScrollListener.onSelected(nowPosition,type);
        }
    }


    @Override
    public void computeScroll() {
        // Each redraw calls this again, so with the delayed invalidate the strip steps toward the
        // Scroller's position until computeScrollOffset returns false.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            if (onScrollListener != null) {
                // Progress is measured in image slots: scrollX 450 with width 900 reports 1.5.
                onScrollListener.onScrolled((1f*getScrollX()/getWidth())*onPagerNum);
            }
            // 强制 ViewGroup 的所有 View 的 drawChild 过程
            postInvalidateDelayed(10);
        }
    }

    public void setOnPageScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void setImages(List<BindList> data) {
        // Replaces all children, so earlier images and their touch listeners are dropped.
        images = new ImageView[data.size()];

        //添加一个占位
        setBlankView();
        for (int i = 0; i < images.length; i++) {
            final int Index = i;
            images[i] = new CircleImageView(getContext());
            Glide.with(this).load(Constants.Companion.getOSS() + data.get(i).getAvatar()).apply(requestOptions).into(images[i]);
            addView(images[i]);
            images[i].setOnTouchListener((view,event)->{
                gestureDetector.onTouchEvent(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = event.getRawX();
                        y = event.getRawY();
                        lastPosX = event.getRawX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        actionMove(event);
                        break;
                    case MotionEvent.ACTION_UP:
                        float moveX = Math.abs(event.getRawX() - x);
                        float moveY = Math.abs(event.getRawY() - y);
                        // Movement under 10 px on both axes counts as a tap, which selects this
                        // image; anything more is handled as a drag release.
                        if (moveX < 10 && moveY < 10) {
                            nowPosition = Index;
                            move(2);
                        }else{
                            move(1);
                        }
                        break;
                }
                return true;
            });

        }

        pastPosition = 0;
        nowPosition = 0;
        // With both indices at 0, the else branch in move sets nowPosition to -1, which is clamped
        // back to 0, and type 0 keeps the listener silent.
        move(0);
        // Leaves image 0 at full size and alpha, and image 1 at the dimmed minimum.
        setImgsTypes(1f,nowPosition+1);
    }

    public void setPosition(final int position) {
        // Scrolls so that image position-1 is centred, as move does for nowPosition.
        mScroller.startScroll(getScrollX(), 0, (position - 1) * getWidth() / onPagerNum - getScrollX(), 0);
        invalidate();

        // position is one-based here: only image position-1 is shown full size, and nowPosition
        // and pastPosition stay as they were. images must already be set by setImages.
        for (int i = 0; i < images.length; i++) {
            if (i == position-1) {
                images[i].setScaleX(1f);
                images[i].setScaleY(1f);
                images[i].setImageAlpha(255);
            }else{
                images[i].setImageAlpha(100);
                images[i].setScaleX(0.5f);
                images[i].setScaleY(0.5f);
            }
        }
    }

    private void actionMove(MotionEvent event){
        // Rounds scrollX to a slot of width/3 with a bias: while the finger is right of lastPosX,
        // the next slot is taken after two thirds of a slot, and otherwise after one third. With
        // width 900 and scrollX 150, this gives 0 and 1 respectively.
        if (lastPosX < event.getX()) {
            nowPosition = (getScrollX() + getWidth() / 9) / (getWidth() / onPagerNum);
        } else {
            nowPosition = (getScrollX() + getWidth()*2 / 9) / (getWidth() / onPagerNum);
        }
        if (nowPosition >= images.length) {
            nowPosition = images.length - 1;
        }
        if (nowPosition < 0) {
            nowPosition = 0;
        }
        if (onScrollListener != null) {
            onScrollListener.onScrolled((1f*getScrollX()/getWidth())*onPagerNum);
        }

        // Guards the divisions below against zero.
        if(lastPosX == 0f || event.getRawX() == 0f) return;
        // Dividing the smaller raw x by the larger gives a scale in (0, 1]. A press at 400 moved
        // to 200 gives 0.5, which shrinks image pastPosition and grows its next neighbour.
        if(lastPosX > event.getRawX()){
            setImgsTypes(event.getRawX()/lastPosX,pastPosition + 1);
        }else{
            setImgsTypes(lastPosX/event.getRawX(),pastPosition - 1);
        }
    }

    private void setBlankView(){
        // Child 0 is this empty placeholder, so image 0 sits in the middle slot when scrollX is 0.
        removeAllViews();
        View firstView = new View(getContext());
        addView(firstView);
    }

    private void setImgsTypes(float scale,int index){
        if (images != null) {
            for (int i = 0; i < images.length; i++) {
                images[i].setImageAlpha(100);
                images[i].setScaleX(0.5f);
                images[i].setScaleY(0.5f);
            }

            // Image pastPosition shrinks from full size at scale 1 toward the dimmed look, never
            // below alpha 100 or scale 0.5. Image index moves the other way, so scale 0.5 gives it
            // scale 0.75 and alpha 177.
            if((scale*255)>=100){
                images[pastPosition].setImageAlpha((int) (scale*255));
            }

            if(scale >= 0.5f){
                images[pastPosition].setScaleX(scale);
                images[pastPosition].setScaleY(scale);
            }


            if(index < images.length && index >= 0){
                images[index].setImageAlpha((int) ((1-scale)*155)+100);
                images[index].setScaleX((1-scale)*0.5f + 0.5f);
                images[index].setScaleY((1-scale)*0.5f + 0.5f);
            }
        }
    }

    public void updateImage(int position, String op) {
        // Reloads one avatar from the getOSS prefix plus the given path; a position outside the
        // list is ignored.
        if (position >= 0 && position < images.length) {
            Glide.with(this).load(Constants.Companion.getOSS() + op).apply(requestOptions).into(images[position]);
        }
    }

    /**
     * onScrolled receives the scroll position in image slots. onSelected receives the snapped
     * index and type 1 for a drag release or 2 for a tap.
     */
    public interface OnScrollListener {
        void onScrolled(float scrollProgress);
        void onSelected(int position,int type);
    }
}
