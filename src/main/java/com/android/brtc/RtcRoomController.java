/*
 * Wraps a Baidu RTC room for one Activity. onCreate must run first to keep the activity, the
 * callback and the launch client data. initBdRtcRoom then creates and configures the room, and
 * loginBdRtcRoom joins it with either a fixed watch profile or the client's own settings. As the
 * room's event handler, the class passes login, join, leave and stream events to the callback, and
 * it shows toasts and closes the Activity on errors, kick-off or disband. Teardown goes through
 * finishActivity or onDestroy, and both end in destroyAll, which nulls mVideoRoom so later calls
 * do nothing.
 */
package com.android.brtc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.alibaba.fastjson.JSON;
import com.android.brtc.data.RtcClientData;
import com.android.brtc.extensions.BrtcCallingBellFeature;
import com.android.brtc.util.JavaTypesHelper;
import com.android.brtc.util.Utils;
import com.apkfuns.logutils.LogUtils;
import com.baidu.rtc.BaiduRtcRoom;
import com.baidu.rtc.IRtcEventHandler;
import com.baidu.rtc.RtcParameterSettings;
import com.baidu.rtc.model.Constants;
import com.quavito.Logging;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class RtcRoomController extends IRtcEventHandler {

    private final static String TAG = "RtcRoomController";

    private Activity mActivity;
    private RtcClientData mClientData;
    private BrtcCallingBellFeature mCallingBellFeature;
    /**
     * Set only when onPullDemoteState reports level 1. Cleared by levels 0 and 2 and by a
     * disconnect with auto reconnect on. It only changes the demote log text.
     */
    private boolean hasDemoteAudio;

    private BaiduRtcRoom mVideoRoom;
    /**
     * Holds the return value of the login call, not the onLoginSuccess event. It stays false until
     * loginBdRtcRoom runs.
     */
    private boolean isLoginSuccess;
    /**
     * May be null. Every forwarding handler checks it before calling.
     */
    private IRtcEventHandler mCallback;

    public boolean isLoginSuccess() {
        return isLoginSuccess;
    }

    public BrtcCallingBellFeature getCallingBellFeature() {
        return mCallingBellFeature;
    }

    /**
     * If the intent has no extras, mClientData stays null. The later methods use it without a
     * check, so a "data" parcelable is required before initBdRtcRoom.
     */
    public void onCreate(Activity activity, Intent intent, IRtcEventHandler callback) {
        // android 21 调用 vector 静态资源，
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        mActivity = activity;
        mCallback = callback;

        // 读取启动参数
        if (intent.getExtras() != null) {
            mClientData = intent.getExtras().getParcelable("data");
        }
    }

    /**
     * Overwrites the app id with the string resource and replaces the token, so the intent's
     * values for these two fields are ignored. The returned room must exist before loginBdRtcRoom
     * or onResume can use it.
     */
    public BaiduRtcRoom initBdRtcRoom() {
        mCallingBellFeature = new BrtcCallingBellFeature(mActivity.getApplicationContext());
        // set app id
        mClientData.mAppId = mActivity.getResources().getString(R.string.baidu_rtc_app_id);
        mClientData.mTokenStr = "";

        Logging.w(TAG, "mClientData:" + JSON.toJSONString(mClientData));

        Log.i(TAG, "BaiduRTC(BRTC) SDK version is: " + BaiduRtcRoom.version());

        // init Rtc Room
        mVideoRoom = BaiduRtcRoom.initWithAppID(mActivity, mClientData.mAppId, mClientData.mTokenStr);

        // 开启详细日志
        BaiduRtcRoom.setVerbose(true);

        // 开启统计上报
        mVideoRoom.enableStatsToServer(true, "online");

        // 设置房间回调事件
        mVideoRoom.setBaiduRtcEventHandler(this);

        return mVideoRoom;
    }

    /**
     * Watch mode applies a fixed low-rate profile (software codecs, QUIC signalling, 300 to 500
     * kbps) and keeps only the encoded size from client data. Otherwise client data fills the
     * settings, and the call then applies all of them at once.
     */
    public boolean loginBdRtcRoom() {
        // set rtc param
        RtcParameterSettings settings = RtcParameterSettings.getDefaultSettings();
        if (mClientData.mIsWatch) {
            settings.VideoCodec = "jpeg";
            settings.AudioCodec = "pcmu";
            settings.signalChannelMode = RtcParameterSettings.RtcSignalChannelMode.RTC_SIGNAL_CHANNEL_MODE_QUIC;
            settings.EnableFixedResolution = true;
            settings.forceSoftwareEncoder = true;
            settings.forceSoftwareDecoder = true;
            settings.VideoFps = 6;
            // Ties the keyframe interval to the frame rate: 6 fps gives a GOP of 12 frames, about
            // one keyframe every two seconds.
            settings.videoGopSize = settings.VideoFps * 2;

            // 以下配置华为专用
            boolean isHarmony = isHarmonyOs();
            // Only the preview size depends on the OS check. HarmonyOS gets 360x640, other systems
            // 288x352.
            if (isHarmony) {
                settings.PreviewWidth = 360;
                settings.PreviewHeight = 640;
            } else {
                settings.PreviewWidth = 288;
                settings.PreviewHeight = 352;
            }

            settings.VideoWidth = mClientData.videoWidth;
            settings.VideoHeight = mClientData.videoHeight;
            settings.VideoMinkbps = 300;
            settings.VideoMaxkbps = 500;
            settings.disableDropFrame = true;
            settings.EnableAudioLevel = false;
            settings.enablePruneSignal = false;
            settings.MaxNeteqDelay = 400;

            LogUtils.e("phoneResolutionRadioStr===============" + settings.VideoWidth + "===============" + settings.VideoHeight);
            Logging.w(TAG, "DoLogin, use Watch custom config! [" + settings.VideoWidth + "x" + settings.VideoHeight + "]"
                    + ",videoCodec:" + settings.VideoCodec + ",audioCodec:" + settings.AudioCodec);
        } else {
            // mVideoCodec must be non-null in this branch, because equalsIgnoreCase is called on
            // it below.
            mClientData.updateParamsSettings(settings);
            // h263 的分辨率调整
            if (mClientData.mVideoCodec.equalsIgnoreCase("h263")) {
                settings.VideoWidth = 176;
                settings.VideoHeight = 144;
            }
        }
        mVideoRoom.setParamSettings(settings, RtcParameterSettings.RtcParamSettingType.RTC_PARAM_SETTINGS_ALL);


        Log.i(TAG, "mRoomName:  " + mClientData.mRoomName
                + ".........mUserId: " + mClientData.mUserId + ".......mUserName: " + mClientData.mUserName);

        Constants.LoginOptions tmpLoginOptions = new Constants.LoginOptions();
        tmpLoginOptions.tokenStr = mClientData.mTokenStr;

        // 登录信道，加入信道房间
        isLoginSuccess = mVideoRoom.loginRtcRoomWithRoomName(mClientData.mRoomName, JavaTypesHelper.toLong(mClientData.mUserId, 1L), mClientData.mUserName, tmpLoginOptions);
        return isLoginSuccess;
    }

    public RtcClientData getClientData() {
        return mClientData;
    }

    /**
     * Hides the system bars again on every resume. Preview restarts only while the room exists,
     * which is no longer true after destroyAll.
     */
    public void onResume() {
        hideBottomUIMenu();
        if (mVideoRoom != null) {
            // 重新启动预览
            mVideoRoom.startPreview();
        }
    }

    @Override
    public void onLoginSuccess(long roomId, long uid, int elapsed) {
        Logging.w(TAG, "login success, elapsed:" + elapsed + ",roomId:" + roomId);

        if (mCallback != null) {
            mCallback.onLoginSuccess(roomId, uid, elapsed);
        }
    }

    @Override
    public void onConnectionStateChanged(int newState, int reason) {
        Log.i(TAG,"onConnectionStateChanged, state:" + Utils.getStateString(newState) + ",reason:" + reason);

        // 1: 已断开
        if (newState == 1) {
            Log.i(TAG, "Reconnecting.. CONNECTION_STATE_DISCONNECTED:" + reason);

            if (mClientData.mAutoReconnect) {
                hasDemoteAudio = false;
            } else {
                checkIfFinishActivity();
            }
        } else if (newState == 4) {
            // 4: 重连中
            Log.i(TAG, "Reconnecting.. reason:" + reason);
        }
    }

    @Override
    public void onError(int code, String msg, Bundle info) {
        Log.i(TAG, "onError, error:" + code + ", " + Utils.getStateString(code) + ",bundle:" + info);

        if (code == 506) {
            Log.e(TAG, "Over max reconnection count, finish Activity");
            toastMsg("超过最大重连次数 ");
        } else if (code == 501) {
            Log.e(TAG, "channel io exception!");
            toastMsg("登录错误：" + msg);
            Log.e(TAG, "登录错误: " + msg);
            Logging.w(TAG, "onLoginRoomFail msg:" + msg + ",bundle:" + info);
        } else if (code == 507) {
            Log.e(TAG, "internal error, bundle:" + info);
        }
        finishActivity();
        Log.e(TAG, "onError, code:" + code + ",msg:" + msg + ",bundle:" + info);
    }

    @Override
    public void onUserKickOff(long info) {
       Log.w(TAG, "onUserKickOff kick off: " + info);
       // Only a kick-off aimed at this client's own id closes the Activity. Kicks of other users
       // are only logged.
       if (info == JavaTypesHelper.toLong(mClientData.mUserId, 1L)) {
           toastMsg("被剔出房间");
           finishActivity();
       }
    }

    @Override
    public void onRoomDisbanded() {
        Log.w(TAG, " onDisbandRoom ");
        toastMsg("房间解散");
        finishActivity();
    }

    @Override
    public void onUserMessage(long id, String msg) {
        Log.d(TAG, " onUserMessage id: " + id + " msg: " + msg);
    }

    @Override
    public void onNetworkChanged(boolean isReachable) {
        // Only the "no network" text depends on auto reconnect. Recovery always shows the same
        // toast.
        if(!isReachable) {
            if (mClientData.mAutoReconnect) {
                toastMsg("当前无网络连接，恢复网络后自动重连");
            } else {
                toastMsg("当前无网络连接");
            }
        } else {
            toastMsg("网络连接可用");
        }
    }

    @Override
    public void onPullDemoteState(long code, int option, int level) {
        // Levels other than 0, 1 and 2 leave the flag as it was, so the log can still say audio is
        // demoted.
        if (level == 1) {
            hasDemoteAudio = true;
        } else if (level == 2) {
            hasDemoteAudio = false;
        } else if (level == 0) {
            hasDemoteAudio = false;
        }

        String demoteMsg = "当前下行网络状态： " + code;

        if (hasDemoteAudio) {
            // 降级
            demoteMsg += ", 已降级音频";
        }
        Logging.d(TAG, "onPullDemoteState, " + demoteMsg);
    }

    @Override
    public void onRemoteUserJoinRoom(long uid, String userId) {
        Logging.d(TAG, "onRemoteUserJoinRoom uid:" + uid + ",name:" + userId);

        if (mCallback != null) {
            mCallback.onRemoteUserJoinRoom(uid, userId);
        }
    }

    @Override
    public void onRemoteUserLeaveRoom(long uid, String userId) {
        Logging.d(TAG, "onRemoteUserLeaveRoom uid:" + uid + ",name:" + userId);

        if (mCallback != null) {
            mCallback.onRemoteUserLeaveRoom(uid, userId);
        }
    }

    @Override
    public void onStreamChangedState(long uid, String userId, int streamOpType, ArrayList<Constants.RtcStream> streamArrayList) {
        Logging.d(TAG, "onStreamChangedState uid:" + uid + ",name:" + userId + ", opt:" + streamOpType);

        if (mCallback != null) {
            mCallback.onStreamChangedState(uid, userId, streamOpType, streamArrayList);
        }
    }

    @Override
    public void onFirstVideoFrame(long uid, int width, int height) {
        Logging.d(TAG, "onFirstVideoFrame, uid:" + uid + ", width:" + width + ",height:" + height);
    }

    @Override
    public void onRemoteUserVideoAvailable(long uid, String name, boolean avai) {
        Logging.d(TAG, "onRemoteUserVideoAvailable, uid:" + uid + ", available:" + avai);
    }

    @Override
    public void onRemoteUserAudioAvailable(long uid, String name, boolean avai) {
        Logging.d(TAG, "onRemoteUserAudioAvailable, uid:" + uid + ", available:" + avai);
    }

    @Override
    public void onNetworkQuality(long id, int txQ, int rxQ) {
        Logging.d(TAG, "onNetworkQuality userId:" + id + " txQuality:" + txQ + " rxQuality:" + rxQ);
    }

    @Override
    public void onRoomDataMessage(ByteBuffer message) {
        // Decoding reads from the buffer's position to its limit and moves the position forward,
        // so the buffer is fully read afterwards.
        Log.i(TAG, "onRoomDataMessage : " + Charset.defaultCharset().decode(message).toString());
    }

    private void checkIfFinishActivity() {
        if (mClientData.mAutoReconnect) {
            return;
        }
        finishActivity();
    }

    /**
     * The outer check skips posting work once the room is gone. The inner check is needed because
     * the Runnable runs later, when onDestroy may already have nulled the room. The order is
     * logout, then destroy, then Activity.finish.
     */
    public void finishActivity() {
        if (mVideoRoom == null) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mVideoRoom == null) {
                    return;
                }
                // 退出房间/信道
                mVideoRoom.logoutRtcRoom();
                finish();
            }
        });
    }

    /**
     * The audio observer is cleared before destroy so no frames reach it during teardown. Finish and
     * onDestroy both call it; the room is destroyed once.
     */
    private void destroyAll() {
        // This null check, with the nulling below, makes a second call from finish or onDestroy
        // return at once.
        if (mVideoRoom == null) {
            return;
        }
        mVideoRoom.registerAudioFrameObserver(null);
        mVideoRoom.destroy();
        mVideoRoom = null;

        Log.i(TAG, "destroyAll done");
    }

    private void finish() {

        destroyAll();
        mActivity.finish();
    }

    public void onDestroy() {
        destroyAll();

        Log.i(TAG,  "onDestroy done");
    }

    /**
     * Posts the toast to the UI thread, so event handlers can call this from any thread.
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
        // Hides the navigation and status bars. Immersive sticky lets a swipe show them only for a
        // moment. onResume applies the flags again each time.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Reads the OS brand by reflection. Any Throwable gives false, for example a missing BuildEx
     * class on other devices, a missing method or a null result.
     */
    public static boolean isHarmonyOs() {
        boolean isHarmony = false;
        try {
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            isHarmony = "harmony".equalsIgnoreCase(buildEx.getMethod("getOsBrand").invoke(buildEx).toString());
        } catch (Throwable e) {
        }
        return isHarmony;
    }
}
