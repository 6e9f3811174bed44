/* Stand-in for the JRTC SDK's signalling client on its native MTC layer (not served here; it talks to the vendor's
 * servers). No server here: initializing provisions the client at once, a join is accepted at once with the joining
 * user alone in the channel, and a leave is confirmed; other users join or leave only as a run hands their events to
 * it (otherJoined, otherLeft). Notices reach the listeners on the main thread, in order; the SDK's log goes to the
 * device log, and no log server takes an upload. */
package com.zenrimex.cloud.jrtc;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MtcEngine {
    interface MtcNotifyListener {
        void onNotify(String name, int cookie, String info);
    }

    private static final MtcEngine INSTANCE = new MtcEngine();
    private final List<MtcNotifyListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    /** The conference of each channel joined, by channel id; a conference's number is its id. */
    private final Map<String, Long> conferences = new ConcurrentHashMap<>();
    private final AtomicLong lastConfId = new AtomicLong();

    public static MtcEngine getInstance() {
        return INSTANCE;
    }

    JRTCResult initialize(JRTCParam.Init init) {
        if (TextUtils.isEmpty(init.appKey)) {
            return new JRTCResult(false, "no app key");
        }
        notify("MtcCliProvisionOkNotification", null);
        return new JRTCResult(true, null);
    }

    void uninitialize() {
        conferences.clear();
    }

    void addMtcNotifyListener(MtcNotifyListener listener) {
        listeners.add(listener);
    }

    void removeMtcNotifyListener(MtcNotifyListener listener) {
        listeners.remove(listener);
    }

    void log(JRTCParam.Log log) {
        Log.println(log.type == 1 ? Log.ERROR : log.type == 2 ? Log.DEBUG : Log.INFO, "JRTC", log.log);
    }

    boolean uploadLog(String server) {
        return false;
    }

    /** The stand-in's signalling has no connection to move. */
    void netChange(JRTCParam.Net net) {
    }

    /** A user's uri is "user:" and their id. */
    String userUriToUserId(String uri) {
        return uri != null && uri.startsWith("user:") ? uri.substring(5) : uri;
    }

    /** Joins [channelId] as [userId], sending audio and video as asked; returns the conference's id. */
    long joinConf(String channelId, String userId, boolean audio, boolean video) {
        long confId = lastConfId.incrementAndGet();
        conferences.put(channelId, confId);
        notify(JRTCChannelNotify.JOIN_OK, json("confId", confId, "number", confId, "partps", new JSONArray().put(partp(userId, audio, video))));
        return confId;
    }

    void leaveConf(String channelId) {
        Long confId = conferences.remove(channelId);
        if (confId != null) {
            notify(JRTCChannelNotify.DID_LEAVE, json("confId", confId, "number", confId, "reason", 0));
        }
    }

    /** [userId] joins the joined channel [channelId], with audio and video. */
    public void otherJoined(String channelId, String userId) {
        Long confId = conferences.get(channelId);
        if (confId != null) {
            notify(JRTCChannelNotify.PARTICIPANT_JOINED, json("confId", confId, "number", confId, "partp", partp(userId, true, true)));
        }
    }

    /** [userId] leaves the joined channel [channelId]. */
    public void otherLeft(String channelId, String userId) {
        Long confId = conferences.get(channelId);
        if (confId != null) {
            notify(JRTCChannelNotify.PARTICIPANT_LEFT, json("confId", confId, "number", confId, "partp", partp(userId, false, false)));
        }
    }

    private static JSONObject partp(String userId, boolean audio, boolean video) {
        return json("userId", userId, "uri", "user:" + userId, "state", (audio ? 8 : 0) | (video ? 4 : 0));
    }

    /** A notice's info from its keys and values. */
    private static JSONObject json(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    private void notify(String name, JSONObject info) {
        String text = info == null ? null : info.toString();
        main.post(() -> {
            for (MtcNotifyListener listener : listeners) {
                listener.onNotify(name, 0, text);
            }
        });
    }
}
