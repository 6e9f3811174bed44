package com.android.brtc.data;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.rtc.RtcParameterSettings;

/**
 * One call's room and media settings: the room and token an answered call joins (from the push or the server),
 * who is called, and the video format. Passed to the room screen as the extra "data".
 */
public class RtcClientData implements Parcelable {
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

    public RtcClientData() {
    }

    /**
     * Fills what the caller left out with the defaults the room runs on (a call from a push carries fewer fields
     * than one from the contacts): the codec, a frame rate that reads as a number, and a video size.
     */
    public void checkData(Activity activity) {
        if (TextUtils.isEmpty(mVideoCodec)) {
            mVideoCodec = "h264";
        }
        if (TextUtils.isEmpty(mVideoFps) || !TextUtils.isDigitsOnly(mVideoFps)) {
            mVideoFps = "15";
        }
        if (videoWidth <= 0 || videoHeight <= 0) {
            videoWidth = originW;
            videoHeight = originH;
        }
    }

    /** The call's own codec, frame rate and size for the room's settings. */
    public void updateParamsSettings(RtcParameterSettings settings) {
        settings.VideoCodec = mVideoCodec;
        settings.VideoFps = Integer.parseInt(mVideoFps);
        settings.VideoWidth = videoWidth;
        settings.VideoHeight = videoHeight;
    }

    protected RtcClientData(Parcel in) {
        mAppId = in.readString();
        mTokenStr = in.readString();
        mRoomName = in.readString();
        mRtmpUrl = in.readString();
        mUserId = in.readString();
        mUserName = in.readString();
        imId = in.readString();
        callType = in.readString();
        calledUserId = in.readString();
        mIsWatch = in.readByte() != 0;
        mAutoReconnect = in.readByte() != 0;
        mAutoSubscribe = in.readByte() != 0;
        mHasRemoteVideo = in.readByte() != 0;
        mVideoCodec = in.readString();
        mVideoFps = in.readString();
        videoWidth = in.readInt();
        videoHeight = in.readInt();
        originW = in.readInt();
        originH = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAppId);
        dest.writeString(mTokenStr);
        dest.writeString(mRoomName);
        dest.writeString(mRtmpUrl);
        dest.writeString(mUserId);
        dest.writeString(mUserName);
        dest.writeString(imId);
        dest.writeString(callType);
        dest.writeString(calledUserId);
        dest.writeByte((byte) (mIsWatch ? 1 : 0));
        dest.writeByte((byte) (mAutoReconnect ? 1 : 0));
        dest.writeByte((byte) (mAutoSubscribe ? 1 : 0));
        dest.writeByte((byte) (mHasRemoteVideo ? 1 : 0));
        dest.writeString(mVideoCodec);
        dest.writeString(mVideoFps);
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeInt(originW);
        dest.writeInt(originH);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RtcClientData> CREATOR = new Creator<RtcClientData>() {
        @Override
        public RtcClientData createFromParcel(Parcel in) {
            return new RtcClientData(in);
        }

        @Override
        public RtcClientData[] newArray(int size) {
            return new RtcClientData[size];
        }
    };
}
