/*
 * Lays out one local camera preview and up to three remote video views inside a FrameLayout taken
 * from the inflated layout. Join and leave events are posted to the main thread. onComing starts
 * remote audio, rebuilds the local preview and adds a remote container; onLeaving removes a user's
 * view and admits the oldest queued user. mRemoteUsers and mRemoteViews are parallel lists whose
 * indexes must stay matched. Each change ends with a pass of processRenderViewChanged over the
 * local view at index 0 and the remote views from index 1. setVideoRoom and setClientData must be
 * called before the first event arrives.
 */
package com.android.brtc.splitscreen;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.android.brtc.R;
import com.android.brtc.data.RtcClientData;
import com.android.brtc.util.ScreenUtil;
import com.android.brtc.util.UIUtils;
import com.zenrimex.cloud.jrtc.JRTCAdvanced;
import com.zenrimex.cloud.jrtc.JRTCEngine;
import com.zenrimex.cloud.jrtc.JRTCMediaDeviceCamera;
import com.zenrimex.cloud.jrtc.JRTCVideoCanvas;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;

public class JuDefaultFragment extends Fragment implements IJuRemoteVideoListener {
    private static final String TAG = "DefaultFragment";

    /**
     * Counts the local view, so at most three remote views are shown; further users wait in
     * mPendingRemoteUsers.
     */
    private static final int MAX_USER_COUNT = 4;
    private static final int DISPLAY_RECTANGLE = 1;  // 矩形
    private static final int DISPLAY_SQUARE_1 = 2;  // 正方形

    /**
     * Only read in watch mode; no shown code changes it, so watch layouts go through
     * processRenderWatch2.
     */
    private int mDisplayMode = DISPLAY_SQUARE_1;
    /**
     * Used as height over width: a width of 1080 px gives a height of 1920 px, a portrait frame.
     */
    private final float mDisplayRatio = 16.f / 9;   // 视频显示比例

    public JRTCEngine mVideoRoom;
    private RtcClientData mClientData;
    private Context mContext;
    private Handler mHandler;
    /**
     * Index i of mRemoteUsers is the user whose container sits at index i of mRemoteViews; every
     * add and remove touches both lists.
     */
    private final List<String> mRemoteUsers = new ArrayList<>();
    private final List<View> mRemoteViews = new ArrayList<>();
    /**
     * Users who joined while three remote views were shown, admitted first in first out when a
     * view is freed.
     */
    private final Queue<String> mPendingRemoteUsers = new LinkedList<>();
    /**
     * Despite its name, this is the parent of both the remote containers and the local preview,
     * found by R.id.content_layout.
     */
    private FrameLayout mRemoteLayout;
    /**
     * The current local preview container; null until the first setLocalView call, and replaced on
     * every new join.
     */
    private FrameLayout mContentLayout;

    public void setVideoRoom(JRTCEngine videoRoom) {
        mVideoRoom = videoRoom;
    }

    public void setClientData(RtcClientData clientData) {
        mClientData = clientData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sample_default, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // All view work is posted through this main-looper handler; an event arriving before
        // onAttach would find it null.
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if ( mContext == null ) {
            Log.e(TAG, "onViewCreated, but not callback onAttach!");
            mContext = view.getContext();
        }
        mRemoteLayout = view.findViewById(R.id.content_layout);
    }

    public View getLocalView() {
        return mContentLayout;
    }

    @Override
    public void onRemoteUserJoin(final String userId, String roomId) {
        // Posting moves the work onto the main thread whatever thread the engine calls from.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG,"RTC_ROOM_EVENT_REMOTE_COMING = " + userId);
                // onDestroyView nulls mVideoRoom, so runnables still queued after the view is gone
                // do nothing.
                if (mVideoRoom == null) {return;}
                final int index = mRemoteUsers.indexOf(userId);
                // A repeated join for a user already shown is ignored.
                if (index < 0) {
                    onComing(userId);
                }
            }
        });
    }

    @Override
    public void onRemoteUserLeave(final String userId, final String peerID) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG,"RTC_ROOM_EVENT_REMOTE_LEAVING = " + userId);
                if (mVideoRoom == null) {return;}
                onLeaving(userId);
            }
        });
    }

    public void onLeaving(String userId) {
        // Nothing can be removed while no remote view exists.
        if (mRemoteViews.isEmpty()) {return;}

        // Any exception here is swallowed, so a failure part way leaves the later steps, such as
        // admitting a queued user, undone.
        try {
            notifyViewRemoved(userId);
        } catch (Exception e) {
        }
    }

    private void notifyViewRemoved(String userId) {
        int index = mRemoteUsers.indexOf(userId);
        // A user with no view may still be waiting in the queue; dropping it keeps a departed user
        // from being admitted later.
        if (index < 0) {
            Log.i(TAG, "notifyViewRemoved index < 0");
            mPendingRemoteUsers.remove(userId);
            return;
        }
        View view = mRemoteViews.get(index);
        if (view == null) {return;}

        mRemoteLayout.removeView(view);
        // The view and the user are removed by value, so both lists shrink at the same index.
        mRemoteViews.remove(view);
        mRemoteUsers.remove(userId);

        adaptContentLayout();

        // A queued user takes the freed slot; onComing then re-lays out every view itself, so no
        // extra pass is needed in this branch.
        if (mPendingRemoteUsers.size() > 0) {
            userId = mPendingRemoteUsers.poll();
            onComing(userId);
        } else {
            // Because onComing caps remote views at three, this holds for every reachable count
            // from zero to three, so the local view is re-laid out each time.
            if (mRemoteViews.size() < 4 && mRemoteViews.size() > 1 || mRemoteViews.size() < 2) {
                processRenderViewChanged(0, mContentLayout, true);
            }
            int i = 0;
            for (View view1 : mRemoteViews) {
                // Remote views take indexes 1 to 3, which in the grid case are the right top, left
                // bottom and right bottom cells.
                processRenderViewChanged(++i, view1, false);
            }
        }
    }

    /**
     * Creates a new local preview container, starts capture on the chosen camera, sizes it as
     * index 0 and stores it in mContentLayout; the caller must add it to mRemoteLayout.
     */
    public FrameLayout setLocalView() {
        FrameLayout localLayout = new FrameLayout(mContext);
        FrameLayout.LayoutParams localParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        localLayout.setBackgroundResource(R.drawable.bg_video_placeholder);
        int inset = UIUtils.dip2px(mContext, 1);
        localLayout.setPadding(inset, inset, inset, inset);

        localParams.gravity = Gravity.CENTER;
        JRTCMediaDeviceCamera jrtcCamera = null;
        // The last camera whose cameraType is 1 wins; when none matches, the engine's current
        // camera is used.
        for (JRTCMediaDeviceCamera cam : mVideoRoom.getAllCameras()) {
            if (cam.cameraType == 1) {
                jrtcCamera = cam;
            }
        }
        if (jrtcCamera == null) {
            jrtcCamera = mVideoRoom.getCamera();
        }

        JRTCVideoCanvas videoCanvas = mVideoRoom.startLocalVideoDevice(jrtcCamera, 0, true);

        // Without a camera the container stays empty apart from its placeholder background and
        // padding.
        if (jrtcCamera != null) {
            localLayout.addView(videoCanvas.getVideoView(), localParams);
        } else {
            Log.e(TAG, "setLocalView: 设备没有摄像头，无法采集本地画面");
        }

        // 悬浮
        localParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        localParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        localParams.leftMargin = localParams.topMargin =
                localParams.rightMargin = localParams.bottomMargin = UIUtils.dip2px(mContext, 10);

        // Sized before being stored, using the remote view count at the time of the call.
        processRenderViewChanged(0, localLayout, true);
        mContentLayout = localLayout;
        return localLayout;
    }

    private void onComing(String userId) {
        onComing(userId, mClientData.mHasRemoteVideo, mVideoRoom);
    }

    /**
     * Audio starts first, so a user in an audio-only call or one held back by the cap still gets
     * sound; only the video view is skipped or deferred.
     */
    private void onComing(final String userId, boolean hasRemoteVideo, JRTCEngine videoRoom) {
        if (videoRoom == null) {return;}
        try {
            videoRoom.playRemoteAudioStream(mClientData.mRoomName, userId, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if ( Objects.equals(mClientData.callType, "1") ) { // 纯音频
            return;
        }
        // With three remote views, the user is queued and notifyViewRemoved admits it when a slot
        // frees.
        if (mRemoteViews.size() >= MAX_USER_COUNT - 1) {
            mPendingRemoteUsers.offer(userId);
            return;
        }

        int index = mRemoteUsers.indexOf(userId);
        // A user already in the lists only has its SurfaceView child made visible again; no new
        // container is built.
        if (index >= 0 && hasRemoteVideo) {
            Log.i(TAG, "has coming.");
            View userView = mRemoteViews.get(index);
            if ( userView instanceof ViewGroup) {
                View videoView = ((ViewGroup) userView).getChildAt(0);
                if ( videoView instanceof SurfaceView ) {
                    videoView.setVisibility(View.VISIBLE);
                }
            }
            return;
        }

        // The local view attached by an earlier join is replaced, so only one local preview stays.
        if (mContentLayout != null) {
            mRemoteLayout.removeView(mContentLayout);
        }
        // A fresh preview is built on every join, which restarts local capture and resizes it for
        // the new count.
        FrameLayout localLayout = setLocalView();

        FrameLayout remoteLayout = new FrameLayout(mContext);
        // Tagged with the user id so the container can be found from the view tree.
        remoteLayout.setTag(userId);
        FrameLayout.LayoutParams remoteParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        int inset = UIUtils.dip2px(mContext, 1);
        remoteLayout.setPadding(inset, inset, inset, inset);
        remoteParams.gravity = Gravity.CENTER;

        // setup remote view
        try {
            JRTCVideoCanvas remoteCavas = videoRoom.playRemoteVideoStream(mClientData.mRoomName, userId, true,
                    1, 2);

            // If the engine returns no canvas or throws, an empty container is still added and the
            // user is still recorded.
            if ( remoteCavas != null ) {
                remoteLayout.addView(remoteCavas.getVideoView());

                JRTCAdvanced advanced = videoRoom.getAdvanced();
                advanced.setRenderAngle(remoteCavas, 270);
                advanced.setLocalCaptureAngle(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The remote container goes in before the local preview, so the preview is drawn on top
        // where they overlap.
        mRemoteLayout.addView(remoteLayout);
        mRemoteLayout.addView(localLayout);
        mRemoteUsers.add(userId);
        mRemoteViews.add(remoteLayout);

        // mRemoteViews already includes the new user here, so each view is sized for the new
        // count; with one remote, the preview fills the width and the remote takes 40 percent of
        // it at the right.
        processRenderViewChanged(0, mContentLayout, true);
        int i = 0;
        for (View view1 : mRemoteViews) {
            processRenderViewChanged(++i, view1, false);
        }
    }

    /**
     * Keeps the container's width and sets its height to MATCH_PARENT; if the parent's params are
     * not FrameLayout.LayoutParams the cast throws, which onLeaving swallows.
     */
    private void adaptContentLayout() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRemoteLayout.getLayoutParams();
        if ( layoutParams == null ) {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        final int w = ViewGroup.LayoutParams.MATCH_PARENT;

        layoutParams.height = w;

        mRemoteLayout.setLayoutParams(layoutParams);
    }

    /**
     * Watch-mode layout for DISPLAY_RECTANGLE, branching on the remote count like
     * processRenderViewChanged.
     */
    private void processRenderWatch(View view, boolean myself) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        if ( layoutParams == null ) {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int w;
        int h;
        int marginTopDp;
        int marginLeftDp;
        int gravity;
        // 目前一个用户
        if (mRemoteViews.size() == 0) {
            w = ScreenUtil.getScreenWidth();
            h = (int) (w * mDisplayRatio);
            gravity = Gravity.CENTER_HORIZONTAL;
            marginTopDp = 0;
            marginLeftDp = 10;

            view.setBackgroundResource(android.R.color.transparent);
        } else if (mRemoteViews.size() < 2) {
            // 目前两人个性化
            w = (int) (ScreenUtil.getScreenWidth() * (myself ? 1f : 0.4f));
            h = (int) (w * mDisplayRatio);
            gravity = myself ? Gravity.CENTER_HORIZONTAL : Gravity.RIGHT;
            marginTopDp = 0;
            marginLeftDp = 10;

            view.setBackgroundResource(android.R.color.transparent);

            if ( !myself ) {
                w = ScreenUtil.getScreenWidth();
                // originH and originW must be integral for this to compile, so the product is
                // taken before dividing: 1080 * 1280 / 720 gives 1920; an originW of zero throws
                // ArithmeticException.
                h = w * mClientData.originH / mClientData.originW;
                Log.e(TAG, "processRenderViewChanged watch w:" + w + ", h:" + h);
            }
        } else {
            // 保持原有位置，只调整尺寸
            w = ScreenUtil.getScreenWidth();
            h = (int) (w * mDisplayRatio);
            // With two or more remotes, the gravity and margins already set on the view are kept.
            gravity = layoutParams.gravity;
            marginTopDp = layoutParams.topMargin;
            marginLeftDp = layoutParams.leftMargin;
        }

        layoutParams.width = w;
        layoutParams.height = h;
        layoutParams.gravity = gravity;
        layoutParams.topMargin = marginTopDp;
        layoutParams.leftMargin = marginLeftDp;

        view.setLayoutParams(layoutParams);
    }

    /**
     * Watch-mode layout for DISPLAY_SQUARE_1, the default mode.
     */
    private void processRenderWatch2(View view, boolean myself) {
        if ( view == null ) {return;}

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        if ( layoutParams == null ) {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int w;
        int h;
        int marginTopDp;
        int marginRightDp;
        int gravity;
        // 目前一个用户
        if (mRemoteViews.size() == 0) {
            w = ScreenUtil.getScreenWidth();
            h = (int) (w * mDisplayRatio);
            gravity = Gravity.RIGHT;
            marginTopDp = 0;
            marginRightDp = 10;

            // The computed size is overridden: with no remotes the view is a fixed 360 by 360 px
            // square at the right.
            w = h = 360;

            view.setBackgroundResource(android.R.color.transparent);
        } else if (mRemoteViews.size() < 2) {
            // With one remote, the local view keeps whatever size it already had.
            if (myself) {return;}
            // 两人竖直铺
            w = ScreenUtil.getScreenWidth();
            h = (int) (ScreenUtil.getScreenWidth() * mDisplayRatio);
            gravity = Gravity.CENTER_HORIZONTAL;
            marginTopDp = layoutParams.topMargin;
            marginRightDp = layoutParams.rightMargin;

            view.setBackgroundResource(android.R.color.transparent);
        } else {
            // 保持原有位置，只调整尺寸
            w = ScreenUtil.getScreenWidth();
            h = (int) (w * mDisplayRatio);
            gravity = layoutParams.gravity;
            marginTopDp = layoutParams.topMargin;
            marginRightDp = layoutParams.rightMargin;
        }

        layoutParams.width = w;
        layoutParams.height = h;
        layoutParams.gravity = gravity;
        layoutParams.topMargin = marginTopDp;
        layoutParams.rightMargin = marginRightDp;

        view.setLayoutParams(layoutParams);
    }

    /**
     * Sizes one view from the current remote count; index is only used in the grid case, and
     * myself picks the local-view variant. Sizes and margins are pixels.
     */
    private void processRenderViewChanged(int index, View view, boolean myself) {
        if (view == null) {return;}
        if ( mClientData.mIsWatch ) {
            if ( mDisplayMode == DISPLAY_RECTANGLE ) {
                processRenderWatch(view, myself);
            } else if ( mDisplayMode == DISPLAY_SQUARE_1 ) {
                processRenderWatch2(view, myself);
            }
            return;
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        if ( layoutParams == null ) {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int inset = UIUtils.dip2px(mContext, 10);
        // 间距
        int interval = inset;
        // 可显示的宽高
        int screenWidth = ScreenUtil.getScreenWidth();
        // Leaves 90 dp of the screen height out of the grid.
        int screenHeight = ScreenUtil.getScreenHeight() - UIUtils.dip2px(mContext, 90);

        int w;
        int h;
        int marginTopDp;
        int marginLeftDp;
        int gravity;
        if (mRemoteViews.size() == 0) {
            w = ScreenUtil.getScreenWidth();
            h = (int) (w * mDisplayRatio);
            gravity = Gravity.CENTER_HORIZONTAL;
            marginTopDp = 0;
            marginLeftDp = 10;

            view.setBackgroundResource(android.R.color.transparent);
        } else if (mRemoteViews.size() < 2) {
            w = (int) (ScreenUtil.getScreenWidth() * (myself ? 1f : 0.4f));
            h = (int) (w * mDisplayRatio);
            gravity = myself ? Gravity.CENTER_HORIZONTAL : Gravity.RIGHT;
            marginTopDp = 0;
            marginLeftDp = 10;

            view.setBackgroundResource(android.R.color.transparent);
        } else {
            // Two-column grid: start from half the usable height and shrink the width by interval
            // until it fits half the screen. At 1080 by 2340 px and density 3, the usable height
            // is 2070, h starts at 1035 and w at 582, then 552 and 522, ending at 522 by 928.
            h = screenHeight / 2;
            int mHalfWidth = screenWidth / 2;
            w = (int) (h / mDisplayRatio);
            while (w > mHalfWidth) {
                w = w - interval;
                h = (int) (w * mDisplayRatio);
            }
            gravity =  Gravity.NO_GRAVITY;
            marginTopDp = 0;
            marginLeftDp = 10;
            // Indexes 0 to 3 fill left top, right top, left bottom and right bottom; with the
            // cells above, index 3 gets a left margin of 532 and a top margin of 928.
            int x = index % 2;
            int y = index / 2;
            marginLeftDp += x * w;
            marginTopDp += y * h;

            view.setBackgroundResource(R.drawable.bg_video_placeholder);
        }

        layoutParams.width = w;
        layoutParams.height = h;
        layoutParams.gravity = gravity;
        layoutParams.topMargin = marginTopDp;
        layoutParams.leftMargin = marginLeftDp;

        view.setLayoutParams(layoutParams);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the engine reference makes join and leave runnables still in the handler queue
        // return early.
        if ( mVideoRoom != null ) {
            mVideoRoom = null;
        }
        // The views themselves stay in the layout; only the bookkeeping is reset.
        mRemoteUsers.clear();
        mRemoteViews.clear();
        mPendingRemoteUsers.clear();
    }

}
