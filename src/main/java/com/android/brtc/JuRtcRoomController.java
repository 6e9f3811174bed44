/*
 * Wraps a JRTCEngine session for one Activity: onCreate stores the activity, listener and the
 * RtcClientData parcelled under "data", loginBdRtcRoom creates the engine with this object as its
 * handler, and a successful client init then joins the room named in the client data. Several
 * engine events are passed on to the listener, while login failure, errors and leaving the channel
 * all go through finishActivity, which stops audio, leaves the channel and finishes the activity.
 * onDestroy destroys the engine.
 */
package com.android.brtc;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.android.brtc.data.RtcClientData;
import com.android.brtc.extensions.BrtcCallingBellFeature;
import com.zenrimex.cloud.jrtc.ChannelInfo;
import com.zenrimex.cloud.jrtc.JRTCChannelConfig;
import com.zenrimex.cloud.jrtc.JRTCEngine;
import com.zenrimex.cloud.jrtc.JRTCEventHandler;
import com.zenrimex.cloud.jrtc.JRTCMediaConfig;
import com.zenrimex.cloud.jrtc.JRTCVideoCanvas;
import com.zenrimex.cloud.jrtc.UserInfo;

public class JuRtcRoomController implements JRTCEventHandler {

    private static final String TAG = "RtcRoomJuController";

    private Activity mActivity;
    private JRTCEngine mJrtcEngine;
    private RtcClientData mClientData;
    /**
     * Optional listener for the passed-on events; every forward is guarded by a null check.
     */
    private JRTCEventHandler mCallback;
    private BrtcCallingBellFeature mCallingBellFeature;
    /**
     * Holds the success flag of the last onSelfJoined, not the result of client init.
     */
    private boolean isLoginSuccess;

    public boolean isLoginSuccess() {
        return isLoginSuccess;
    }

    public BrtcCallingBellFeature getCallingBellFeature() {
        return mCallingBellFeature;
    }

    /**
     * Must run before the engine and UI methods, which read mActivity and mClientData; mClientData
     * stays null when the intent has no extras.
     */
    public void onCreate(Activity activity, Intent intent, JRTCEventHandler callback) {
        // vector 支持（vector drawable）
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        this.mActivity = activity;
        this.mCallback = callback;

        // 从 intent 中取值
        if (intent.getExtras() != null) {
            this.mClientData = intent.getExtras().getParcelable("data");
        }
    }

    /**
     * Only builds the calling bell feature and returns mJrtcEngine as it stands, which is null
     * until loginBdRtcRoom has run.
     */
    public JRTCEngine initBdRtcRoomJu() {
        mCallingBellFeature = new BrtcCallingBellFeature(mActivity.getApplicationContext());
        return mJrtcEngine;
    }

    public JRTCEngine loginBdRtcRoom() {
        //开发者必须要设置appId
        mClientData.mAppId = "YOUR_APP_ID";
        // Registers this controller as the engine's event handler, so onClientInitResult and the
        // callbacks below arrive here.
        mJrtcEngine = JRTCEngine.createEngine(mActivity, mClientData.mAppId, this, new JRTCEngine.JRTCEngineConfig(mActivity));
        // Publishing is set for the room before any channel is joined; joinChannel happens later,
        // in onClientInitResult.
        mJrtcEngine.publishLocalAudioStream(mClientData.mRoomName, true);
        mJrtcEngine.publishLocalVideoStream(mClientData.mRoomName, true);
        mJrtcEngine.setMediaConfig(new JRTCMediaConfig());
        return mJrtcEngine;
    }

    public RtcClientData getClientData() {
        return this.mClientData;
    }

    public void onResume() {
        hideBottomUIMenu();
    }

    /**
     * When the engine was never created this returns without finishing the activity. Remote
     * streams are addressed by "a" plus mUserId, the same user id passed to joinChannel.
     */
    public void finishActivity() {
        if (mJrtcEngine == null) {
            return;
        }
        mJrtcEngine.publishLocalAudioStream(mClientData.mRoomName, false);
        mJrtcEngine.playRemoteAudioStream(mClientData.mRoomName, "a" + mClientData.mUserId, false);
        mJrtcEngine.playRemoteVideoStream(mClientData.mRoomName, "a" + mClientData.mUserId, false,
                4,
                2);
        mJrtcEngine.leaveChannel(mClientData.mRoomName);
        mActivity.finish();
    }

    private void destroyAll() {
        if (mJrtcEngine == null) {
            return;
        }
        mJrtcEngine.destroy();
    }

    public void onDestroy() {
        destroyAll();
    }

    /**
     * Posts to the UI thread, where Toast must be shown, so callers on any thread can use it.
     */
    private void toastMsg(final String msg) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        View decorView = mActivity.getWindow().getDecorView();
        // Sticky immersive mode keeps the status and navigation bars hidden and lets them show
        // only briefly after a swipe; onResume applies it again each time.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
    }

    //JRTCEventHandler对应回调的实现
    @Override
    public void onClientInitResult(boolean success) {
        // On success the config publishes audio and video with frame rate 25 and capacity 16; on
        // failure a toast shows and finishActivity runs. The listener is told in both cases, after
        // that step.
        if (success) {
            //加入rtc房间
            JRTCChannelConfig channelConfig = new JRTCChannelConfig();
            channelConfig.publishLocalAudio = true;
            channelConfig.publishLocalVideo = true;
            channelConfig.frameRate = 25;
            channelConfig.capacity = 16;
            if (mJrtcEngine != null) {
                mJrtcEngine.joinChannel(mClientData.mRoomName, "a" + mClientData.mUserId, mClientData.mTokenStr, channelConfig);
            }
        } else {
            toastMsg("登录失败");
            finishActivity();
        }
        if (mCallback != null) {
            mCallback.onClientInitResult(success);
        }
    }


    @Override
    public void onSelfJoinStateChange(String channelName, int state, int reason) {
        if (mCallback != null) {
            mCallback.onSelfJoinStateChange(channelName, state, reason);
        }
    }

    @Override
    public void onChannelUpdate(String channelName, ChannelInfo channelInfo) {
        if (mCallback != null) {
            mCallback.onChannelUpdate(channelName, channelInfo);
        }
    }

    @Override
    public void onSelfJoined(final String channelName, boolean success, int videoPayload, UserInfo userInfo) {
        isLoginSuccess = success;
        if (mCallback != null) {
            mCallback.onSelfJoined(channelName, success, videoPayload, userInfo);
        }
    }

    @Override
    public void onSelfLeft(String channelName, int reason) {
        // Leaving the channel for any reason closes the screen the same way a failed login does.
        finishActivity();
    }

    /**
     * Handlers left empty here are not passed on to mCallback.
     */
    @Override
    public void onUserUpdate(String channelName, UserInfo userInfo) {

    }

    @Override
    public void onOtherJoined(String channelName, UserInfo userInfo) {
        if (mCallback != null) {
            mCallback.onOtherJoined(channelName, userInfo);
        }
    }

    @Override
    public void onOtherLeft(String channelName, UserInfo userInfo) {
        if (mCallback != null) {
            mCallback.onOtherLeft(channelName, userInfo);
        }
    }

    @Override
    public void onAudioOutputTypeChange(int i) {

    }

    @Override
    public void onVolumeChange(String channelName, String p2pName, int volume) {

    }

    @Override
    public void onNeedKeyFrame() {

    }

    @Override
    public void onRenderReceived(JRTCVideoCanvas jrtcVideoCanvas) {

    }

    @Override
    public void onRenderStart(JRTCVideoCanvas jrtcVideoCanvas) {

    }

    @Override
    public void onError(int error) {
        // Every error code gets the same network error toast and closes the screen.
        toastMsg("网络错误");
        finishActivity();
    }

    @Override
    public void onVideoError(JRTCVideoCanvas jrtcVideoCanvas) {

    }

    @Override
    public void onMessageReceived(String channelName,String name,String message) {

    }

    @Override
    public void onCameraUpdate() {

    }
}
