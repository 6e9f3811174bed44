/*
 * Holds the per-room switches and state of an RTC session plus the helper steps run around
 * joining, publishing and logging. applyDeviceQuirks and updateSignalUrl adjust fields in place,
 * while parseRemoteMediaInfo and the permission and reconnect checks fill or read an
 * RtcParameterSettings passed in. Each publish result is kept in an int slot, and a first failure
 * schedules a delayed runnable on the main-looper handler that raises an error only if the failure
 * still stands five seconds later. Login and role-switch checks read a KeyUtils.RtcConfig and
 * report through eventHandler, which many paths call without a null check. Log capture starts in
 * enableLog and ends in stopLogSink, which can upload the captured logs.
 */
package com.baidu.rtc.model.has;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.rtc.IRtcEventHandler;
import com.baidu.rtc.RtcParameterSettings;
import com.baidu.rtc.base.log.Logger;
import com.baidu.rtc.base.util.ContextHolder;
import com.baidu.rtc.base.util.PermissionUtils;
import com.baidu.rtc.downloader.RTCLoadManager;
import com.baidu.rtc.downloader.SoPathResolver;
import com.baidu.rtc.logreport.LogReporter;
import com.baidu.rtc.logreport.ReportEvent;
import com.baidu.rtc.model.Constants;
import com.baidu.rtc.ndk.NdkLoader;
import com.baidu.rtc.ndk.NdkPhoenix;
import com.quavito.CallSessionFileRotatingLogSink;
import com.quavito.Loggable;
import com.quavito.Logging;

import java.io.File;
import java.math.BigInteger;

public class RtcRoomImp {

    /**
     * Static, so one value is shared by every instance; enableLog sets it to the storage directory
     * and the upload thread in stopLogSink reads it.
     */
    private static String logDir;
    public static final String QUIC_SIGNAL_URL = "quic://rtc-ss-udp.exp.bcelive.com:8201";
    public static final String UDP_SIGNAL_URL = "udp://rtc-ss-udp.exp.bcelive.com:8202";
    public static final String JANUS_WSS_URL_BACKUP = "wss://rtc2.exp.bcelive.com/janus";
    public static final String JANUS_WSS_URL = "wss://rtc.exp.bcelive.com/janus";
    public IRtcEventHandler eventHandler;

    public boolean enableAudioSend;

    public boolean enableStatsReport = false;

    public boolean isReconnecting;

    /**
     * Recomputed by updateSignalUrl from signalUrl only while autoDetectOfficialServer is true;
     * otherwise it keeps whatever was last assigned.
     */
    public boolean isOfficialServer = true;
    public int maxBitrate = 100;
    public boolean enableVideoSend;
    public boolean autoDetectOfficialServer = true;
    public String remoteMediaInfo = "";
    public Loggable loggable;
    public boolean hwCodecBlacklisted = false;
    public boolean forceSoftwareCodec = false;
    public boolean useSoftwareEncoder = false;
    public boolean enableHwDecode = true;
    public Logging.Severity logSeverity;
    public boolean useHardwareEncoder = true;
    public boolean isSubscribing;
    public boolean enableTextureEncode = true;

    public boolean enableMirror = false;

    public CallSessionFileRotatingLogSink logSink;
    public boolean enableFec = false;
    public boolean enableAudioProcessing = true;
    public int reconnectCount;

    public  boolean enableExternalRender = false;

    public  boolean externalAudioCapture = false;
    public boolean externalVideoCapture = false; // 外部视频采集开关，为true时，视频不使用sdk自带的camera

    public String roleStatus = "online";
    public String presenceStatus = "online";

    public boolean enableRecord = false;
    public Constants.RoomMode roomMode = Constants.RoomMode.BDRTC_ROOM_NORMAL; // 是否大房间,默认普通房间模式
    /**
     * checkLoginSuccess clears this only once a login passes its switch and anchor skip checks.
     */
    public boolean loginPending = false;

    public boolean muteAudio = false;
    public boolean muteVideo = false;
    public boolean enableScreenShare = false;
    public boolean isPublishing;
    public boolean reportEnterSuccess = true;
    public boolean enableLogReport = true;

    /**
     * updateSignalUrl replaces this with the QUIC or UDP constant when the channel mode needs a
     * different scheme; an empty value is never replaced.
     */
    public String signalUrl = JANUS_WSS_URL_BACKUP;

    /**
     * The Boolean fields are boxed and stay null if null is passed in; state starts at -1 because
     * the constructor does not set it.
     */
    public static class UserInfo {
        public Boolean isPublisher;
        public Boolean isAnchor;
        public String displayName;
        public long streamId;
        public BigInteger userId;// uid
        public int state = -1;

        public UserInfo(BigInteger userId, long streamId, Boolean isAnchor, Boolean isPublisher, String displayName) {
            this.userId = userId;
            this.streamId = streamId;
            this.isPublisher = isPublisher;
            this.isAnchor = isAnchor;
            this.displayName = displayName;
        }

    }

    /**
     * Two checks match a substring of the model name case-sensitively and one matches the trimmed,
     * lower-cased manufacturer; each sets the same four encoder switches, so matching more than
     * one changes nothing further. A device that matches none keeps its current values.
     */
    public void applyDeviceQuirks() {
        if ((Build.MODEL).contains("Redmi 6 Pro")) {
            this.useSoftwareEncoder = true;
            this.forceSoftwareCodec = true;
            this.enableTextureEncode = false;
            this.useHardwareEncoder = false;
        }

        if (Build.MANUFACTURER.trim().toLowerCase().contains("samsung")) {
            this.useSoftwareEncoder = true;
            this.forceSoftwareCodec = true;
            this.enableTextureEncode = false;
            this.useHardwareEncoder = false;
        }

        if ((Build.MODEL).contains("ONEPLUS A6010")) {
            this.useSoftwareEncoder = true;
            this.forceSoftwareCodec = true;
            this.enableTextureEncode = false;
            this.useHardwareEncoder = false;
        }
    }

    /**
     * At most one scheme branch applies, since the mode equals one value. Example: the default
     * secure-websocket address under UDP mode becomes UDP_SIGNAL_URL, while under TCP mode it is
     * left as is. signalUrl must be non-null when autoDetectOfficialServer is true, because the
     * domain test calls contains on it.
     */
    public void updateSignalUrl(RtcParameterSettings cfg) {
        if (cfg.signalChannelMode == RtcParameterSettings.RtcSignalChannelMode.RTC_SIGNAL_CHANNEL_MODE_QUIC) {
            if (!TextUtils.isEmpty(this.signalUrl) && !this.signalUrl.startsWith("quic://")) {
                signalUrl = QUIC_SIGNAL_URL;
            }
        }

        if (cfg.signalChannelMode == RtcParameterSettings.RtcSignalChannelMode.RTC_SIGNAL_CHANNEL_MODE_UDP) {
            if (!TextUtils.isEmpty(this.signalUrl) && !this.signalUrl.startsWith("udp://")) {
                signalUrl = UDP_SIGNAL_URL;
            }
        }

        if (this.autoDetectOfficialServer) {
            // True only when the URL contains the service domain named on this line, whatever
            // scheme it carries.
            this.isOfficialServer = this.signalUrl.contains("bcelive.com");
        }
    }

    /**
     * Case-insensitive match that returns the lower-case form, so "OPUS" gives "opus"; null, empty
     * or unknown names all give "", which parseRemoteMediaInfo treats as no audio.
     */
    public static String normalizeAudioCodec(String in) {

        if (TextUtils.isEmpty(in))
        {
            return "";
        }

        if (in.compareToIgnoreCase("opus") == 0)
        {
            return "opus";
        }

        if (in.compareToIgnoreCase("pcma") == 0)
        {
            return "pcma";
        }
        if (in.compareToIgnoreCase("pcmu") == 0)
        {
            return "pcmu";
        }

        if (in.compareToIgnoreCase("amr-wb") == 0)
        {
            return "amr-wb";
        }

        return "";
    }

    /**
     * Same scheme as normalizeAudioCodec: "H265" gives "h265", and null, empty or unknown names
     * give "".
     */
    public static String normalizeVideoCodec(String in) {

        if (TextUtils.isEmpty(in))
        {
            return "";
        }

        if (in.compareToIgnoreCase("h264") == 0)
        {
            return "h264";
        } else if (in.compareToIgnoreCase("h263") == 0)
        {
            return "h263";
        } else if (in.compareToIgnoreCase("jpeg") == 0)
        {
            return "jpeg";
        } else if (in.compareToIgnoreCase("h265") == 0)
        {
            return "h265";
        }

        return "";
    }

    /**
     * Parses an ampersand-joined list of key=value pairs into cfg: vc and ac set the codecs and
     * mark video or audio present, and vp sets width and height. Example:
     * "vc=H264&ac=OPUS&vp=640x480" gives VideoCodec h264, AudioCodec opus, 640 by 480, and both
     * flags true. Keys are matched without regard to case, and unknown keys are ignored.
     */
    public void parseRemoteMediaInfo(String val, RtcParameterSettings cfg) {
        boolean hasVideo = false;
        boolean hasAudio = false;
        String videoCodec = "";
        String audioCodec = "";
        // Kept as given even when parsing stops early below.
        remoteMediaInfo = val;
        if(TextUtils.isEmpty(remoteMediaInfo)) {
            return;
        }
        String[] lines = remoteMediaInfo.split("&");
        // A single pair such as "vc=h264" has no ampersand and returns here, leaving every cfg
        // field, including HasVideo and HasAudio, unchanged.
        if(lines.length <= 1) {
            Log.d("brtc_util", "onRemoteMediaInfo invalid:" + remoteMediaInfo);
            return;
        }
        for (String line : lines) {
            Log.d("brtc_util", "onRemoteMediaInfo line:" + line);
            if(TextUtils.isEmpty(line)) {
                continue;
            }
            // Only the first two parts are used, so "vc=h264=x" still reads h264, while "vc=" or
            // "vc" is skipped.
            String[] kvPair = line.split("=");
            if(kvPair.length <= 1) {
                continue;
            }
            String k = kvPair[0];
            String v = kvPair[1];
            if(TextUtils.isEmpty(k) || TextUtils.isEmpty(v)) {
                continue;
            }
            if(k.compareToIgnoreCase("vc") == 0) {
                videoCodec = normalizeVideoCodec(v);
                // An unrecognised codec leaves cfg.VideoCodec at its old value and does not mark
                // video present.
                if(!TextUtils.isEmpty(videoCodec)) {
                    cfg.VideoCodec = videoCodec;
                    hasVideo = true;
                }
            } else if(k.compareToIgnoreCase("ac") == 0) {
                audioCodec = normalizeAudioCodec(v);
                if(!TextUtils.isEmpty(audioCodec)) {
                    cfg.AudioCodec = audioCodec;
                    hasAudio = true;
                }
            } else if(k.compareToIgnoreCase("vp") == 0) {
                // "1280x720" splits into 1280 and 720, while "640x" yields a single part because
                // split drops trailing empties, and is skipped.
                String[] pair = v.split("x");

                if (pair.length > 1) {
                    try {
                        cfg.VideoWidth = Integer.parseInt(pair[0]);
                        cfg.VideoHeight = Integer.parseInt(pair[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        }

        // Reached only after a full parse, so a list without a usable vc or ac now clears a flag
        // that may have been true before.
        cfg.HasVideo = hasVideo;
        cfg.HasAudio = hasAudio;
        Log.d("brtc_util", "watch videoCodec:" + cfg.VideoCodec + ",audioCodec:" + cfg.AudioCodec
                + ",width:" +cfg.VideoWidth + "x" + cfg.VideoHeight + ",hasVideo:" + cfg.HasVideo + ",hasAudio:" + cfg.HasAudio);
    }

    /**
     * -1 means no result yet, 1 success and 2 failure; the fail runnables act only on 2.
     */
    public int audioPublishResult = -1;
    public int videoPublishResult = -1;
    /**
     * getMainLooper makes this handler post to the main thread whichever thread builds the object.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Despite the name, this tracks its result in audioPublishResult and arms audioFailRunnable.
     * On a first failure it waits 5000 ms and escalates to an error only if the stored result by
     * then is 2. A failure after an earlier result reports state 3 at once instead. eventHandler
     * must be non-null here.
     */
    public void publishVideoState(boolean code) {
        // Example: a first call with false finds -1 here, arms the 5000 ms check and warns 601; a
        // call with true inside those five seconds stores 1, so the check later finds 1 and stays
        // silent.
        if(audioPublishResult < 0) {
            if(code) {
                eventHandler.onSendMediaState(1, 1);
            } else {
                // Cancelling before posting keeps at most one check pending on the handler.
                mainHandler.removeCallbacks(audioFailRunnable);
                mainHandler.postDelayed(audioFailRunnable, 5000);
                eventHandler.onWarning(601, "WARNING_PUBLISH_VIDEO_FAILED", new Bundle());
            }
        } else {
            if(code) {
                eventHandler.onSendMediaState(1, 1);
            } else {
                eventHandler.onSendMediaState(1, 3);
                eventHandler.onWarning(601, "WARNING_PUBLISH_VIDEO_FAILED 2", new Bundle());
            }

        }
        // Stored after the events, so a pending check judges by the newest outcome rather than the
        // one that armed it.
        audioPublishResult = code ? 1 : 2;
    }

    /**
     * Posted on the main looper; it acts only when the last stored result is 2 and the handler
     * still exists.
     */
    private Runnable audioFailRunnable = new Runnable() {
        @Override
        public void run() {
            if(eventHandler != null && audioPublishResult == 2) {
                eventHandler.onSendMediaState(1, 2);

                eventHandler.onError(511, "ERR_PUBLISH_AUDIO_FAILED", new Bundle());
            }

        }
    };

    /**
     * Counterpart armed by publishAudioState; reports media kind 2 with state 2 and error 510 only
     * if videoPublishResult is still 2 when it runs.
     */
    private Runnable videoFailRunnable = new Runnable() {
        @Override
        public void run() {
            if(eventHandler != null && videoPublishResult == 2) {
                eventHandler.onSendMediaState(2, 2);
                eventHandler.onError(510, "ERR_PUBLISH_VIDEO_FAILED", new Bundle());
            }

        }
    };


    /**
     * Same pattern as publishVideoState on the other slot: it tracks videoPublishResult, arms
     * videoFailRunnable, and reports media kind 2 with warning 602; eventHandler must be non-null.
     */
    public void publishAudioState(boolean code) {
        if(videoPublishResult < 0) {
            if(code) {
                eventHandler.onSendMediaState(2, 1);
            } else {
                mainHandler.removeCallbacks(videoFailRunnable);
                mainHandler.postDelayed(videoFailRunnable, 5000);
                eventHandler.onWarning(602, "WARNING_PUBLISH_AUDIO_FAILED", new Bundle());
            }
        } else {
            if(code) {
                eventHandler.onSendMediaState(2, 1);
            } else {
                eventHandler.onSendMediaState(2, 3);
                eventHandler.onWarning(602, "WARNING_PUBLISH_AUDIO_FAILED 2", new Bundle());
            }

        }
        videoPublishResult = code ? 1 : 2;
    }

    /**
     * Uses the app's external files directory when storage is mounted and that directory exists,
     * and the internal files directory otherwise.
     */
    public static String getStorageDir(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File extFilesDir = context.getExternalFilesDir(null);
            if (extFilesDir != null) {
                return extFilesDir.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Does nothing unless Logger reports logging enabled. The sink writes under a brtclog folder,
     * while logDir records the parent directory for the later upload.
     */
    public void enableLog(Context context) {
        if (Logger.isLogEnabled()) {
            String logPath = getStorageDir(context);
            String saveFile = logPath + "/brtclog";
            File saveFileDir = new File(logPath,"brtclog");

            if(!saveFileDir.exists()) {
                saveFileDir.mkdirs();
            }

            Logging.d("brtc_BaiduRtcRoomImp", "enable log:"+saveFile);

            logDir = logPath;
            // 4 * 1024 * 1024 is 4194304, passed as the size limit of the rotating sink.
            logSink = new CallSessionFileRotatingLogSink(saveFile, 4 * 1024 * 1024,
                    Logging.Severity.LS_INFO);

        }
    }

    /**
     * Acts only if enableLog created a sink: it calls wa on it and drops the reference, so a
     * second call does nothing. The upload runs only when uploadSinkLog is set.
     */
    public void stopLogSink(final KeyUtils.RtcConfig cfg, RtcParameterSettings setting) {
        if (this.logSink != null) {
            this.logSink.wa();
            this.logSink = null;

            if(!setting.uploadSinkLog) {
                return;
            }
            // Run on a new thread so the caller does not wait; cfg is captured, and ssrc is sent
            // as a decimal string together with the static logDir.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NdkPhoenix.postNativeLogging(cfg.token, cfg.roomName,
                            String.valueOf(cfg.ssrc), logDir);
                }
            }).start();
        }
    }


    /**
     * Camera is checked before microphone, so a missing camera permission reports 512 and returns
     * without checking audio. A check is skipped when that media is captured externally or is not
     * present in baseSettings.
     */
    public boolean checkPermissions(RtcParameterSettings baseSettings) {
        if(!this.externalVideoCapture && baseSettings.HasVideo && !PermissionUtils.hasCameraPermission(ContextHolder.getInstance().getContext())) {
            Logging.e("brtc_BaiduRtcRoomImp", "checkCameraPermission is false!");
            eventHandler.onError(512, "checkCameraPermission fail", new Bundle());
            return false;
        }
        if(!this.externalAudioCapture&& baseSettings.HasAudio && !PermissionUtils.hasAudioPermission(ContextHolder.getInstance().getContext())) {
            Logging.e("brtc_BaiduRtcRoomImp", "checkAudioPermission is false!");
            eventHandler.onError(513, "checkAudioPermission fail", new Bundle());
            return false;
        }
        return true;
    }

    public boolean isBigRoom() {
        return roomMode == Constants.RoomMode.BDRTC_ROOM_BIG_ROOM;
    }

    /**
     * System apps may always reconnect; any other app may only when every media kind present is
     * captured externally. Example: an ordinary app with HasVideo true and externalVideoCapture
     * false gets false.
     */
    public boolean checkEnableReconnect(Context context, RtcParameterSettings baseSettings) {
        // Either flag counts, so an updated system app passes as a system one does.
        if((context.getApplicationInfo().flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0) {
            Logging.d("brtc_BaiduRtcRoomImp", "systemApp permission");
            return true;
        }
        if(baseSettings.HasVideo && !this.externalVideoCapture) {
            Logging.d("brtc_BaiduRtcRoomImp", "hasVideo but not ExternalCapture");
            return false;
        }

        if(baseSettings.HasAudio && !this.externalAudioCapture) {
            Logging.d("brtc_BaiduRtcRoomImp", "hasAudio but not ExternalCapture");
            return false;
        }
        Logging.d("brtc_BaiduRtcRoomImp", "checkEnableReconnect, HasVideo:" + baseSettings.HasVideo + ", HasAudio:" + baseSettings.HasAudio);
        return true;
    }

    /**
     * The order of checks matters: a missing handler stops everything, a pending role switch ends
     * in onSwitchRole instead of a login, and an anchor-level config ignores the subscriber side.
     * Only then does it clear loginPending, send reports, and move the state to STATE_PUBLISHING.
     */
    public void checkLoginSuccess(final KeyUtils.RtcConfig cfg, final LoginReporter endInfo, boolean pub) {
        if (eventHandler == null) {
            Logging.w("brtc_BaiduRtcRoomImp", "checkIfLoginSuccess listener = null!");
            return;
        }

        if (cfg.enableDebug) {
            cfg.enableDebug = false;
            Logging.d("brtc_BaiduRtcRoomImp", "checkIfLoginSuccess switchRoleIng end!");
            // Posted through runOnMainThread, so the callback runs on the main thread even when
            // this is called from another thread.
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    eventHandler.onSwitchRole(0, "");
                }
            });
            return;
        }

        // With logLevel 1, only the publisher login (pub true) completes the sequence below.
        if (cfg.logLevel == 1 && !pub) {
            Logging.d("brtc_BaiduRtcRoomImp", "checkIfLoginSuccess Anchor skip listener");
            return;
        }

        loginPending = false;

        if (reportEnterSuccess) {
            endInfo.reportLoginEvent("ENTER_SUCCESS", cfg, this);
        }

        endInfo.reportLoginSuccess(cfg.timeoutMs, cfg.ssrc, eventHandler);
        // STATE_PUBLISHING with 0 is reported for both publisher and subscriber logins.
        eventHandler.onConnectionStateChanged(KeyUtils.ConnectionState.STATE_PUBLISHING, 0);


        if (pub) {
            LogReporter.report(ReportEvent.RTC_CALLBACK_LOGIN_OK, new Object[]{"onPublisherJoined", cfg.timeoutMs, endInfo.publisherJoinInfo});
        } else {
            LogReporter.report(ReportEvent.RTC_CALLBACK_LOGIN_OK, new Object[]{"onSubscriberJoined", cfg.timeoutMs, endInfo.subscriberJoinInfo});
        }

        // Recorded last, after every report above has been sent.
        endInfo.offerTime = System.currentTimeMillis();
    }

    /**
     * Returns true only if all four checks pass; the first one that fails reports code 504 through
     * onSwitchRole and returns false. Example: logLevel 1 with type 1 fails the first check
     * whatever the other fields hold.
     */
    public boolean checkSwitchRole(KeyUtils.RtcConfig cfg, int type) {
        if (cfg.logLevel == type) {
            // logLevel和roleType对应
            Logging.d("brtc_BaiduRtcRoomImp", "switchRole skip, currentType:" + cfg.logLevel);
            eventHandler.onSwitchRole(504, "current roleType equal input roleType");
            return false;
        } else if (cfg.enableDebug) {
            // 正在切换中
            Logging.d("brtc_BaiduRtcRoomImp", "switchRole skip, current is switch-ing:" + cfg.logLevel);
            eventHandler.onSwitchRole(504, "current is switch-ing: + " + cfg.logLevel);
            return false;
        } else if (!cfg.enablePruneSignal) {
            Logging.d("brtc_BaiduRtcRoomImp", "switchRole only support enablePruneSignal = true");
            eventHandler.onSwitchRole(504, "cfg.enablePruneSignal = false");
            return false;
        } else if (cfg.signalChannelMode == RtcParameterSettings.RtcSignalChannelMode.RTC_SIGNAL_CHANNEL_MODE_UDP) {
            Logging.d("brtc_BaiduRtcRoomImp", "switchRole only support cfg.signalChannelMode != RTC_SIGNAL_CHANNEL_MODE_UDP");
            eventHandler.onSwitchRole(504, "cfg.signalChannelMode = RtcParameterSettings.RtcSignalChannelMode.RTC_SIGNAL_CHANNEL_MODE_UDP");
            return false;
        }
        return true;
    }

    /**
     * Returns true only when a library download was started, with loadListener handed to
     * loadLibraries. It returns false when later loading is off, or when the download had already
     * completed and the libraries were loaded from disk at once.
     */
    public boolean checkAsyncDownload(final Constants.BaiduRtcRoomConfig config, RTCLoadManager.LoadListener loadListener) {

        if (!config.isEnableSoLaterLoad) {
            return false;
        }

        if(RTCLoadManager.getInstance(config.context).isLoadCompleted()) {
            NdkLoader.load(SoPathResolver.getLibraryDir(config.context));
            Log.i("brtc_BaiduRtcRoomImp", "checkAsyncDownload, load complete state1:" + NdkLoader.isLoaded());
            return false;
        }

        SoPathResolver.setCpuType(config.cpuType);
        // Stores the URL the resolver already returns, then reads it back for the log and the
        // loader.
        SoPathResolver.setDownloadUrl(SoPathResolver.getDownloadUrl());
        String loadUrl = SoPathResolver.getDownloadUrl();
        Log.i("brtc_BaiduRtcRoomImp", "loadUrl:" + loadUrl);
        RTCLoadManager.getInstance(config.context).loadLibraries(loadUrl, config.cpuType, loadListener);

        return true;
    }

    /**
     * Runs inline when already on the handler's looper, or when the handler is null, and otherwise
     * posts to the main thread, so the runnable may run before or after this method returns.
     */
    public void runOnMainThread(Runnable run) {
        if(mainHandler != null) {
            if (mainHandler.getLooper() == Looper.myLooper()) {
                run.run();
            } else {
                mainHandler.post(run);
            }
        }  else {
            run.run();
        }
    }

}
