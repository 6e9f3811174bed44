/* Stand-in for the Baidu RTC SDK's room (not served here; its media engine is native): only the members this app
 * calls. No media server, camera, microphone or renderer here: a login with a room name joins at once, and remote
 * users come and go only as a run or test hands their events to the room's handler. */
package com.baidu.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.rtc.model.Constants;

/** One call's room: its handler, login and camera state. */
public class BaiduRtcRoom {
    private IRtcEventHandler handler;
    private String roomName;
    private boolean loggedIn;
    private boolean destroyed;
    private boolean cameraMuted;

    public static String version() {
        return "stand-in";
    }

    /**
     * The app ID and token are ignored here, unlike the SDK, which logs in with them.
     */
    public static BaiduRtcRoom initWithAppID(Context context, String appId, String tokenStr) {
        return new BaiduRtcRoom();
    }

    public static void setVerbose(boolean verbose) {
    }

    public void enableStatsToServer(boolean enable, String env) {
    }

    public void setBaiduRtcEventHandler(IRtcEventHandler handler) {
        this.handler = handler;
    }

    /**
     * The settings are dropped here; the SDK hands them to its media engine.
     */
    public void setParamSettings(RtcParameterSettings settings, RtcParameterSettings.RtcParamSettingType type) {
    }

    /** Joins [roomName] as [userId]; without a room name there is nothing to join. The handler hears onLoginSuccess. */
    public boolean loginRtcRoomWithRoomName(String roomName, long userId, String displayName, Constants.LoginOptions options) {
        if (destroyed || roomName == null || roomName.isEmpty()) {
            return false;
        }
        this.roomName = roomName;
        loggedIn = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (loggedIn && handler != null) {
                handler.onLoginSuccess(0, userId, 0);
            }
        });
        return true;
    }

    public void startPreview() {
    }

    public void logoutRtcRoom() {
        loggedIn = false;
    }

    public void registerAudioFrameObserver(Constants.IAudioFrameObserve observer) {
    }

    public void destroy() {
        logoutRtcRoom();
        destroyed = true;
        handler = null;
    }

    public void muteCamera(boolean mute) {
        cameraMuted = mute;
    }

    public void enableMicCapture(boolean enable) {
    }

    public void switchCamera() {
    }

    public void setEnableSpeakerphone(boolean enable) {
    }

    public void setLocalDisplay(RTCVideoView view) {
    }

    public void setRemoteDisplay(RTCVideoView view, long userId) {
    }

    /** The room joined, or null when none is. */
    public String getRoomName() {
        return loggedIn ? roomName : null;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public boolean isCameraMuted() {
        return cameraMuted;
    }
}
