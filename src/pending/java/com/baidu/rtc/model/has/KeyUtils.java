/*
 * Groups the plain data holders and int constants shared by the RTC session code. RtcConfig
 * carries one connection's settings, filled with defaults by its constructor and later read by
 * RtcRoomImp when it checks logins and role switches. SdpInfo pairs local and remote session
 * descriptions with lists of StreamInfo candidate entries. ConnectionState and ErrorCode2 are
 * source-only annotation types whose int fields serve as named codes, and keyMethodName turns a
 * small int into the name of a keying method.
 */
package com.baidu.rtc.model.has;

import android.os.Build;

import com.baidu.rtc.RtcParameterSettings;
import com.baidu.rtc.model.Constants;
import com.quavito.SessionDescription;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class KeyUtils {
    /**
     * Also the starting value of RtcConfig.timeoutMs, which checkLoginSuccess passes on to the
     * login reports; 3134241488 is above the int maximum of 2147483647, so it must stay a long.
     */
    public static final long DEFAULT_SEED = 3134241488L;

    public static class RtcConfig {
        public long ssrc;
        public String brand;
        public String clientName;
        public String roomName;
        /**
         * Starts equal to lastTransferMode as set by the constructor, so the two only differ after
         * one of them is changed.
         */
        public Constants.RtcLiveTransferMode transferMode = Constants.RtcLiveTransferMode.RTC_LIVE_TRANSFER_MODE_ANCHOR_TRASNSMISSION;

        public int frameRate;
        public String videoCodec;
        public String audioCodec;
        public String token;
        public String appId;
        public String baiduId;
        public String roomId;
        public String signalHost;
        public String mediaServerIp;
        public String userExtraInfo;
        public String roomExtraInfo;
        public Constants.RoomMode roomType;
        public String cameraName;

        public long timeoutMs;
        public int videoTimeout;
        public int signalTimeout;
        public int connectTimeout;

        public boolean enableMixTranscode = false;
        public String liveTransferUrl = "";
        public String mixTemplate = "";
        public boolean enableLiveTransfer = false;
        public Constants.RtcLiveTransferMode lastTransferMode;
        public int retryCount;
        public boolean enableDtls = false;
        public boolean enableVideo = true;
        public boolean enableAudio = true;
        /**
         * Volatile, so a value written on one thread is seen by reads on other threads without
         * extra locking.
         */
        public volatile int reconnectCount = 0;
        /**
         * checkLoginSuccess skips a non-publisher login while this is 1, and checkSwitchRole
         * refuses a switch to the value already held here.
         */
        public int logLevel; // 可以用来判断观察还是主播模式
        public String sdpSeed = "";
        public int audioBitrate;
        public int reconnectInterval;
        public boolean enableUploadLog;
        public String extraParam = "";

        public boolean audioOnly = false;

        public boolean videoOnly = false;

        public boolean autoReconnect = true;

        public boolean enableRejoin = true;

        /**
         * checkSwitchRole refuses every role switch unless this is true, and the constructor
         * leaves it false.
         */
        public boolean enablePruneSignal;

        public boolean enableHwEncode;

        public boolean externalVideoCapture;// 外部视频采集开关
        /**
         * Acts as the role-switch-in-progress flag: checkSwitchRole refuses while it is true, and
         * checkLoginSuccess clears it and reports onSwitchRole(0, "") instead of a normal login.
         */
        public boolean enableDebug;
        public boolean enableRecord;

        /**
         * Defaults to TCP in the constructor; checkSwitchRole refuses role switches while this is
         * UDP.
         */
        public RtcParameterSettings.RtcSignalChannelMode signalChannelMode;
        public boolean enableLog;
        public boolean enableStats;
        public int sessionCount;
        public boolean enableFec;
        public int videoMinBitrate;
        public int videoMaxBitrate;
        public boolean enableAudioProcessing;

        public boolean enableStereo = false;

        public RtcConfig() {
            // hashCode can be negative, so the remainder lies in -99999..99999 and ssrc in
            // 78557896..78757894; for example a hash of -123456789 gives remainder -56789 and ssrc
            // 78601106.
            this.ssrc = 78657895 + (Build.SERIAL.hashCode() % 100000);
            this.clientName = "Android-rtc";
            this.roomName = "";
            this.videoCodec = "h264";
            this.audioCodec = "opus";
            this.token = "";
            this.appId = "";
            this.baiduId = "";
            this.roomId = "";
            this.mediaServerIp = "";
            this.userExtraInfo = "";
            this.roomExtraInfo = "";
            this.lastTransferMode = Constants.RtcLiveTransferMode.RTC_LIVE_TRANSFER_MODE_ANCHOR_TRASNSMISSION;

            // Taken from DEFAULT_SEED, so every new config starts with the same value until a
            // caller overwrites it.
            this.timeoutMs = DEFAULT_SEED;
            this.videoTimeout = 10000;
            this.signalTimeout = 10000;
            this.connectTimeout = 10000;
            this.audioBitrate = 32*1000;
            this.reconnectInterval = 5 * 1000;
            this.brand = "";
            this.signalHost = "";
            this.cameraName = "";
            this.sdpSeed = "";
            this.extraParam = "";
            this.enableRecord = false;
            this.enableLog = true;
            this.enableStats = true;
            this.enableFec = false;
            this.videoMinBitrate = 2;
            this.videoMaxBitrate = 3;
            this.enablePruneSignal = false;
            this.logLevel = 1; // 主播模式
            this.enableDebug = false;
            this.enableHwEncode = true;
            this.signalChannelMode = RtcParameterSettings.RtcSignalChannelMode.RTC_SIGNAL_CHANNEL_MODE_TCP;
            this.enableUploadLog = false;
            this.frameRate = 3;
            this.externalVideoCapture = true;
            this.retryCount = 0;
            this.roomType = Constants.RoomMode.BDRTC_ROOM_NORMAL;
            this.enableAudioProcessing = true;
            this.sessionCount = 0;
        }
    }

    /**
     * Both candidate lists start empty rather than null, so entries can be added at once; the two
     * session descriptions start null.
     */
    public static class SdpInfo {
        public String sdpId;
        public String sdpType;
        public ArrayList<StreamInfo> localCandidates = new ArrayList<StreamInfo>();
        public ArrayList<StreamInfo> remoteCandidates = new ArrayList<StreamInfo>();
        public SessionDescription localSdp;
        public SessionDescription remoteSdp;

    }

    public static class StreamInfo {
        public String mid;
        public int index;
    }

    /**
     * Connection session状态机
     *
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConnectionState {

        /**
         * Source retention means the annotation is gone after compilation, and callers pass these
         * ints directly, as checkLoginSuccess does with STATE_PUBLISHING, value 3.
         */
        int STATE_INIT = 0;

        int STATE_CONNECTING = 1;

        int STATE_CONNECTED = 2;

        int STATE_PUBLISHING = 3;

        int STATE_SUBSCRIBING = 4;

        int STATE_RECONNECTING = 5;

        int STATE_CLOSED = 6;
    }

    /**
     * Maps 0 to dtls, 1 to sdes and 2 to none; any other input, such as -1 or 3, falls back to
     * dtls just like 0.
     */
    public static String keyMethodName(int srtpKeyingMaterialAcquired) {
        switch (srtpKeyingMaterialAcquired){
            case 0:
                return "dtls";
            case 1:
                return "sdes";
            case 2:
                return "none";
            default:
                return "dtls";
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode2 {
        /**
         * Source-only like ConnectionState, so an int meant to hold one of these codes can still
         * carry any value outside 0 to 2.
         */
        int CODE_NONE = 0;

        int CODE_WARNING = 1;

        int CODE_FATAL = 2;

    }
}
