package com.android.brtc.data;

import java.io.Serializable;

/**
 * One call's room and media settings: the room and token an answered call joins (from the push or the server),
 * who is called, and the video format. Passed to the room screen as the extra "data".
 */
public class RtcClientData implements Serializable {
    public String mAppId;
    public String mTokenStr;
    public String mRoomName;
    public String mRtmpUrl;
    public String mUserId;
    public String mUserName;
    public String imId;
    /** "1" voice, "2" video. */
    public String callType;
    public String calledUserId;
    public boolean mIsWatch;
    public boolean mAutoReconnect;
    public boolean mAutoSubscribe = true;
    public boolean mHasRemoteVideo = true;
    public String mVideoCodec = "h264";
    public String mVideoFps = "15";
    public int videoWidth = 640;
    public int videoHeight = 480;
    public int originW = 640;
    public int originH = 480;
}
