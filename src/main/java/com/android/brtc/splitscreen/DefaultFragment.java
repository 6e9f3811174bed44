/*
 * Shows the local preview of an RTC room and up to three remote video tiles inside a content
 * layout, and queues any further remote users. Join and leave callbacks are posted to the main
 * thread. There, onComing builds a tile and notifyViewAdded records it, while notifyViewRemoved
 * drops a tile and promotes the oldest queued user. After each change, processRenderViewChanged
 * re-sizes the local and remote tiles by the current remote count, and in watch mode it hands off
 * to a watch layout. mClientData must be set before any callback arrives, and mVideoRoom must be
 * set before the view is created when callType is "2".
 */
package com.android.brtc.splitscreen;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.brtc.R;
import com.android.brtc.data.RtcClientData;
import com.android.brtc.util.ScreenUtil;
import com.android.brtc.util.UIUtils;
import com.baidu.rtc.BaiduRtcRoom;
import com.baidu.rtc.RTCVideoView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class DefaultFragment extends Fragment implements IRemoteVideoListener {
    private static final String TAG = "DefaultFragment";

    /**
     * Cleared in onDestroyView, so callbacks that are still posted return early instead of
     * touching the room.
     */
    public BaiduRtcRoom mVideoRoom;
    private RtcClientData mClientData;
    private Context mContext;
    private FrameLayout mLocalLayout;
    private FrameLayout mContentLayout;
    private Handler mHandler;
    private static final int DISPLAY_RECTANGLE = 1;
    private static final int DISPLAY_SQUARE_1 = 2;
    /**
     * No other line assigns this field, so watch mode always lays out through processRenderWatch2.
     */
    private int mDisplayMode = DISPLAY_SQUARE_1;

    /**
     * Used as height over width, so tiles are portrait: a 1080 px wide tile is 1920 px tall.
     */
    private final float mDisplayRatio = 16f / 9f;
    /**
     * Counts the local preview, so at most three remote tiles are shown at once.
     */
    private static final int MAX_USER_COUNT = 4;
    /**
     * Parallel to mRemoteViews: the user at index i owns the tile at index i, and every add and
     * remove updates both lists.
     */
    private final List<Long> mRemoteUsers = new ArrayList<>();
    private final List<View> mRemoteViews = new ArrayList<>();
    /**
     * FIFO of users who arrived while three tiles were shown; notifyViewRemoved polls the oldest
     * one when a tile frees up.
     */
    private final Queue<Long> mPendingRemoteUsers = new LinkedList<>();

    private ToolsView mToolsView = new ToolsView();

    public DefaultFragment() {
    }

    public void setVideoRoom(BaiduRtcRoom videoRoom) {
        this.mVideoRoom = videoRoom;
    }

    public void setClientData(RtcClientData clientData) {
        mClientData = clientData;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sample_default, container, false);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        // Main-looper handler, so posted callbacks touch views and the lists only on the UI
        // thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Falls back to the view's context if onAttach has not supplied one.
        if (mContext == null) {
            Log.e(TAG, "onViewCreated, but not callback onAttach!");
            mContext = view.getContext();
        }
        mContentLayout = view.findViewById(R.id.content_layout);
        // The local preview is built only for call type "2". Otherwise mLocalLayout stays null,
        // and the null check in processRenderViewChanged skips it.
        if (mClientData != null &&
                "2".equals(mClientData.callType)) {
            setLocalView();
        }
    }

    public View getLocalView() {
        return mLocalLayout;
    }


    @Override
    public void onRemoteUserJoin(final long userId, String userName) {
        // Joins are ignored unless auto-subscribe is on. A user who already has a tile is skipped,
        // so duplicate join events do not create a second tile.
        if (mClientData.mAutoSubscribe) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "RTC_ROOM_EVENT_REMOTE_COMING = " + userId);
                    if (mVideoRoom == null) {
                        return;
                    }
                    if (mRemoteUsers.indexOf(userId) < 0) {
                        onComing(userId);
                    }
                }
            });
        }
    }

    @Override
    public void onRemoteUserLeave(final long userId, String userName) {
        // Leaves are always handled, even without auto-subscribe, because the user may be waiting
        // in the queue rather than shown.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "RTC_ROOM_EVENT_REMOTE_LEAVING = " + userId);
                if (mVideoRoom == null) {
                    return;
                }
                onLeaving(userId);
            }
        });
    }

    public void onLeaving(Long userId) {
        if (mRemoteViews.isEmpty()) return;
        // Exceptions from the view update are swallowed, so they never escape the posted runnable.
        try {
            notifyViewRemoved(userId);
        } catch (Exception e) {

        }
    }

    private void notifyViewRemoved(long userId) {
        // The long argument is boxed to Long, so indexOf and remove below match by value rather
        // than by position.
        int index = mRemoteUsers.indexOf(userId);
        if (index >= 0) {
            View remove = mRemoteViews.get(index);
            if (remove == null) return;
            mContentLayout.removeView(remove);
            mRemoteViews.remove(remove);
            mRemoteUsers.remove(userId);
            adaptContentLayout();
            // A promoted user goes through notifyViewAdded, which lays out all tiles again, so the
            // explicit relayout is needed only when no one is waiting.
            if (mPendingRemoteUsers.size() > 0) {
                Long remoteUser = mPendingRemoteUsers.poll();
                onComing(remoteUser);
            } else {
                // At most two tiles remain after a removal, so this condition relays the local
                // view in every case.
                if ((mRemoteViews.size() < 4 && mRemoteViews.size() > 1) || (mRemoteViews.size() < 2)) {
                    processRenderViewChanged(0, mLocalLayout, true);
                }

                int size = mRemoteViews.size();
                // Remote tiles take slots 1 upward because slot 0 is the local preview; with two
                // remotes they get slots 1 and 2.
                for (int i = 0; i < size; i++) {
                    processRenderViewChanged(i + 1, mRemoteViews.get(i), false);
                }
            }
        } else {
            Log.i(TAG, "notifyViewRemoved index < 0");
            // A user without a tile may still be queued, and dropping them here keeps them from
            // being promoted after they have left.
            mPendingRemoteUsers.remove(userId);
        }
    }

    private void addToolsView() {
        // The tools overlay exists only in watch mode, and its clicks resize the remote tile only
        // when exactly one is shown.
        if (!mClientData.mIsWatch) return;

        View toolsView = mToolsView.onCreate(mContext, new ToolsView.Callback() {

            @Override
            public void onViewClick(int type) {
                if (mRemoteViews.size() == 1) {
                    ToolsView.changeLayoutParams(mRemoteViews.get(0), type);
                }
            }
        });
        mContentLayout.addView(toolsView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void setLocalView() {
        RTCVideoView localView = new RTCVideoView(mContext);

        // Aspect-fill is used outside watch mode; watch mode keeps the view's default scaling.
        if (!mClientData.mIsWatch) {
            localView.setScalingType(RTCVideoView.ScalingType.SCALE_ASPECT_FILL);
        }
        // 设置本地渲染窗口
        mVideoRoom.setLocalDisplay(localView);

        FrameLayout localViewlayout = new FrameLayout(mContext);
        FrameLayout.LayoutParams localViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        localViewlayout.setBackgroundResource(R.drawable.bg_video_placeholder);
        int padding = UIUtils.dip2px(mContext, 1);
        localViewlayout.setPadding(padding, padding, padding, padding);
        localViewParams.gravity = Gravity.CENTER;
        localViewlayout.addView(localView, localViewParams);

        FrameLayout.LayoutParams uiparams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        uiparams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        int margin = UIUtils.dip2px(mContext, 10);
        uiparams.leftMargin = margin;
        uiparams.topMargin = margin;
        uiparams.rightMargin = margin;
        uiparams.bottomMargin = margin;

        // Sized before it is added and before mLocalLayout is set, so the frame is passed in
        // directly.
        processRenderViewChanged(0, localViewlayout, true);
        mContentLayout.addView(localViewlayout);
        mLocalLayout = localViewlayout;

    }

    public void onComing(Long remoteUserID) {
        // Whether remote video is shown comes from the client data.
        onComing(remoteUserID, mClientData.mHasRemoteVideo);
    }

    public void onComing(Long remoteUserID, boolean video) {
        // With three remote tiles already shown, the user waits in the queue until
        // notifyViewRemoved frees a slot.
        if (mRemoteViews.size() >= MAX_USER_COUNT - 1) {
            mPendingRemoteUsers.offer(remoteUserID);
            return;
        }
        int index = mRemoteUsers.indexOf(remoteUserID);
        // An existing tile is reused by making its video child visible again. That child is at
        // index 0 because the RTCVideoView is added to the frame first.
        if (index >= 0 && video) {
            Log.i(TAG, "has coming.");
            View view = mRemoteViews.get(index);
            if (view instanceof ViewGroup) {
                View child = ((ViewGroup) view).getChildAt(0);
                if (child instanceof RTCVideoView) {
                    child.setVisibility(View.VISIBLE);
                }
            }
            return;
        }

        RTCVideoView remoteView = new RTCVideoView(mContext);
        if (!mClientData.mIsWatch) {
            remoteView.setScalingType(RTCVideoView.ScalingType.SCALE_ASPECT_FILL);
        }
        if (mClientData.mIsWatch) {
            // Float.parseFloat throws NumberFormatException for a non-numeric mVideoFps and
            // NullPointerException for null.
            remoteView.setSrEnable(true, Float.parseFloat(mClientData.mVideoFps));
        }
        mVideoRoom.setRemoteDisplay(remoteView, remoteUserID);

        // 设置uid
        FrameLayout remoteViewLayout = new FrameLayout(mContext);
        // The frame is tagged with the user id it shows.
        remoteViewLayout.setTag(remoteUserID);
        FrameLayout.LayoutParams remoteViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        remoteViewLayout.setBackgroundResource(R.drawable.bg_video_placeholder);
        int padding = UIUtils.dip2px(mContext, 1);
        remoteViewLayout.setPadding(padding, padding, padding, padding);
        remoteViewParams.gravity = Gravity.RIGHT | Gravity.TOP;
        remoteViewLayout.addView(remoteView, remoteViewParams);

        FrameLayout.LayoutParams uiparams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        uiparams.gravity = Gravity.BOTTOM | Gravity.END;
        int margin = UIUtils.dip2px(mContext, 10);
        uiparams.leftMargin = margin;
        uiparams.topMargin = margin;
        uiparams.rightMargin = margin;
        uiparams.bottomMargin = margin;

        TextView uid = new TextView(mContext);
        uid.setTextColor(Color.WHITE);
        uid.setTextSize(11);

        final StringBuilder strUID = new StringBuilder();
        // Label text such as "uid：12345", with a full-width colon.
        strUID.append("uid").append("：").append(remoteUserID);
        uid.setText(String.valueOf(strUID));

        remoteViewLayout.addView(uid, uiparams);

        // Users without video keep a placeholder tile with the video hidden; a later onComing with
        // video makes it visible.
        remoteView.setVisibility(video ? View.VISIBLE : View.GONE);
        notifyViewAdded(remoteUserID, remoteViewLayout);
    }

    /**
     * Both lists are appended before layout, so the sizes read below already count the new tile.
     */
    private void notifyViewAdded(long remoteUserID, ViewGroup remoteView) {
        mRemoteUsers.add(remoteUserID);
        mRemoteViews.add(remoteView);
        // Because && binds tighter than ||, this is true whenever more than one remote tile is
        // shown; with exactly one, the local view keeps its current layout.
        if (mRemoteViews.size() > 1 && mRemoteViews.size() < 4 || mRemoteViews.size() > 3) {
            processRenderViewChanged(0, mLocalLayout, true);
        }
        int p = mRemoteViews.size();
        for (int i = 0; i < p; i++) {
            processRenderViewChanged(i + 1, mRemoteViews.get(i), false);
        }
        // Inserted at index 0, so FrameLayout draws it beneath children added earlier, such as the
        // local preview.
        mContentLayout.addView(remoteView, 0);
        adaptContentLayout();
    }

    private void adaptContentLayout() {
        // The cast throws ClassCastException unless the content layout's parent supplies
        // FrameLayout params.
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) mContentLayout.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        mContentLayout.setLayoutParams(layoutParams);
    }

    /**
     * Rectangle watch layout. With no remotes, the view is full width and 16:9 portrait. With one
     * remote, the local view stays full width and the remote takes the source video's aspect. With
     * two or more, only width and height reset to full-width portrait, and gravity and margins
     * stay as they were.
     */
    private void processRenderWatch(View renderView, boolean isLocal) {
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) renderView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }

        int width = ScreenUtil.getScreenWidth();
        int height = (int) (width * mDisplayRatio);
        if (mRemoteViews.size() == 0) {
            width = ScreenUtil.getScreenWidth();
            height = (int) (width * mDisplayRatio);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.topMargin = 0;
            layoutParams.leftMargin = 10;
            renderView.setBackgroundResource(android.R.color.transparent);
        } else if (mRemoteViews.size() < 2) {
            width = (int) (ScreenUtil.getScreenWidth() * (isLocal ? 1f : 0.4f));
            height = (int) (width * mDisplayRatio);
            layoutParams.gravity = isLocal ? Gravity.CENTER_HORIZONTAL : Gravity.RIGHT;
            layoutParams.topMargin = 0;
            layoutParams.leftMargin = 10;
            renderView.setBackgroundResource(android.R.color.transparent);

            if (!isLocal) {
                width = ScreenUtil.getScreenWidth();
                // Multiplies before dividing so integer division loses less: 1080 × 360 / 640
                // gives 607. A videoWidth of 0 throws ArithmeticException.
                height = (width * mClientData.videoHeight) / mClientData.videoWidth;

                Log.e(TAG, "processRenderViewChanged watch w:" + width + ", h:" + height);
            }
        }

        layoutParams.width = width;
        layoutParams.height = height;
        renderView.setLayoutParams(layoutParams);
    }

    /**
     * Square watch layout. With no remotes, the view is a 400 × 400 px box at the top right with
     * 10 px margins. With one remote, the local view is left untouched and the remote fills the
     * width at 16:9 portrait, centred. With two or more, only the size resets.
     */
    private void processRenderWatch2(View renderView, boolean isLocal) {
        if (renderView == null) {
            return;
        }
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) renderView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        int width = ScreenUtil.getScreenWidth();
        int height = (int) (width * mDisplayRatio);

        if (mRemoteViews.size() == 0) {
            width = 400;
            height = 400;
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.topMargin = 10;
            layoutParams.rightMargin = 10;
            renderView.setBackgroundResource(android.R.color.transparent);
        } else if (mRemoteViews.size() < 2) {
            if (isLocal) {
                return;
            }
            width = ScreenUtil.getScreenWidth();
            height = (int) (ScreenUtil.getScreenWidth() * mDisplayRatio);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            renderView.setBackgroundResource(android.R.color.transparent);
        }

        layoutParams.width = width;
        layoutParams.height = height;
        renderView.setLayoutParams(layoutParams);
    }

    /**
     * Sizes and positions a render view according to the number of remote views.
     *
     * @param index      slot of the view in the grid, 0 for the local view
     * @param renderView view to lay out
     * @param isLocal    whether the view is the local preview
     */
    private void processRenderViewChanged(int index, View renderView, boolean isLocal) {

        // Skips a missing local layout, which exists only for call type "2".
        if (renderView == null) return;

        if (mClientData.mIsWatch) {
            if (mDisplayMode == DISPLAY_RECTANGLE) {
                processRenderWatch(renderView, isLocal);
            } else if (mDisplayMode == DISPLAY_SQUARE_1) {
                processRenderWatch2(renderView, isLocal);
            }
            return;
        }


        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) renderView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        // The grid below uses two columns and two rows, fitting tiles into the screen height minus
        // 90 dp.
        int margin = UIUtils.dip2px(mContext, 10);
        int limit = 2;
        int spaceHeight = UIUtils.dip2px(mContext, 90);
        int height = ScreenUtil.getScreenHeight() - spaceHeight;
        int width = ScreenUtil.getScreenWidth();
        int viewHeight = 0;
        int viewWidth = 0;

        if (mRemoteViews.size() == 0) {
            viewWidth = ScreenUtil.getScreenWidth();
            viewHeight = (int) (viewWidth * mDisplayRatio);

            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.topMargin = 0;
            layoutParams.leftMargin = 10;

            renderView.setBackgroundResource(android.R.color.transparent);
        } else if (mRemoteViews.size() < 2) {
            // With one remote, the local view is full width and the remote is a 40% inset at the
            // right, for example 432 × 768 on a 1080 px screen.
            viewWidth = (int) (ScreenUtil.getScreenWidth() * (isLocal ? 1f : 0.4f));
            viewHeight = (int) (viewWidth * mDisplayRatio);

            layoutParams.gravity = isLocal ? Gravity.CENTER_HORIZONTAL : Gravity.RIGHT;
            layoutParams.topMargin = 0;
            layoutParams.leftMargin = 10;

            renderView.setBackgroundResource(android.R.color.transparent);
        } else {
            viewHeight = height / limit;
            int maxViewWidth = width / limit;

            // Starts from half the usable height and shrinks the width in 10 dp steps until a tile
            // fits half the screen width. For example, 2070 px gives 1035 tall and 582 wide; if 10
            // dp is 30 px, the width goes to 552, then 522 within 540, and the height to 928.
            viewWidth = (int) (viewHeight / mDisplayRatio);
            while (viewWidth > maxViewWidth) {
                viewWidth = viewWidth - margin;
                viewHeight = (int) (viewWidth * mDisplayRatio);
            }
            layoutParams.gravity = Gravity.NO_GRAVITY;
            // index % 2 sets the horizontal position and index / 2 the vertical one, so slot 0 is
            // top-left and slot 3 is bottom-right.
            int row = index % limit;
            layoutParams.leftMargin = row * viewWidth + 10;
            layoutParams.topMargin = (index / limit) * viewHeight;
            renderView.setBackgroundResource(R.drawable.bg_video_placeholder);
        }

        layoutParams.width = viewWidth;
        layoutParams.height = viewHeight;
        renderView.setLayoutParams(layoutParams);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the room makes callbacks still queued on mHandler return early.
        if (mVideoRoom != null) {
            mVideoRoom = null;
        }

        // The tracking lists and queue are emptied; the tile views go with the destroyed view
        // hierarchy.
        mRemoteUsers.clear();
        mRemoteViews.clear();
        mPendingRemoteUsers.clear();
    }
}
