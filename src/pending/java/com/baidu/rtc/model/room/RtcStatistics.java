/*
 * Holds per-session timing marks, room ids and report flags for an RTC room, and turns them into
 * output: JSON records sent through RtcLogReport, statistics and error callbacks on
 * IRtcEventHandler, and alerts through LogReporter. resetTimers sets startTimeMs when a session
 * starts, other code fills the milestone fields, and reportRenderSteps reports each milestone as
 * an offset from startTimeMs. setRoomIds and setLastId must run before reports that filter or tag
 * by those ids, and reportRoomEvent drops events while roomIdLong is 0. Static helpers validate
 * join parameters, build error bundles, collect remote audio levels and map scores to quality
 * codes.
 */
package com.baidu.rtc.model.room;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.rtc.IRtcEventHandler;
import com.baidu.rtc.RtcParameterSettings;
import com.baidu.rtc.base.util.ContextHolder;
import com.baidu.rtc.base.util.UrlEncoder;
import com.baidu.rtc.config.Constraints;
import com.baidu.rtc.logreport.HUDStatistics;
import com.baidu.rtc.logreport.LogReporter;
import com.baidu.rtc.logreport.ReportSink;
import com.baidu.rtc.logreport.ReportTracker;
import com.baidu.rtc.logreport.RtcLogReport;
import com.baidu.rtc.model.Constants;
import com.baidu.rtc.model.RateLimiters;
import com.baidu.rtc.ndk.NdkQTransport;
import com.quavito.Logging;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RtcStatistics {

    public static final int DEFAULT_TIMEOUT_MS = 5 * 1000;
    public static final int LONG_TIMEOUT_MS = 60 * 1000;
    public static final int SHORT_TIMEOUT_MS = 2 * 1000;


    public static final int STATUS_OK = 0;
    public static final int STATUS_ERROR = -1;
    public static final int STATE_JOINING = 1;
    public static final int STATE_JOINED = 2;

    /**
     * The who, retry and connect timeouts all equal DEFAULT_TIMEOUT_MS, which is 5000 ms.
     */
    public static final int WHO_TIMEOUT_MS = DEFAULT_TIMEOUT_MS;
    public static final int RETRY_TIMEOUT_MS = DEFAULT_TIMEOUT_MS;
    public static final int CONNECT_TIMEOUT_MS = DEFAULT_TIMEOUT_MS;
    public static final int DEFAULT_COUNT = 50;

    public int errorCount = 0;
    public long startTimeMs = 0L;
    public long firstSignalTime = 0L;
    public long answerTime = 0L;
    public long offerTime = 0L;
    public long connectedTime = 0L;
    public long iceTime = 0L;
    public long wsOpenTime = 0L;
    public long subscribeTime = 0L;
    public long setRemoteTime = 0L;
    public long setLocalTime = 0L;
    public long loginSuccessTime = 0L;
    public long resetTime = 0L;

    public ReportSink reportSink;
    /**
     * reportEngineStatistics skips the entry with this id; the id is also sent to ReportTracker
     * and attached to first-frame alerts.
     */
    public BigInteger lastId = BigInteger.ZERO;
    /**
     * The statistics entry with this id is reported as the local one; setRoomIds also sends it to
     * ReportTracker and LogReporter.
     */
    public BigInteger primaryRoomId = BigInteger.ZERO;
    /**
     * Decides whether log records carry a roomId field; reportRoomEvent sends nothing while it is
     * 0.
     */
    public long roomIdLong = 0L;

    public boolean audioEnabled = true;

    public int pendingCode = STATUS_ERROR;
    public boolean fastStart;
    public boolean enabledFlag = true;
    public boolean pendingFlag = false;
    public boolean reportDisabled = false;
    public RateLimiters.RateLimiter sendEvent = new RateLimiters.RateLimiter(30, 10);
    public RateLimiters.RateLimiter statsLimiter = new RateLimiters.RateLimiter(30, 10);
    public int pendingCount = 0;
    public int myValue = 0;
    public int envType = 0;

    /**
     * Sends a record of the form {env, appId, roomId, timestamp, userId, message:{sli:{feedId:0,
     * loginEvent:{type}}}, version:"v1"}, passing 3 as report's second argument. A JSONException
     * in either stage is only logged, and the partly built object is still sent.
     */
    public void reportLoginEvent(String type, RoomConfig.JoinParams joinParam, RtcEnvironment environment) {
        if (reportDisabled) return;

        JSONObject loginEventMessage = new JSONObject();
        JSONObject loginEventSli = new JSONObject();
        JSONObject loginEvent = new JSONObject();
        try {
            loginEventSli.put("feedId", 0);
            loginEvent.put("type", type);
            loginEventSli.put("loginEvent", loginEvent);
            loginEventMessage.put("sli", loginEventSli);
        } catch (JSONException e) {
            Logging.e("brtc_Statistics", "Caught error on reportDeviceInfo: " + e);
        }

        JSONObject reportJson = new JSONObject();
        try {
            reportJson.put("env", environment.presenceStatus);
            reportJson.put("appId", joinParam.appId);
            // Only positive ids are included here, while reportDeviceInfo and reportFirstFrame
            // include any non-zero id, negatives too.
            if (roomIdLong > 0) {
                reportJson.put("roomId", roomIdLong);
            }
            reportJson.put("timestamp", System.currentTimeMillis());
            reportJson.put("userId", joinParam.userId);
            reportJson.put("message", loginEventMessage);
            reportJson.put("version", "v1");
        } catch (JSONException e) {
            Logging.e("brtc_Statistics", "Caught error on reportDeviceInfo: " + e);
        }
        RtcLogReport.getInstance().report(reportJson.toString(), 3);
    }

    /**
     * Ids are compared by longValue. The lastId entry is skipped, the primaryRoomId entry gets its
     * own callback flagged true, and every other entry goes into one list sent with false. That
     * second callback fires even when the list is empty. For example, entries {primary, A, B} give
     * one call true [primary] and one call false [A, B].
     */
    public void reportEngineStatistics(ConcurrentHashMap<BigInteger, HUDStatistics> tracks, IRtcEventHandler rtcEventHandler) {
        ArrayList<HUDStatistics> remoteTracks = new ArrayList<>();
        for (Map.Entry<BigInteger, HUDStatistics> track : tracks.entrySet()) {
            if (!tracks.containsKey(track.getKey())) {
                continue;
            }
            if (track.getKey().longValue() == lastId.longValue()) {
                continue;
            }
            if (track.getKey().longValue() == primaryRoomId.longValue()) {
                rtcEventHandler.onEngineStatisticsInfo(true, Arrays.asList(track.getValue()));
            } else {
                remoteTracks.add(track.getValue());
            }
        }
        rtcEventHandler.onEngineStatisticsInfo(false, remoteTracks);
    }

    /**
     * Each milestone is written as milliseconds since startTimeMs; for example, startTimeMs 1000
     * and wsOpenTime 1250 give 250. The final step uses the current time, and all steps are sent
     * in one local callback. A null s does nothing.
     */
    public void reportRenderSteps(HUDStatistics s, IRtcEventHandler rtcEventHandler) {
        if (s != null) {
            s.setDeltaStateMs(HUDStatistics.RtcRenderStep.RTC_RENDER_STEP_SDK.ordinal(), 0, firstSignalTime - startTimeMs);
            s.setDeltaStateMs(HUDStatistics.RtcRenderStep.RTC_RENDER_STEP_SETUPD.ordinal(), 0, answerTime - startTimeMs);
            s.setDeltaStateMs(HUDStatistics.RtcRenderStep.RTC_RENDER_STEP_WEBSOCKET_OPENED.ordinal(), 0, wsOpenTime - startTimeMs);
            s.setDeltaStateMs(HUDStatistics.RtcRenderStep.RTC_RENDER_STEP_USER_JOINED.ordinal(), 0, connectedTime - startTimeMs);
            s.setDeltaStateMs(HUDStatistics.RtcRenderStep.RTC_RENDER_STEP_SUBSCRIBE.ordinal(), 0, subscribeTime - startTimeMs);
            s.setDeltaStateMs(HUDStatistics.RtcRenderStep.RTC_RENDER_STEP_SET_REMOTE_DESCRIPTION.ordinal(), 0, setRemoteTime - startTimeMs);
            s.setDeltaStateMs(HUDStatistics.RtcRenderStep.RTC_RENDER_STEP_SET_LOCAL_DESCRIPTION.ordinal(), 0, setLocalTime - startTimeMs);
            s.setDeltaStateMs(HUDStatistics.RtcRenderStep.RTC_RENDER_STEP_RWEBRTCUP.ordinal(), 0, System.currentTimeMillis() - startTimeMs);
            rtcEventHandler.onEngineStatisticsInfo(true, Arrays.asList(s));
        }
    }


    /**
     * Only level 500 gets canned text for codes 400, 401 and 403 and an error bundle; the bundle
     * keeps the original msg, not the replaced text. Every other level passes msg with a null
     * bundle.
     */
    public void reportErrorCode(int level, int code, String msg, IRtcEventHandler rtcEventHandler) {
        String errMsg;
        if (level == 500) {
            if (code == 400) {
                errMsg = "invalid params!";
            } else if (code == 401) {
                errMsg = "invalid token!";
            } else if (code == 403) {
                errMsg = "APP maybe no money!";
            } else {
                errMsg = msg;
            }
            rtcEventHandler.onError(level, errMsg, buildErrorBundle(code, msg));
        } else {
            rtcEventHandler.onError(level, msg, null);
        }

    }



    /**
     * roomId is stored separately from the primary id and is what decides whether records carry a
     * roomId field.
     */
    public void setRoomIds(BigInteger primaryRoomId, long roomId) {
        this.primaryRoomId = primaryRoomId;
        this.roomIdLong = roomId;
        ReportTracker.setPrimaryId(primaryRoomId.longValue());
        // 同时设置LogReport上报
        LogReporter.getInstance().setPrimaryId(primaryRoomId.longValue());
    }

    public void setLastId(BigInteger lastId) {
        this.lastId = lastId;
        ReportTracker.setLastId(lastId.longValue());
    }

    /**
     * Returns early when joinParam or local is null or reporting is disabled. The timestamp is
     * startTimeMs rather than the current time, so the record is dated to the session start. It is
     * sent with 0 as report's second argument, and the client and server IPs are added only when
     * non-empty.
     */
    public void reportDeviceInfo(RoomConfig.JoinParams joinParam, HUDStatistics local, RtcEnvironment environment) {
        if (joinParam == null || local == null) {
            return;
        }
        if (reportDisabled) return;

        JSONObject deviceInfoMessage = new JSONObject();
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("sdkVersion", Constraints.sdkVersion());
            deviceInfo.put("networkType", RtcLogReport.getNetworkType(ContextHolder.getInstance().getContext()));
            deviceInfo.put("device", RtcLogReport.getDeviceModel());
            deviceInfo.put("soc", UrlEncoder.getSoc());
            deviceInfo.put("osVer", Build.VERSION.RELEASE);
            if (local != null && !TextUtils.isEmpty(local.mClientIp))
                deviceInfo.put("clientIp", local.mClientIp);
            if (local != null && !TextUtils.isEmpty(local.mRemoteIp))
                deviceInfo.put("serverIp", local.mRemoteIp);


            deviceInfoMessage.put("deviceInfo", deviceInfo);
        } catch (JSONException e) {
            Logging.e("brtc_Statistics", "Caught error on reportDeviceInfo: " + e);
        }

        JSONObject reportJson = new JSONObject();
        try {
            reportJson.put("env", environment.presenceStatus);
            reportJson.put("appId", joinParam.appId);
            if (roomIdLong != 0L) {
                reportJson.put("roomId", roomIdLong);
            }
            reportJson.put("timestamp", startTimeMs);
            reportJson.put("userId", joinParam.userId);
            reportJson.put("message", deviceInfoMessage);
        } catch (JSONException e) {
            Logging.e("brtc_Statistics", "Caught error on reportDeviceInfo: " + e);
        }
        RtcLogReport.getInstance().report(reportJson.toString(), 0);
    }


    /**
     * Sent with 3 as report's second argument. Because reportDisabled returns first, it also
     * suppresses the alert. The alert fires only when firstFrameAlert is set and duration is over
     * 3000, so 3001 alerts and 3000 does not; it carries lastId and the feedId as a BigInteger.
     */
    public void reportFirstFrame(long feedId, long duration, RoomConfig.JoinParams joinParam, RtcEnvironment environment) {
        if (reportDisabled) return;

        JSONObject ffDelayMessage = new JSONObject();
        JSONObject ffDelaySli = new JSONObject();
        JSONObject ffDelayInfo = new JSONObject();
        try {
            ffDelaySli.put("feedId", feedId);
            ffDelayInfo.put("duration", duration);
            ffDelaySli.put("ffDelay", ffDelayInfo);
            ffDelayMessage.put("sli", ffDelaySli);
        } catch (JSONException e) {
            Logging.e("brtc_Statistics", "Caught error on reportDeviceInfo: " + e);
        }

        JSONObject reportJson = new JSONObject();
        try {
            reportJson.put("env", environment.presenceStatus);
            reportJson.put("appId", joinParam.appId);
            if (roomIdLong != 0L) {
                reportJson.put("roomId", roomIdLong);
            }
            reportJson.put("timestamp", System.currentTimeMillis());
            reportJson.put("userId", joinParam.userId);
            reportJson.put("message", ffDelayMessage);
        } catch (JSONException e) {
            Logging.e("brtc_Statistics", "Caught error on reportDeviceInfo: " + e);
        }
        RtcLogReport.getInstance().report(reportJson.toString(), 3);

        if (environment.firstFrameAlert && duration > 3000) {
            LogReporter.getInstance().reportAlert(LogReporter.AlertType
                    .BAD_FIRST_FRAME_TIME, duration, lastId, BigInteger.valueOf(feedId));
        }
    }

    /**
     * Sends only when roomEventsEnabled or roomEventsDebug is set, reporting is not disabled and
     * roomIdLong is non-zero. An event dropped for a zero room id is logged. The record always
     * includes roomId and is sent with 1 as report's second argument.
     */
    public void reportRoomEvent(String eventDes, RoomConfig.JoinParams joinParam, RtcEnvironment environment) {
        if (!environment.roomEventsEnabled && !environment.roomEventsDebug) {
            return;
        }
        if (reportDisabled) return;

        if (roomIdLong == 0) {
            Logging.d("brtc_Statistics", "reportRoomEventInfo drop, event:" + eventDes);
            return;
        }

        JSONObject roomEventMessage = new JSONObject();
        JSONObject roomEventInfo = new JSONObject();
        try {
            roomEventInfo.put("userName", joinParam.userName);
            roomEventInfo.put("eventDescription", eventDes);
            roomEventMessage.put("roomEvent", roomEventInfo);
        } catch (JSONException e) {
            Logging.e("brtc_Statistics", "Caught error on reportRoomEventInfo: " + e);
        }
        JSONObject reportJson = new JSONObject();
        try {
            reportJson.put("env", environment.presenceStatus);
            reportJson.put("appId", joinParam.appId);
            reportJson.put("roomId", roomIdLong);
            reportJson.put("timestamp", System.currentTimeMillis());
            reportJson.put("userId", joinParam.userId);
            reportJson.put("message", roomEventMessage);
        } catch (JSONException e) {
            Logging.e("brtc_Statistics", "Caught error on reportRoomEventInfo: " + e);
        }
        RtcLogReport.getInstance().report(reportJson.toString(), 1);
    }


    /**
     * startTimeMs and resetTime get the same instant. Every milestone is set back to 0, so until a
     * milestone is recorded again reportRenderSteps reports it as the negative value -startTimeMs.
     */
    public void resetTimers() {
        startTimeMs = System.currentTimeMillis();
        firstSignalTime = 0L;
        answerTime = 0L;
        offerTime = 0L;
        connectedTime = 0L;
        iceTime = 0L;
        wsOpenTime = 0L;
        subscribeTime = 0L;
        setRemoteTime = 0L;
        setLocalTime = 0L;
        loginSuccessTime = 0L;
        resetTime = startTimeMs;
    }

    /**
     * The reported duration is milliseconds since answerTime, narrowed to int. loginSuccessTime is
     * recorded only after the callback returns.
     */
    public void reportLoginSuccess(long participants, long uid, IRtcEventHandler rtcEventHandler) {
        long curTime = System.currentTimeMillis();
        rtcEventHandler.onLoginSuccess(participants, uid, (int)(curTime - answerTime));
        loginSuccessTime = curTime;
    }


    /**
     * With a null handler the error is only logged; otherwise the handler gets a bundle carrying
     * code and msg.
     */
    public void notifyError(int level, int code, String msg, IRtcEventHandler rtcEventHandler) {
        if (rtcEventHandler != null) {
            rtcEventHandler.onError(level, msg, buildErrorBundle(code, msg));
        }
        Logging.d("brtc_BaiduRtcRoomImp", "onError type:" + level + ",code:" + code + ", msg:" + msg);
    }

    /**
     * Puts the code under key "code" and the message under key "msg".
     */
    public static Bundle buildErrorBundle(int code, String msg) {
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putString("msg", msg);
        return bundle;
    }


    /**
     * Throws only when the handler is null. Every other failure is reported at level 500 with a
     * null bundle and returns false at the first failing check, in the order userId, appId, token,
     * roomName, QUIC availability, UDP pruning. For example, an empty appId and an empty token
     * report only the appId message.
     */
    public static boolean checkParams(RoomConfig.JoinParams join, RtcParameterSettings ps, IRtcEventHandler eventHandler) throws RuntimeException {
        String msg;
        if (eventHandler == null) {
            throw new RuntimeException("rtcEventHandler is NULL.  setBaiduRtcEventHandler() !");
        }

        if (join.userId == 0) {
            msg = "Param Error userId cann't be zero";
            eventHandler.onError(500, msg, null);
            return false;
        }

        if (TextUtils.isEmpty(join.appId)) {
            msg = "Param appid is empty";
            eventHandler.onError(500, msg, null);
            return false;
        }

        if (TextUtils.isEmpty(join.token)) {
            msg = "Param token is empty";
            eventHandler.onError(500, msg, null);
            return false;
        }

        if (TextUtils.isEmpty(join.roomName)) {
            msg = "Param roomName is empty";
            eventHandler.onError(500, msg, null);
            return false;
        }

        if (ps.signalChannelMode == RtcParameterSettings.RtcSignalChannelMode.RTC_SIGNAL_CHANNEL_MODE_QUIC) {
            if (!NdkQTransport.isEnable()) {
                msg = "RTC_SIGNAL_CHANNEL_MODE_QUIC, but sdk not quic module! ";
                eventHandler.onError(500, msg, null);
                return false;
            }
        }

        // UDP signalling is accepted only when enablePruneSignal is on.
        if (ps.signalChannelMode == RtcParameterSettings.RtcSignalChannelMode.RTC_SIGNAL_CHANNEL_MODE_UDP) {
            if (!ps.enablePruneSignal) {
                msg = "RTC_SIGNAL_CHANNEL_MODE_KCP, but params.enablePruneSignal = false";
                eventHandler.onError(500, msg, null);
                return false;
            }
        }

        return true;
    }


    public @interface StatsEventType {}

    /**
     * SOURCE retention means the annotation itself is dropped after compilation; only its int
     * constants are usable at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorLevel {
        int LEVEL_LOW = 0;
        int LEVEL_HIGH = 1;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ReportChannel {
        int CHANNEL_A = 0;
        int CHANNEL_B = 1;
        int CHANNEL_C = 2;
        int CHANNEL_D = 3;
    }



    /**
     * Makes two passes over the map: the first counts publishers whose volumeLevel is not -1, the
     * second fills an array of that size in key iteration order. The map is concurrent and can
     * change between passes, so the second pass stops at cnt to stay in bounds, and slots it
     * cannot fill stay null. For example, three publishers with one at -1 give an array of length
     * 2.
     */
    public static Constants.RtcRoomAudioLevel[] buildAudioLevels(ConcurrentHashMap<BigInteger, RtcEnvironment.RemoteUser> remoteUsers) {
        int cnt = 0;
        for (BigInteger k : remoteUsers.keySet()) {
            RtcEnvironment.RemoteUser rm = remoteUsers.get(k);
            if(rm != null && rm.isPublisher && rm.volumeLevel != -1) {
                cnt = cnt + 1;
            }
        }
        Constants.RtcRoomAudioLevel[] audioLevels = new Constants.RtcRoomAudioLevel[cnt];

        int i=0;
        for (BigInteger k : remoteUsers.keySet()) {
            RtcEnvironment.RemoteUser rm = remoteUsers.get(k);
            if(rm != null && rm.volumeLevel != -1) {
                if (rm.isPublisher) {
                    if (i >= cnt) {
                        break;
                    }
                    audioLevels[i] = new Constants.RtcRoomAudioLevel();
                    audioLevels[i].userId = rm.userId;
                    audioLevels[i].volumeLevel = rm.volumeLevel;
                    audioLevels[i].nicName = rm.displayName;
                    i++;
                }
            }
        }
        return audioLevels;
    }

    // 将评分映射为质量等级码 2100-2109
    public static int qualityCode(int score) {
        // Checks the thresholds in ascending order and returns the code for the first bound the
        // score is below: 30 gives 2103 because it is below 40, scores of 250 and above give 2109,
        // and negative scores give 2100.
        if (score < 10) {
            return 2100;
        } else if (score < 15) {
            return 2101;
        } else if (score < 25) {
            return 2102;
        } else if (score < 40) {
            return 2103;
        } else if (score < 60) {
            return 2104;
        } else if (score < 90) {
            return 2105;
        } else if (score < 120) {
            return 2106;
        } else if (score < 180) {
            return 2107;
        } else if (score < 250) {
            return 2108;
        } else {
            return 2109;
        }
    }


}
