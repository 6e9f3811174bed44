/*
 * Turns locally produced stream descriptions, held as JSON strings, into the JSON join message a
 * room signaling server expects, and parses the server's replies about participants and feeds.
 * buildJoinRequest is the hub: it sends the publish string in sdpState through parseExtensions and
 * buildLocalSdp, and the subscribe string through assignSsrcs (parseStreamInfo, sort, filter,
 * duplicateStreams) and buildSdpInfo, then adds RTMP settings from putRtmpUrl and
 * putAnchorRtmpConfig. The RtcConfig given to the constructor steers the encryption, media, codec
 * and flag branches, and sdpState must be filled before canJoinRoom or buildJoinRequest are of
 * use, with resetSdpState clearing it between attempts. Static helpers parse user, feed and stream
 * data and fetch room info over HTTP, and KeepAliveTimer runs a repeating callback.
 */
package com.baidu.rtc.model;

import android.os.Message;
import android.text.TextUtils;

import com.baidu.rtc.JanusTransaction;
import com.baidu.rtc.base.util.UrlEncoder;
import com.baidu.rtc.logreport.LogReporter;
import com.baidu.rtc.model.session.SessionModels;
import com.baidu.rtc.model.session.SessionModels.RtcConfig;
import com.baidu.rtc.model.session.SessionModels.SdpInfo;
import com.baidu.rtc.model.session.SessionModels.StreamInfo;
import com.quavito.Logging;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  数据包含。
 *
 *  1. 根据java获取到的String,序列化为json数据对象
 *
 */

public class BrtcModel2 {

    /**
     * RTP header-extension URIs for transport-wide congestion control, audio level and MID; the
     * join request below sends fixed numeric ids under transportWideCcExtId, audioLevelExtId and
     * midExtId rather than looking these up.
     */
    public static final String TRANSPORT_WIDE_CC_EXT_URI = "http://www.ietf.org/id/draft-holmer-rmcat-transport-wide-cc-extensions-01";
    public static final String AUDIO_LEVEL_EXT_URI = "urn:ietf:params:rtp-hdrext:ssrc-audio-level";
    public static final String MID_EXT_URI = "urn:ietf:params:rtp-hdrext:sdes:mid";

    private static final String LOG_TAG = "brtc_model";

    /**
     * Shared settings that decide the encryption branch, enabled media, codecs, RTMP options and
     * URL flags for the instance builders here; set once in the constructor.
     */
    private RtcConfig config = null;
    /**
     * Created in the constructor and never reassigned in this class, so start and stop calls
     * always reach it.
     */
    private BrtcModel2.KeepAliveTimer keepAliveTimer = null;

    /**
     * Holds the publish description string in sdpId and the subscribe description string in
     * sdpType, which buildJoinRequest and canJoinRoom read, plus the two lists parseExtensions
     * appends header-extension entries to.
     */
    public SdpInfo sdpState = new SdpInfo();

    public BrtcModel2(RtcConfig config) {
        this.config = config;
        this.keepAliveTimer = new BrtcModel2.KeepAliveTimer();
    }

    /**
     * Clears everything buildJoinRequest reads or appends to; afterwards canJoinRoom returns false
     * until sdpId or sdpType is set again, and the extension lists start empty so a later join
     * does not carry entries from the previous one.
     */
    public void resetSdpState() {
        this.sdpState.remoteCandidates.clear();
        this.sdpState.localCandidates.clear();
        this.sdpState.localSdp = null;
        this.sdpState.remoteSdp = null;
        this.sdpState.sdpId = null;
        this.sdpState.sdpType = null;
    }

    /**
     * Compile-time int constants; SOURCE retention drops the annotation itself from class files.
     * The values 0 and 1 match the sessionCount branches in buildSdpInfo, buildLocalSdp and
     * parseParticipants, where 0 selects DTLS fields and 1 SDES fields.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EncryptMode {
        int DTLS = 0;
        int SDES = 1;
        int PLAIN = 2;
        int UNKNOWN = 3;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {
        int NONE = 0;
        // 401
        int UNAUTHORIZED = 401;
        // 403
        int FORBIDDEN = 403;
        // 504
        int TIMEOUT = 504;
        // 505
        int SERVER_ERROR = 505;
    }

    /**
     * Server-side endpoint for one participant as filled by parseParticipants; ip and port come
     * from the response's shared mediaserver object, and in SDES mode dtlsFingerprint and
     * dtlsHashing carry key info and suite while dtlsRole stays null.
     */
    public static class ParticipantInfo {
        public String ip;
        public int port;
        public String ptype;
        public long handleId;
        public String iceUfrag;
        public String icePwd;
        public String dtlsFingerprint;
        public String dtlsHashing;
        public String dtlsRole;

        /**
         * A null or unrecognised ptype makes both this and isPublisher return false.
         */
        public boolean isSubscriber() {
            return "subscriber".equals(this.ptype);
        }

        public boolean isPublisher() {
            return "publisher".equals(this.ptype);
        }
    }

    /**
     * Allows a call only when more than intervalMs has passed since the last allowed call; limit
     * only caps the counter, which is reset to zero on the next call after it is reached, so the
     * cap does not block on its own.
     */
    public static class RateLimiter {
        private static final int DEFAULT_LIMIT = 30;

        private int limit = DEFAULT_LIMIT;
        private int intervalMs = 20;

        private long lastTime = 0L;
        private int count = 0;

        /**
         * Non-positive arguments keep the defaults of 30 calls and 20 ms.
         */
        public RateLimiter(int count, int intervalMs) {
            if (count > 0) {
                limit = count;
            }

            if (intervalMs > 0) {
                this.intervalMs = intervalMs;
            }
        }

        /**
         * 频率限制检查
         */
        public boolean tryAcquire() {
            // Example with defaults: a first call at t=1000 returns true; calls at 1010 and 1020
            // return false because the test below is strictly greater than 1020; a call at 1021
            // returns true and moves lastTime to 1021.
            long currentTime = System.currentTimeMillis();
            // The very first call is allowed without a time check, since lastTime starts at zero
            // and has no earlier call to measure from.
            if (lastTime == 0 && count == 0) {
                count++;
                lastTime = currentTime;
                return true;
            }

            // Once limit calls have been allowed, the counter restarts here, so the count < limit
            // test below passes again.
            if (count >= limit) {
                count = 0;
            }

            if (currentTime > lastTime + intervalMs && count < limit) {
                count++;
                lastTime = currentTime;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * type: 1 视频, 2 音频, 3 数据
     */
    public static class StreamEntry {
        /**
         * mid is the stream identifier string that assignSsrcs sorts on and renumbers; mindex is
         * the list position written by the SDP builders.
         */
        public String mid;
        public int mindex;
        public int type;
        public int payloadType;
        public long ssrc;

        /**
         * FlexFEC fields are set only for video entries whose parsed payload type is positive, and
         * toJson writes them only in that case.
         */
        public long flexfecSsrc;
        public int flexfecPt;

        public String fingerprint;
        public String hashAlgo;
        public String dtlsRole;
        public String iceUfrag;
        public String icePwd;
        public String codecName;
        public String videoCodec;
        public String audioCodec;
        public int flexfecRate;
        /**
         * Only codecName gets a default, opus for audio and h264 for video; toJson writes
         * audioCodec or videoCodec instead, which the SDP builders copy from config before calling
         * it.
         */
        public StreamEntry(int type) {
            this.type = type;
            if (this.type == 2) {
                this.codecName = "opus";
            } else if (this.type == 1) {
                this.codecName = "h264";
            }
        }

        /**
         * Audio and video entries get codec, pt and ssrc; data entries (type 3) carry only mid,
         * mindex and type. JSON errors are caught and the partly filled object is returned.
         */
        public JSONObject toJson() {
            JSONObject object = new JSONObject();
            try {
                object.putOpt("mid", mid);
                object.putOpt("mindex", mindex);
                object.putOpt("type", getMediaType());
                Logging.d(LOG_TAG,"StreamInfo parse," + getMediaType());
                if (type == 2
                        || type == 1) {
                    if (type == 2) {
                        object.putOpt("codec", audioCodec);
                    } else if (type == 1) {
                        object.putOpt("codec", videoCodec);
                    }
                    object.putOpt("pt", payloadType);
                    object.putOpt("ssrc", ssrc);
                    if (type == 1 && flexfecPt > 0) {
                        object.putOpt("flexfecSsrc", flexfecSsrc);
                        object.putOpt("flexfecPt", flexfecPt);
                        object.putOpt("flexfecRate", flexfecRate);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }

        /**
         * Unknown types map to an empty string, which then goes out as the type field.
         */
        public String getMediaType() {
            if (type == 1) {
                return "video";
            } else if (type == 2) {
                return "audio";
            } else if (type == 3) {
                return "data";
            } else {
                return "";
            }
        }

        /**
         * Copies every field except mindex, which is reset to 0 because the SDP builders reassign
         * it by position; duplicateStreams then overwrites mid on the copy.
         */
        public BrtcModel2.StreamEntry copy() {
            BrtcModel2.StreamEntry newEntry = new BrtcModel2.StreamEntry(this.type);
            newEntry.ssrc = this.ssrc;
            newEntry.payloadType = this.payloadType;
            newEntry.mindex = 0;
            newEntry.mid = this.mid;
            newEntry.fingerprint = this.fingerprint;
            newEntry.hashAlgo = this.hashAlgo;
            newEntry.dtlsRole = this.dtlsRole;
            newEntry.iceUfrag = this.iceUfrag;
            newEntry.icePwd = this.icePwd;
            newEntry.codecName = this.codecName;

            newEntry.flexfecSsrc = this.flexfecSsrc;
            newEntry.flexfecPt = this.flexfecPt;
            newEntry.flexfecRate = this.flexfecRate;
            newEntry.videoCodec = this.videoCodec;
            newEntry.audioCodec = this.audioCodec;
            return newEntry;
        }

    }

    /**
     * Adds an rtmp object to the given room config only in room-transmission mode; the rtmpUrl
     * pair takes precedence over the anchor pair, and mixTemplate is omitted when empty. The
     * returned object is empty and unattached when neither branch matches.
     */
    public JSONObject putRtmpUrl(JSONObject sessionConfig) {
        JSONObject rtmpConfig = new JSONObject();
        try {
            if (!config.rtmpUrl.isEmpty() &&
                    config.rtmpTransferMode == Constants.RtcLiveTransferMode.RTC_LIVE_TRANSFER_MODE_ROOM_TRANSMISSION) {
                rtmpConfig.putOpt("url", config.rtmpUrl);
                if (!config.rtmpMixTemplate.isEmpty()) {
                    rtmpConfig.putOpt("mixTemplate", config.rtmpMixTemplate);
                }
                sessionConfig.putOpt("rtmp", rtmpConfig);
            } else if (!config.anchorRtmpUrl.isEmpty() &&
                    config.anchorTransferMode == Constants.RtcLiveTransferMode.RTC_LIVE_TRANSFER_MODE_ROOM_TRANSMISSION) {
                rtmpConfig.putOpt("url", config.anchorRtmpUrl);
                if (!config.anchorMixTemplate.isEmpty()) {
                    rtmpConfig.putOpt("mixTemplate", config.anchorMixTemplate);
                }
                sessionConfig.putOpt("rtmp", rtmpConfig);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rtmpConfig;
    }

    /**
     * 给订阅流分配SSRC等信息
     */
    private ArrayList<BrtcModel2.StreamEntry> assignSsrcs(String localSdp, int ssrcCount) {
        // Builds the subscriber stream list: parse the subscribe description, sort by mid, drop
        // disabled media, append ssrcCount - 1 copies, then give each audio and video entry a
        // fresh SSRC and renumber every mid from 0. Example with ssrcCount 2 and audio, video,
        // data entries: one audio and one video copy are added, audio takes audioSsrcList[0] then
        // [1], video likewise, data keeps its parsed ssrc, and the five mids become 0 to 4.
        ArrayList<BrtcModel2.StreamEntry> list = null;
        ArrayList<Integer> audioSsrcList = new ArrayList<>();
        ArrayList<Integer> videoSsrcList = new ArrayList<>();
        ArrayList<Integer> flexfecSsrcList = new ArrayList<>();

        // One random id per copy for each media kind; flexfec ids are drawn even when no FEC is in
        // use.
        for (int i = 0; i < ssrcCount; i++) {
            audioSsrcList.add(generateRandomId());
            videoSsrcList.add(generateRandomId());
            flexfecSsrcList.add(generateRandomId());
        }

        boolean flexFec = false;
        // parse local sdp
        list = parseStreamInfo(localSdp);

        // 检查是否有FEC
        for (BrtcModel2.StreamEntry entry : list) {
            if (entry.type == 1) {
                if (entry.flexfecPt > 0) {
                    flexFec = true;
                    break;
                }
            }
        }

        // mids are compared as strings, so for example "10" sorts before "2"; parseStreamInfo only
        // adds entries with a non-empty mid, so compareTo never sees null here.
        Collections.sort(list, new Comparator<BrtcModel2.StreamEntry>() {

            @Override
            public int compare(BrtcModel2.StreamEntry a, BrtcModel2.StreamEntry b) {
                return a.mid.compareTo(b.mid);
            }
        });

        // Removal goes through the iterator so the list can shrink while it is walked; data
        // entries are never removed here.
        Iterator<BrtcModel2.StreamEntry> iterator = list.iterator();
        while (iterator.hasNext()) {
            BrtcModel2.StreamEntry entry = iterator.next();
            if (!config.enableVideo && entry.type == 1) {
                iterator.remove();
                Logging.d(LOG_TAG,"remove video type");
            } else if (!config.enableAudio && entry.type == 2) {
                iterator.remove();
                Logging.d(LOG_TAG,"remove audio type");
            }
        }

        // Copies are appended after the sorted originals, so audio and video SSRCs are taken from
        // their lists in that order.
        list = duplicateStreams(list, ssrcCount);
        Logging.d(LOG_TAG,"parseSdpInfo2, list.size:" + list.size() + ", ssrc:" + videoSsrcList.size());

        // update StreamInfoWithSSRC
        int index = 0, aIndex = 0, vIndex = 0;
        for (BrtcModel2.StreamEntry entry : list) {
            if (entry.type == 2) {
                entry.ssrc = audioSsrcList.get(aIndex);
                aIndex++;
            } else  if (entry.type == 1) {
                entry.ssrc = videoSsrcList.get(vIndex);
                if (flexFec) {
                    entry.flexfecSsrc = flexfecSsrcList.get(vIndex);
                }
                vIndex++;
            }

            // Every entry, data included, is renumbered by its final position, replacing the mids
            // set by parsing and by duplicateStreams.
            entry.mid = "" + index;
            index++;
        }

        return list;
    }

    /**
     * Linear search of parsed extensions by URI, which parseExtensions stores in the mid field
     * with the numeric id in index; returns -1 when no entry matches.
     */
    private int findExtensionId(ArrayList<StreamInfo> extensions, String url) {
        for (StreamInfo info : extensions) {
            if (info.mid.equals(url)) {
                return info.index;
            }
        }
        return -1;
    }

    /**
     * 流数据复制, 只复制音频流和视频流, 共 copyCount 份
     */
    private ArrayList<BrtcModel2.StreamEntry> duplicateStreams(ArrayList<BrtcModel2.StreamEntry> list, int copyCount) {
        // Appends copyCount - 1 copies of each audio and video entry to the same list it receives
        // and returns it; a copyCount of 0 or 1 adds nothing. Copies come from the list as it was
        // on entry because new entries wait in newList until the end.
        ArrayList<BrtcModel2.StreamEntry> newList = new ArrayList<>();
        // Copy mids continue after the existing entries: with three entries, one of them data, and
        // copyCount 3, the four copies get mids 3, 4, 5 and 6.
        int copied = list.size();
        for (int i = 1; i < copyCount; i++) {
            for (BrtcModel2.StreamEntry info : list) {
                BrtcModel2.StreamEntry newEntry = info.copy();
                if (newEntry.type == 2
                        || newEntry.type == 1) {
                    newEntry.mid = copied + "";
                    newList.add(newEntry);
                    copied++;
                }
            }
        }
        list.addAll(newList);
        return list;
    }

    /**
     * One Timer and at most one scheduled task at a time; both methods are synchronized so start
     * and stop called from different threads do not interleave.
     */
    public static class KeepAliveTimer {
        private Timer timer = null;
        private TimerTask task = null;

        /**
         * Reuses the current Timer, cancelling any earlier task first so only one callback
         * repeats. The first run comes after per / 3 ms, then every per ms: per 3000 gives 1000
         * ms, then 3000 ms periods. Timer.schedule rejects a non-positive period, so per must be
         * at least 1.
         */
        public synchronized void start(final Runnable callback, int per) {
            if (null == timer) {
                timer = new Timer();
            }
            if (task != null) {
                task.cancel();
                task = null;
            }
            task = new TimerTask() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.run();
                    }
                }
            };

            int delay = per / 3;
            timer.schedule(task, delay, per);
        }

        /**
         * Cancels the Timer and drops the reference, so a later start builds a new Timer rather
         * than scheduling on a cancelled one, which Timer would refuse.
         */
        public synchronized void stop() {
            try {
                if (task != null) {
                    task.cancel();
                    task = null;
                }
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stopKeepTimer() {
        if (keepAliveTimer != null) {
            keepAliveTimer.stop();
            Logging.d(LOG_TAG,"stopKeepTimer");
        }
    }

    /**
     * Replaces any running keep-alive callback; see KeepAliveTimer.start for the timing.
     */
    public void startKeepTimer(Runnable runnable, int per) {
        if (keepAliveTimer != null) {
            keepAliveTimer.start(runnable, per);
            Logging.d(LOG_TAG,"startKeepTimer, per:" + per);
        }
    }

    /**
     * SDP
     */
    private JSONObject buildLocalSdp(String info) {
        // Same output shape as buildSdpInfo, but parses the publish description string first and
        // neither renumbers mids nor assigns SSRCs, so the parsed values go out as they are. ICE
        // credentials and DTLS or SDES fields come from the first entry only; a sessionCount other
        // than 0 or 1 sends ICE credentials alone.
        JSONObject sdpInfo = new JSONObject();
        try {
            ArrayList<BrtcModel2.StreamEntry> list = parseStreamInfo(info);
            Logging.d(LOG_TAG,"parseSdpInfo, size:" + list.size() + ", list:" + list);

            if (list == null || list.size() == 0) {
                return sdpInfo;
            }

            sdpInfo.putOpt("clientIceUfrag", list.get(0).iceUfrag);
            sdpInfo.putOpt("clientIcePwd", list.get(0).icePwd);

            if (this.config.sessionCount == 0) {
                sdpInfo.putOpt("clientDtlsFingerprint", list.get(0).fingerprint);
                sdpInfo.putOpt("clientDtlsHashing", list.get(0).hashAlgo);
                sdpInfo.putOpt("clientDtlsRole", list.get(0).dtlsRole);
            } else if (this.config.sessionCount == 1) {
                sdpInfo.putOpt("clientSdesTag", "0");
                sdpInfo.putOpt("clientSdesKeyMethod", "inline");
                sdpInfo.putOpt("clientSdesKeyInfo", list.get(0).fingerprint);
                sdpInfo.putOpt("clientSdesSuite", list.get(0).hashAlgo);
            }

            JSONArray streams = new JSONArray();
            int index = 0;
            // Each entry is changed in place: codecs are copied from config and mindex becomes its
            // position in the list.
            for (BrtcModel2.StreamEntry entry : list) {
                entry.audioCodec = this.config.audioCodec;
                entry.videoCodec = this.config.videoCodec;
                entry.mindex = index;
                streams.put(entry.toJson());
                index++;
            }
            sdpInfo.putOpt("streams", streams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sdpInfo;
    }

    /**
     * Reads video_ext and audio_ext arrays of objects with id and url into StreamInfo entries,
     * putting id in index and url in mid. It appends without clearing, so repeated calls grow the
     * lists; a parse error stops reading but keeps entries already added.
     */
    private void parseExtensions(ArrayList<StreamInfo> videoExtensions,
                                 ArrayList<StreamInfo> audioExtensions,
                                 String extStr) {
        try {
            JSONObject object = new JSONObject(extStr);
            JSONArray videoArray = object.optJSONArray("video_ext");
            int index = 0;
            while (videoArray != null && index < videoArray.length()) {
                JSONObject videoExt = videoArray.getJSONObject(index);
                StreamInfo videoInfo = new StreamInfo();
                videoInfo.index = videoExt.optInt("id");
                videoInfo.mid = videoExt.optString("url");
                if (videoExtensions != null) {
                    videoExtensions.add(videoInfo);
                }
                index++;
            }

            JSONArray audioArray = object.optJSONArray("audio_ext");
            index = 0;
            while (audioArray != null && index < audioArray.length()) {
                JSONObject audioExt = audioArray.getJSONObject(index);
                StreamInfo audioInfo = new StreamInfo();
                audioInfo.index = audioExt.optInt("id");
                audioInfo.mid = audioExt.optString("url");
                if (audioExtensions != null) {
                    audioExtensions.add(audioInfo);
                }
                index++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析流信息
     */
    public static ArrayList<BrtcModel2.StreamEntry> parseStreamInfo(String info) {
        // Reads flat audio_*, video_* and data_* keys from one JSON object and yields entries in
        // audio, video, data order, each only when its mid key is non-empty. Absent numeric keys
        // become 0 and absent strings empty through the opt getters. Parse failures are caught, so
        // the list may be empty.
        Logging.d(LOG_TAG,"parseStreamInfo, info:" + info);
        ArrayList<BrtcModel2.StreamEntry> list = new ArrayList<>();

        try {
            JSONObject object = new JSONObject(info);
            // audio stream
            if (!TextUtils.isEmpty(object.optString("audio_mid"))) {
                BrtcModel2.StreamEntry entry = new BrtcModel2.StreamEntry(2);
                entry.ssrc = object.optLong("audio_ssrc");
                entry.payloadType = object.optInt("audio_pt");
                entry.mid = object.optString("audio_mid");
                entry.fingerprint = object.optString("audio_hash");
                entry.hashAlgo = object.optString("audio_algo");
                entry.dtlsRole = object.optString("audio_dtlsRole");
                entry.iceUfrag = object.optString("audio_iceUfrag");
                entry.icePwd = object.optString("audio_icePwd");
                list.add(entry);
            }

            // video stream
            if (!TextUtils.isEmpty(object.optString("video_mid"))) {
                BrtcModel2.StreamEntry entry = new BrtcModel2.StreamEntry(1);
                entry.ssrc = object.optLong("video_ssrc");
                entry.payloadType = object.optInt("video_pt");
                entry.mid = object.optString("video_mid");
                entry.fingerprint = object.optString("video_hash");
                entry.hashAlgo = object.optString("video_algo");
                entry.dtlsRole = object.optString("video_dtlsRole");
                entry.iceUfrag = object.optString("video_iceUfrag");
                entry.icePwd = object.optString("video_icePwd");
                // FlexFEC fields stay 0 unless video_flexfec_pt is positive, which is the test
                // toJson and assignSsrcs apply.
                int fecPt = object.optInt("video_flexfec_pt", 0);
                if (fecPt > 0) {
                    entry.flexfecPt = fecPt;
                    entry.flexfecSsrc = object.optLong("video_flexfec_ssrc", 0);
                    entry.flexfecRate = object.optInt("video_flexfec_clock_rate", 0);
                }
                list.add(entry);
            }

            // data stream
            if (!TextUtils.isEmpty(object.optString("data_mid"))) {
                BrtcModel2.StreamEntry entry = new BrtcModel2.StreamEntry(3);
                entry.ssrc = object.optLong("data_ssrc");
                entry.payloadType = object.optInt("data_pt");
                entry.mid = object.optString("data_mid");
                entry.fingerprint = object.optString("data_hash");
                entry.hashAlgo = object.optString("data_algo");
                entry.dtlsRole = object.optString("data_dtlsRole");
                entry.iceUfrag = object.optString("data_iceUfrag");
                entry.icePwd = object.optString("data_icePwd");
                list.add(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 解析房间中的用户信息
     */
    public static Constants.RtcRoomUserInfo parseRoomUserInfo(JSONObject feed) {
        // Copies id, display and attribute; missing keys give 0 or empty strings.
        Constants.RtcRoomUserInfo info = new Constants.RtcRoomUserInfo();
        info.userId = feed.optLong("id");
        info.userName = feed.optString("display");
        info.attribute = feed.optString("attribute");
        return info;
    }

    /**
     * 解析参与者信息
     */
    public ArrayList<BrtcModel2.ParticipantInfo> parseParticipants(JSONObject response) {
        // Every participant shares the ip and port of the top-level mediaserver object; each one's
        // sdpInfo supplies ICE credentials plus DTLS fields when sessionCount is 0, or SDES suite
        // and key info when it is 1. A missing participants array, mediaserver or sdpInfo raises
        // an exception that the catch absorbs, returning the entries built so far.
        ArrayList<BrtcModel2.ParticipantInfo> list = new ArrayList<>();
        try {
            JSONArray participants = response.optJSONArray("participants");
            if (participants.length() == 0) {
                return list;
            }
            String ip = response.optJSONObject("mediaserver").optString("ip");
            int port = response.optJSONObject("mediaserver").optInt("port");
            for (int i = 0; i < participants.length(); i++) {
                JSONObject participant = participants.getJSONObject(i);
                JSONObject sdpInfo = participant.optJSONObject("sdpInfo");
                BrtcModel2.ParticipantInfo info = new BrtcModel2.ParticipantInfo();
                info.handleId = participant.optLong("handleId");
                info.ptype = participant.optString("ptype");
                info.iceUfrag = sdpInfo.optString("serverIceUfrag");
                info.icePwd = sdpInfo.optString("serverIcePwd");
                if (this.config.sessionCount == 0) {
                    info.dtlsHashing = sdpInfo.optString("serverDtlsHashing");
                    info.dtlsFingerprint = sdpInfo.optString("serverDtlsFingerprint");
                    info.dtlsRole = sdpInfo.optString("serverDtlsRole");
                } else if (this.config.sessionCount == 1) {
                    info.dtlsHashing = sdpInfo.optString("serverSdesSuite");
                    info.dtlsFingerprint = sdpInfo.optString("serverSdesKeyInfo");
                }
                info.ip = ip;
                info.port = port;
                list.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解析用户信息
     */
    public static ArrayList<BigInteger> parseFeedIds(JSONArray array) {
        // Collects distinct feed_id values in first-seen order, skipping entries with an empty id.
        // A non-numeric feed_id makes the BigInteger constructor throw NumberFormatException,
        // which is not caught here.
        ArrayList<BigInteger> pubFeeds = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject feed = array.optJSONObject(i);
            if (TextUtils.isEmpty(feed.optString("feed_id"))) {
                continue;
            }
            BigInteger feedId = new BigInteger(feed.optString("feed_id"));
            if (!pubFeeds.contains(feedId)) {
                pubFeeds.add(feedId);
            }
        }
        return pubFeeds;
    }

    /**
     * Returns a value from 1000000000 to 1999999999 inclusive: nextInt(1000000000) gives 0 to
     * 999999999 and the offset is added, so results always have ten digits and fit in an int.
     */
    public static int generateRandomId() {
        Random random = new Random();
        int result = random.nextInt(1000000000) + 1000000000;
        return result;
    }

    /**
     * 解析订阅Feed数据
     */
    public static boolean parseFeedInfo(FeedInfo info, JSONObject feedData) {
        // Returns false only for null input; past that it returns true even if a field failed to
        // parse, leaving the earlier fields set.
        if (null == feedData) {
            return false;
        }
        try {
            info.label = feedData.optString("mid");
            info.type = feedData.optString("type");
            info.enabled = feedData.optBoolean("active");
            info.muted = feedData.optBoolean("ready");
            info.description = feedData.optString("description");
            // Falls back to feed_stream_description when description is missing or empty.
            if (TextUtils.isEmpty(info.description)) {
                info.description = feedData.optString("feed_stream_description");
            }

            String feedIdStr = feedData.optString("feed_id");
            // feedId is left unchanged when feed_id is empty; a non-numeric value throws, is
            // logged, and skips feedMid and feedDisplay.
            if (!TextUtils.isEmpty(feedIdStr)) {
                info.feedId = new BigInteger(feedIdStr);
            }
            info.feedMid = feedData.optString("feed_mid");
            info.feedDisplay = feedData.optString("feed_display");
        } catch (Exception e) {
            Logging.e(LOG_TAG, "StreamInfo, parse:" + feedData + ", error:" + e.getMessage());
        }
        return true;
    }

    /**
     * 转换媒体类型
     */
    public static int toMediaType(String type) {
        // Only "video" and "audio" are mapped, to 1 and 2 as in StreamEntry.type; data, null and
        // any other text give 0.
        if (TextUtils.isEmpty(type)) {
            return 0;
        }

        if (type.equals("video")) {
            return 1;
        } else if (type.equals("audio")) {
            return 2;
        } else {
            return 0;
        }
    }

    public static Constants.RoomInfo fetchRoomInfo(String appId, final String roomName, String uid, String url) {
        // Posts appId, roomName and uId as JSON and blocks on execute() until the reply arrives or
        // the 10-second connect or read timeout passes. Any failure, or a reply without
        // mediaServerIP, returns a RoomInfo holding only its defaults. String.valueOf sends a null
        // argument as the text "null".
        Constants.RoomInfo roomInfo = new Constants.RoomInfo();
        try {
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("appId", String.valueOf(appId));
            bodyJson.put("roomName", String.valueOf(roomName));
            bodyJson.put("uId", String.valueOf(uid));
            String bodys = bodyJson.toString();
            MediaType sMediaTypeJson = MediaType.parse("application/json;charset=utf-8");

            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request original = chain.request();

                            Request request = original.newBuilder()
                                    .build();
                            return chain.proceed(request);
                        }
                    })
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();
            RequestBody requestBody = RequestBody.create(sMediaTypeJson, bodys);
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                String result = response.body().string();

                Logging.d(LOG_TAG,result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String mediaServerIP = jsonObject.optString("mediaServerIP");
                    String mediaServerPort = jsonObject.optString("mediaServerPort");
                    String roomId = jsonObject.optString("roomId");
                    if (!mediaServerIP.isEmpty()) {
                        // The server address is built from the IP alone with a fixed WebSocket
                        // port and path, and roomID is set only together with it.
                        roomInfo.mediaServerURL = "ws://" + mediaServerIP + ":8188/janus";
                        roomInfo.roomID = roomId;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return roomInfo;
    }

    /**
     * 构造加入请求 V4
     */
    public JanusTransaction buildJoinRequest() {
        // The publish description lives in sdpId and the subscribe description in sdpType; an
        // empty one skips that participant, so with both empty the message carries no
        // participants.
        String pubSdp = this.sdpState.sdpId;
        String subSdp = this.sdpState.sdpType;

        // In debug mode with logLevel 1 only the publisher part is sent, matching canJoinRoom,
        // which accepts that case with sdpId alone.
        if (this.config.enableDebug && this.config.logLevel == 1) {
            subSdp = "";
        }
        // The number of subscriber stream sets passed to assignSsrcs is taken from
        // config.videoMaxBitrate.
        int ssrcCount = this.config.videoMaxBitrate;

        JSONObject parent = new JSONObject();
        JSONObject body = new JSONObject();

        try {
            JanusTransaction transaction = new JanusTransaction();

            parent.putOpt("version", "brtc_v4");
            parent.putOpt("brtc", "brtc_join");
            parent.putOpt("transaction", transaction.transactionId);

            body.putOpt("appId", this.config.token);
            body.putOpt("roomName", this.config.roomName);
            body.putOpt("userId", this.config.ssrc);
            body.putOpt("display", this.config.clientName);
            body.putOpt("token", "no_token");

            JSONObject sessionConfig = new JSONObject();
            if (!this.config.cameraName.isEmpty()) {
                sessionConfig.putOpt("mediaserveridc", this.config.cameraName);
            }
            if (!TextUtils.isEmpty(this.config.signalHost)) {
                sessionConfig.put("mediaserverip", this.config.signalHost);
            }
            if (!this.config.sdkTag.isEmpty()) {
                sessionConfig.putOpt("sdktag", this.config.sdkTag);
            }
            body.put("sessionConfig", sessionConfig);

            JSONObject roomConfig = new JSONObject();
            roomConfig.putOpt("videocodec", this.config.videoCodec);
            roomConfig.putOpt("audiocodec", this.config.audioCodec);

            // Adds rtmp to roomConfig only in room-transmission mode; the anchor-mode settings go
            // on the publisher part through putAnchorRtmpConfig.
            putRtmpUrl(roomConfig);

            // videoMinBitrate 3 selects audio_auto, 2 manual, and any other value auto.
            if (this.config.videoMinBitrate == 3) {
                roomConfig.putOpt("subscribeMode", "audio_auto");
            } else if (this.config.videoMinBitrate == 2) {
                roomConfig.putOpt("subscribeMode", "manual");
            } else  {
                roomConfig.putOpt("subscribeMode", "auto");
            }

            body.putOpt("roomConfig", roomConfig);
            // body is attached to parent before participants is added; the JSON objects hold
            // references, so the participants array written later still appears in the payload.
            parent.putOpt("body", body);

            JSONArray participants = new JSONArray();
            // publish request
            if (!TextUtils.isEmpty(pubSdp)) {
                // Extension entries are appended to sdpState each time this runs, video into
                // localCandidates and audio into remoteCandidates, which is why resetSdpState
                // clears those lists.
                parseExtensions(this.sdpState.localCandidates, this.sdpState.remoteCandidates, pubSdp);

                JSONObject part = new JSONObject();
                JSONObject sdpInfo = buildLocalSdp(pubSdp);

                if (this.config.enableAudio) {
                    // Extension ids are fixed numbers here rather than values looked up from the
                    // parsed extensions.
                    sdpInfo.putOpt("audioLevelExtId", 14);
                }

                if (this.config.enableVideo) {
                    sdpInfo.putOpt("transportWideCcExtId", 4);
                }

                sdpInfo.putOpt("midExtId", 10);
                part.putOpt("encryptMode", SessionModels.keyMethodName(this.config.sessionCount));
                part.putOpt("ptype", "publisher");
                // A positive retryCount turns on the kcp data channel and is also sent as its
                // kcpConv value; buildJoinUrl adds shortlived=true under the same condition.
                if (this.config.retryCount > 0) {
                    part.putOpt("kcpDatachannel", true);
                    part.putOpt("kcpConv", this.config.retryCount);
                }
                part.putOpt("sdpInfo", sdpInfo);

                putAnchorRtmpConfig(part);
                participants.put(part);
            }

            // subscribe request
            if (!TextUtils.isEmpty(subSdp)) {
                JSONObject part = new JSONObject();
                // assignSsrcs gives the subscriber streams fresh SSRCs and mids, and buildSdpInfo
                // then writes them with codecs from config and mindex by position.
                ArrayList<BrtcModel2.StreamEntry> list = assignSsrcs(subSdp, ssrcCount);

                JSONObject sdpInfo = buildSdpInfo(list);
                sdpInfo.putOpt("audioLevelExtId", 14);

                part.putOpt("ptype", "subscriber");
                part.putOpt("streamCreateMode", "pre_create");
                part.putOpt("sdpInfo", sdpInfo);
                part.putOpt("encryptMode", SessionModels.keyMethodName(this.config.sessionCount));

                if (this.config.retryCount > 0) {
                    part.putOpt("kcpDatachannel", true);
                    part.putOpt("kcpConv", this.config.retryCount);
                }
                participants.put(part);

                // The assigned stream list rides on the transaction as a Message with what 100 and
                // the list as obj, so the same objects whose SSRCs and mids were sent stay with
                // the transaction.
                Message msg = new Message();
                transaction.message = msg;
                msg.what = 100;
                msg.obj = list;
            }

            body.putOpt("participants", participants);
            transaction.payload = parent;
            return transaction;
        } catch (Exception e) {
            // Any JSON error drops the whole request and null is returned, so callers must check
            // for null.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The first two checks together require state 1 when enableDebug is off and state 3 when it is
     * on. After that: already joined, or debug with logLevel 1, needs sdpId; logLevel 1 needs both
     * sdpId and sdpType; logLevel 2 needs sdpType. Example: debug off, state 1, logLevel 1, not
     * yet joined and only sdpId set gives false until sdpType is filled.
     */
    public boolean canJoinRoom() {
        // 已经设置状态, 等待加入
        if (this.config.state != 1
                && !this.config.enableDebug) {
            Logging.d(LOG_TAG,"brtcJoinRoomV4, state invalid, " + this.config.state);
            return false;
        }

        // 切换角色
        if (this.config.state != 3
                && this.config.enableDebug) {
            Logging.d(LOG_TAG,"brtcJoinRoomV4, switchRoleIng state invalid, " + this.config.state);
            return false;
        }

        // for publish
        if (this.config.alreadyJoined && !TextUtils.isEmpty(this.sdpState.sdpId)) {
            return true;
        }

        if (this.config.enableDebug &&
                this.config.logLevel == 1 &&
                !TextUtils.isEmpty(this.sdpState.sdpId)) {
            return true;
        }

        if (this.config.logLevel == 1 &&
                !TextUtils.isEmpty(this.sdpState.sdpId) &&
                !TextUtils.isEmpty(this.sdpState.sdpType)) {
            return true;
        }

        if (this.config.logLevel == 2 &&
                !TextUtils.isEmpty(this.sdpState.sdpType)) {
            return true;
        }

        return false;
    }

    /**
     * Null or empty input gives an empty list; each feed maps description, feedId and a type
     * through toMediaType, so data feeds get type 0.
     */
    public static ArrayList<Constants.RtcStream> toRtcStreams(ArrayList<FeedInfo> streams) {
        ArrayList<Constants.RtcStream> rtcStreams = new ArrayList<>();
        if (null == streams ||
                streams.size() == 0) {
            return rtcStreams;
        }
        for (FeedInfo stream : streams) {
            Constants.RtcStream rtcStream = new Constants.RtcStream();
            rtcStream.desc = stream.description;
            rtcStream.uid = stream.feedId;
            rtcStream.type = toMediaType(stream.type);
            rtcStreams.add(rtcStream);
        }
        return rtcStreams;
    }

    /**
     * 构造SDP信息
     */
    public JSONObject buildSdpInfo(ArrayList<BrtcModel2.StreamEntry> list) {
        // Used for the subscribe part of buildJoinRequest: takes client ICE credentials and DTLS
        // or SDES fields from the first entry only, then writes every entry with codecs from
        // config and mindex set to its position, changing the entries in place. An empty list
        // returns an empty object, and a null list also ends in the catch with an empty object.
        JSONObject sdpInfo = new JSONObject();
        try {
            Logging.d(LOG_TAG,"parseSdpInfo, size:" + list.size() + ", list:" + list);
            if (list == null || list.size() == 0) {
                return sdpInfo;
            }

            sdpInfo.putOpt("clientIceUfrag", list.get(0).iceUfrag);
            sdpInfo.putOpt("clientIcePwd", list.get(0).icePwd);

            // sessionCount 1 sends the entry's fingerprint and hashAlgo as SDES key info and suite
            // with a fixed tag and inline key method; any value other than 0 or 1 adds neither
            // set.
            if (this.config.sessionCount == 0) {
                sdpInfo.putOpt("clientDtlsFingerprint", list.get(0).fingerprint);
                sdpInfo.putOpt("clientDtlsHashing", list.get(0).hashAlgo);
                sdpInfo.putOpt("clientDtlsRole", list.get(0).dtlsRole);
            } else if (this.config.sessionCount == 1) {
                sdpInfo.putOpt("clientSdesTag", "0");
                sdpInfo.putOpt("clientSdesKeyMethod", "inline");
                sdpInfo.putOpt("clientSdesKeyInfo", list.get(0).fingerprint);
                sdpInfo.putOpt("clientSdesSuite", list.get(0).hashAlgo);
            }

            JSONArray streams = new JSONArray();
            int index = 0;
            for (BrtcModel2.StreamEntry entry : list) {
                entry.audioCodec = this.config.audioCodec;
                entry.videoCodec = this.config.videoCodec;
                entry.mindex = index;
                streams.put(entry.toJson());
                index++;
            }
            sdpInfo.putOpt("streams", streams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sdpInfo;
    }

    /**
     * Appends a query string to a base URL that must carry none yet, since it starts with '?'.
     * Only roomName is URL-encoded; appid, uid and token go in as they are. It also sets the log
     * reporter's uid, so calling it changes reporting state even if the URL is never used.
     */
    public String buildJoinUrl(String url, boolean retry) {
        url += "?appid=" + config.token;
        url += "&roomname=" + UrlEncoder.encode(config.roomName);
        url += "&uid=" + this.config.ssrc;
        url += "&token=" + this.config.accessToken;

        if (this.config.enableAudioProcessing) {
            url += "&enable_multistream=true";
        }

        // set uid
        LogReporter.getInstance().setUid(this.config.ssrc);

        // retry
        if (retry) {
            url += "&compulsive=true";
        }

        if (this.config.roomType == Constants.RoomMode.BDRTC_ROOM_BIG_ROOM) {
            url += "&largeroom=true";
        }

        if (this.config.enablePruneSignal) {
            url += "&enablePruneSignal=true";
        }

        if (this.config.retryCount > 0) {
            url += "&shortlived=true";
        }

        return url;
    }

    /**
     * Anchor-mode counterpart of putRtmpUrl that writes onto the publisher part: the same
     * precedence of rtmpUrl over anchorRtmpUrl, plus a mix flag. window_id_in_bypass is added
     * whenever set, independent of either RTMP branch. Returns the rtmp object even when it was
     * not attached.
     */
    public JSONObject putAnchorRtmpConfig(JSONObject pubInfo) {
        JSONObject rtmpConfig = new JSONObject();
        try {
            if (!this.config.rtmpUrl.isEmpty() &&
                    this.config.rtmpTransferMode == Constants.RtcLiveTransferMode.RTC_LIVE_TRANSFER_MODE_ANCHOR_TRASNSMISSION) {
                rtmpConfig.putOpt("url", this.config.rtmpUrl);
                if (!this.config.rtmpMixTemplate.isEmpty()) {
                    rtmpConfig.putOpt("mixTemplate", this.config.rtmpMixTemplate);
                }
                rtmpConfig.putOpt("mix", this.config.rtmpMix);
                pubInfo.putOpt("rtmp", rtmpConfig);
            } else if (!this.config.anchorRtmpUrl.isEmpty() &&
                    this.config.anchorTransferMode == Constants.RtcLiveTransferMode.RTC_LIVE_TRANSFER_MODE_ANCHOR_TRASNSMISSION) {
                rtmpConfig.putOpt("url", this.config.anchorRtmpUrl);
                if (!this.config.anchorMixTemplate.isEmpty()) {
                    rtmpConfig.putOpt("mixTemplate", this.config.anchorMixTemplate);
                }
                rtmpConfig.putOpt("mix", this.config.anchorMix);
                pubInfo.putOpt("rtmp", rtmpConfig);
            }

            if (!this.config.windowIdInBypass.isEmpty()) {
               pubInfo.putOpt("window_id_in_bypass", this.config.windowIdInBypass);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rtmpConfig;
    }
}
