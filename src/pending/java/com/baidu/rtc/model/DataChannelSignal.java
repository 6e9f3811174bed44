/*
 * Runs room signalling over WebRTC data channels. It builds JSON requests (subscribe, unsubscribe,
 * pause/resume, configure, user messages), frames them and sends each on the data channel
 * registered for its channel number. Incoming JSON is dispatched by its "type" field and the
 * results reach a Callback. Shared state ties the methods together: streamList holds what each
 * remote user publishes, audioMids/videoMids map local subscriber track mids to the feed received
 * on them, and transactions hold requests waiting for a BRTC_CLIENT_SIGNAL reply. Subscribing
 * needs the subscriber connection from onConnection and a subscriber ICE state of CONNECTED or
 * COMPLETED; earlier requests are parked in pendingTasks and replayed by onIceConnectState.
 */
package com.baidu.rtc.model;

import android.os.Handler;
import android.text.TextUtils;

import com.baidu.rtc.JanusTransaction;
import com.baidu.rtc.RtcPeerConnection;
import com.baidu.rtc.base.log.Logger;
import com.baidu.rtc.base.util.UrlEncoder;
import com.baidu.rtc.listener.DataChannelListener;
import com.baidu.rtc.model.has.RtcConfig;
import com.baidu.rtc.model.has.SdpInfo;
import com.quavito.BRTCSetting;
import com.quavito.DataChannel;
import com.quavito.Logging;
import com.quavito.PeerConnection;
import com.quavito.rain;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements DataChannelListener, so the transport layer feeds it connections (onConnection), ICE
 * changes (onIceConnectState), opened channels (onOpen) and raw frames (onMessage); the rest is
 * driven by the public send and subscribe methods.
 */
public class DataChannelSignal implements DataChannelListener {

    private static final String TAG = "brtc_DataChannel";

    /**
     * Values of the top-level "type" field of every JSON frame; onMessage dispatches on them, and
     * outgoing requests and messages use the client ones.
     */
    private static final String SERVER_BROADCAST_EVENT_TYPE = "BRTC_SERVER_BROADCAST_EVENT";

    /**
     * 客户端广播消息
     */
    private static final String CLIENT_BROADCAST_EVENT_TYPE = "BRTC_CLIENT_BROADCAST_EVENT";

    /**
     * 客户端p2p消息通知
     */
    private static final String CLIENT_P2P_EVENT_TYPE = "BRTC_CLIENT_P2P_EVENT";

    private static final String SERVER_P2P_EVENT_TYPE = "BRTC_SERVER_P2P_EVENT";

    /**
     * Requests (update_streams, pause_resume, configure, unsubscribe) go out with
     * CLIENT_SIGNAL_TYPE, and replies arriving with the same type are matched to their transaction
     * in handleClientSignal.
     */
    private static final String CLIENT_SIGNAL_TYPE = "BRTC_CLIENT_SIGNAL";
    private static final String SERVER_SIGNAL_TYPE = "BRTC_SERVER_SIGNAL";

    /**
     * 客户端发送的消息可靠通道
     */
    private static final String CLIENT_MESSAGE_TYPE = "BRTC_CLIENT_MESSAGE";

    /**
     * 客户端发送的消息，不可靠通道
     */
    private static final String CLIENT_UNRELIABLE_MESSAGE_TYPE = "BRTC_CLIENT_UNRELIABLE_MESSAGE";

    /**
     * 客户端发送 p2p 消息
     */
    private static final String CLIENT_P2P_MESSAGE_TYPE = "BRTC_CLIENT_P2P_MESSAGE";

    /**
     * Requests awaiting a reply, keyed by transactionId. An entry is added just before its request
     * is sent. handleClientSignal removes it when a reply with that id arrives, and destroy drops
     * them all. An entry whose send failed stays until then.
     */
    private final ConcurrentHashMap<String, JanusTransaction> transactions = new ConcurrentHashMap<>();
    /**
     * Open data channels keyed by the channel number given to onOpen. sendMessage and
     * sendHeartbeat look channels up by that number, so each kind of message travels on its own
     * channel.
     */
    private final ConcurrentHashMap<Integer, DataChannel> dataChannels = new ConcurrentHashMap<>();

    /**
     * Handle ids assigned from outside. Subscription requests use subscriberHandleId, local
     * pause/resume uses publisherHandleId, and onIceConnectState tells the connections apart by
     * them. Both start at 0, so before they are set an ICE event matches the publisher branch
     * first.
     */
    public BigInteger subscriberHandleId = BigInteger.valueOf(0);
    public BigInteger publisherHandleId = BigInteger.valueOf(0);
    /**
     * Set by onConnection. The subscriber connection's audioTracks and videoTracks maps bound and
     * supply subscriptions, and its eventListener receives render and stats notifications.
     */
    private RtcPeerConnection publisherConnection = null;
    private RtcPeerConnection subscriberConnection = null;

    /**
     * Local publish description; sendLocalTracks refuses to run while it is null and reads the
     * track list from its sdpId.
     */
    private SdpInfo publishConfig = null;

    /**
     * Subscription bookkeeping: key is the mid of a local subscriber track, value is the remote
     * feed id received on it. allocMediaTrackMid adds entries; unsubscribe replies and user leave
     * remove them. A feed holds at most one mid per media type, because subscribeStreams checks
     * hasStream before allocating.
     */
    private ConcurrentHashMap<String, Long> videoMids = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, Long> audioMids = new ConcurrentHashMap<>();

    //stream list
    private StreamList streamList = new StreamList();

    /**
     * roomConfig supplies the local id (ssrc), nickname, subscription mode (videoMinBitrate), feed
     * limit (videoMaxBitrate) and filters read throughout; handler runs render and stats
     * notifications through postToHandler.
     */
    private Callback callback;
    private RtcConfig roomConfig;
    private Handler handler;

    /**
     * Latest ICE state per connection, written by onIceConnectState; only the subscriber state
     * gates subscribing.
     */
    private PeerConnection.IceConnectionState publisherIceState = PeerConnection.IceConnectionState.NEW;

    private PeerConnection.IceConnectionState subscriberIceState = PeerConnection.IceConnectionState.NEW;

    /**
     * Deferred subscribe work keyed by buildPendingKey(feedId, type), e.g. "42_video". A key
     * already present is not replaced, so the first deferred request for a feed and type wins.
     * Drained by onIceConnectState once subscriber ICE is connected.
     */
    private ConcurrentHashMap<String, Runnable> pendingTasks = new ConcurrentHashMap<>();

    /**
     * Set as the last step of destroy; postToHandler and the posted runnables check it so
     * connections are not touched after teardown.
     */
    private boolean destroyed = false;

    /**
     * Local tracks from setMediaTracks; subscribeStreams searches them for a type 1 track whose
     * mid equals the newly allocated video mid.
     */
    private ArrayList<BrtcModel2.TrackInfo> tracks;

    public boolean isDestroyed() {
        return destroyed;
    }

    public DataChannelSignal(Callback callback, RtcConfig roomConfig, Handler handler) {
        this.callback = callback;
        this.roomConfig = roomConfig;
        this.handler = handler;
    }

    /**
     * Reverse lookup from a subscriber track mid to the feed received on it, used to attach a feed
     * id to server "media" events. Returns 0 for an empty or unknown type, or for a mid not
     * currently allocated. mid must be non-null when type names audio or video. Example: with
     * videoMids {"v1"→42}, ("v1", "video") gives 42 and ("v1", "audio") gives 0.
     */
    public long getFeedIdByMid(String mid, String type) {
        if (TextUtils.isEmpty(type)) {
            return 0;
        }

        if (mediaTypeFromName(type) == Callback.MediaType2.AUDIO) {
            for (Map.Entry<String, Long> audioItem : audioMids.entrySet()) {
                if (mid.equals(audioItem.getKey())) {
                    return audioItem.getValue();
                }
            }
        }

        if (mediaTypeFromName(type) == Callback.MediaType2.VIDEO) {
            for (Map.Entry<String, Long> videoItem : videoMids.entrySet()) {
                if (mid.equals(videoItem.getKey())) {
                    return videoItem.getValue();
                }
            }
        }

        return 0;
    }

    public void setPublishConfig(SdpInfo publishConfig) {
        this.publishConfig = publishConfig;
    }

    /**
     * Pauses or resumes local publishing. Each non-data track parsed from publishConfig.sdpId
     * becomes a StreamInfo with sending = enable, is filtered by media type name (empty means
     * all), and the list goes out as one pause_resume on the publisher handle. Returns false only
     * when publishConfig is unset; true does not report whether the send succeeded.
     */
    public boolean sendLocalTracks(boolean enable, String type) {
        if (publishConfig == null) {
            return false;
        }
        ArrayList<Callback.StreamInfo> streamList = new ArrayList<>();
        ArrayList<BrtcModel2.TrackInfo> ls = BrtcModel2.parseStreamInfo(publishConfig.sdpId);
        for (BrtcModel2.TrackInfo item : ls) {

            Callback.StreamInfo stream = toStreamInfo(item, enable);
            // 3: data channel track
            if (item.type == 3) {
                continue;
            }

            // type is compared with the track's media type name, such as "audio" or "video".
            if (TextUtils.isEmpty(type)) {
                streamList.add(stream);
            } else if (item.getMediaType().equals(type)) {
                streamList.add(stream);
            }

        }
        // An empty list is still sent, which produces a pause_resume carrying no streams.
        sendPauseResume(publisherHandleId.longValue(), streamList);
        return true;
    }

    /**
     * The empty type makes sendLocalTracks keep every audio and video track.
     */
    public boolean sendAllLocalTracks(boolean enable) {
        return sendLocalTracks(enable, "");
    }

    /**
     * Manual subscribe for a user already in streamList. It keeps that user's video streams when
     * videoOn and audio streams when audioOn, then hands a fresh Publisher to subscribeStreams.
     * Returns false for an unknown user. true only means the request was handed over:
     * subscribeStreams may still defer it until ICE connects or filter every stream out.
     */
    public boolean subscribeRemoteUser(final long feedId, boolean videoOn, boolean audioOn) {
        if (streamList.isEmpty()) {
            return false;
        }

        if (!streamList.containsUid(feedId)) {
            return false;
        }

        Callback.Publisher streamInfo = streamList.getStream(feedId);
        if (streamInfo != null) {
            ArrayList<Callback.StreamInfo> streams = new ArrayList<>();
            for (Callback.StreamInfo item : streamInfo.streams) {
                logDebug(
                        "subscribeRemoteUser, type: " + mediaTypeName(item.type) + ", mid:"
                                + item.mid);
                if (item.type == Callback.MediaType2.VIDEO && videoOn) {
                    streams.add(item);
                } else if (item.type == Callback.MediaType2.AUDIO && audioOn) {
                    streams.add(item);
                }
            }

            Callback.Publisher publisher = new Callback.Publisher();
            publisher.streams = streams;
            publisher.userId = feedId;
            publisher.displayName = streamInfo.displayName;

            subscribeStreams(publisher);

            logDebug("subscribeRemoteUser, hasVideo:" + videoOn + ", hasAudio:" + audioOn
                    + ", list:" + streams.size());

            return true;
        }

        return false;
    }

    /**
     * 用户主动取消订阅
     */
    public boolean unsubscribeRemoteUser(final long feedId, final ArrayList<FeedInfo> feeds) {
        // Sends an unsubscribe for the listed local mids (FeedInfo.label) on the subscriber
        // handle; feeds must be non-null. The mid bookkeeping is released only when the server
        // replies, inside the success callback. An empty list returns false without sending.
        if (feeds.isEmpty()) {
            return false;
        }

        ArrayList<Callback.StreamInfo> streams = new ArrayList<>();

        for (FeedInfo item : feeds) {
            Callback.StreamInfo streamInfo = new Callback.StreamInfo();
            streamInfo.type = mediaTypeFromName(item.type);
            streamInfo.mid = item.label;
            streams.add(streamInfo);
        }

        JanusTransaction janusTransaction = new JanusTransaction();
        janusTransaction.successCallback = new JanusTransaction.SuccessCallback() {
            @Override
            public void success(JSONObject response) {
                logDebug(
                        "ubSubscribeRemoteUser, feedId:" + feedId + ",response:"
                                + response.toString());

                // For each listed type, frees one mid of this feed by removing the first map entry
                // whose value equals feedId; the autoboxed long compares by value. The entry is
                // chosen by feed, not by the listed mid.
                for (FeedInfo item : feeds) {
                    if (mediaTypeFromName(item.type) == Callback.MediaType2.VIDEO) {
                        videoMids.values().remove(feedId);
                        logDebug("ubSubscribeRemoteUser, remove video track, feedId:" + feedId);
                    } else if (mediaTypeFromName(item.type) == Callback.MediaType2.AUDIO) {
                        audioMids.values().remove(feedId);
                        logDebug("ubSubscribeRemoteUser, remove audio track, feedId:" + feedId);
                    }
                }
                callback.onUnSubscribeStream(feeds);
            }
        };

        sendUnsubscribe(janusTransaction, subscriberHandleId.longValue(), streams);
        return true;
    }

    /**
     * userId 0 sends a room-wide message, and any other value sends a point-to-point message to
     * that user. reliable only changes room-wide messages (see sendMessageObject).
     */
    public void sendBroadcastEvent(String event, long userId, boolean reliable) {
        Callback.UserMessage msg = new Callback.UserMessage();
        msg.toAll = userId == 0;
        msg.fromUserId = roomConfig.ssrc;
        msg.message = event;
        msg.toUserId = userId;
        msg.reliable = reliable;
        sendMessageObject(msg);
    }

    //对自身的状态(哪些媒体暂停哪些恢复)广播
    public void sendUserStreamState(Callback.UserStreamState state) {
        // Broadcasts a userstreamstate event on channel 4 listing each stream's mid, sending flag
        // and type name. Receivers turn it back into a UserStreamState in handleClientBroadcast
        // and report it via onUserBroadcastState. roomId is taken from roomConfig.timeoutMs.
        try {
            JSONObject msg = new JSONObject();
            JSONObject data = new JSONObject();
            msg.put("type", CLIENT_BROADCAST_EVENT_TYPE);

            data.put("event", "userstreamstate");
            data.put("userId", state.userId);
            data.put("nickname", state.nickname);
            data.put("roomId", roomConfig.timeoutMs);
            JSONArray streams = new JSONArray();
            for (Callback.StreamInfo item : state.streams) {
                JSONObject stream = new JSONObject();
                stream.put("mid", item.mid);
                stream.put("sending", item.sending);
                stream.put("type", mediaTypeName(item.type));
                streams.put(stream);
            }
            data.put("streams", streams);
            msg.put("data", data);

            sendMessage(msg.toString(), 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Core subscribe routine. It is synchronized so that mid allocation and the bookkeeping maps
     * change under one lock. Before subscriber ICE is connected it parks retries. Otherwise it
     * filters the publisher's streams, reserves a free local track mid per accepted stream and
     * sends one update_streams request. When the reply arrives, it reports the feeds and posts
     * render/stats notifications.
     */
    private synchronized void subscribeStreams(final Callback.Publisher publisher) {
        // Value 1 is the mode in which handleAutoPublish, driven by server feedInfo events,
        // reports subscriptions instead.
        if (roomConfig.videoMinBitrate == 1) {
            return;
        }

        if (subscriberIceState != PeerConnection.IceConnectionState.CONNECTED
                && subscriberIceState != PeerConnection.IceConnectionState.COMPLETED) {
            // execute later to auto subscribe
            for (Callback.StreamInfo streamInfo : publisher.streams) {
                // One runnable is parked per new feed/type key, and each re-runs this method with
                // the whole publisher. If audio and video keys are both new, both runnables
                // re-submit; the second run skips the types the first one recorded, through
                // hasStream.
                String key = buildPendingKey(publisher.userId, mediaTypeName(streamInfo.type));
                if (!pendingTasks.containsKey(key)) {
                    logDebug(
                            "mSubscribeTask, add New Task:" + publisher.userId + ", mid:"
                                    + streamInfo.mid);
                    pendingTasks.put(key, new Runnable() {
                        @Override
                        public void run() {
                            subscribeStreams(publisher);
                        }
                    });
                }
            }
            logDebug("manualSubscribeStreams ice not finish!, feedId:" + publisher.userId);
            return;
        }

        // Every accepted stream goes into this single feed entry. feeds always holds one element,
        // so the later size check effectively tests feed.streams.
        ArrayList<Callback.Publisher> feeds = new ArrayList<>();
        Callback.Publisher feed = new Callback.Publisher();
        feeds.add(feed);

        //callback fe stream events
        final ArrayList<FeedInfo> fs = new ArrayList<>();
        Callback.StreamInfo videoStream = null;
        Callback.StreamInfo audioStream = null;
        for (Callback.StreamInfo stream : publisher.streams) {
            int type = stream.type;
            Logging.d(TAG,
                    "SubscribeStreams stream type:" + mediaTypeName(stream.type) + ", mid:"
                            + stream.mid + ", connected:" + stream.connected);

            // Filter order: data streams; video when roomConfig.externalVideoCapture is false;
            // audio when roomConfig.subscribeAudio is false; audio when the mode value is 3.
            if (type == Callback.MediaType2.DATA) {
                continue;

            } else if (!roomConfig.externalVideoCapture && type == Callback.MediaType2.VIDEO) {
                logDebug("skip video stream");
                continue;
            } else if (!roomConfig.subscribeAudio && stream.type == Callback.MediaType2.AUDIO) {
                logDebug("skip audio stream");
                continue;
            } else if (roomConfig.videoMinBitrate == 3 && type
                    == Callback.MediaType2.AUDIO) {
                logDebug("skip audio stream, by meeting mode!");
                continue;
            }

            // Skips a type this feed already holds a mid for, so repeated calls do not subscribe
            // it twice.
            if (hasStream(publisher.userId, type)) {
                Logging.w(TAG, "checkStreamExist already subscribe! ");
                continue;
            }

            if (!canSubscribe(publisher.userId, type)) {
                Logging.w(TAG,
                        "checkSubscribeMore cannot subscribe, id:" + publisher.userId + ", type:"
                                + type);
                continue;
            }

            // The mid is reserved in audioMids/videoMids right away, before the server confirms. A
            // request that gets no reply keeps the reservation until unsubscribe or user leave.
            String subscribeMid = allocMediaTrackMid(publisher.userId, type);
            if (TextUtils.isEmpty(subscribeMid)) {
                Logging.w(TAG, "findAllocMediaTrackMid failed (subscribeMid = empty) ");
                continue;
            }
            // mid is the local subscriber track, feedMid the remote publisher's mid, and
            // mediaIndex is fixed at 0; sendSubscribe writes them as mid, feed_mid and mindex.
            Callback.StreamInfo selectStream = new Callback.StreamInfo(type, subscribeMid,
                    stream.mid, 0);

            feed.userId = publisher.userId;
            feed.streams.add(selectStream);
            if (selectStream.type == Callback.MediaType2.VIDEO) {
                videoStream = selectStream;
            } else if (selectStream.type == Callback.MediaType2.AUDIO) {
                audioStream = selectStream;
            }

            // FeedInfo reported to onSubscribeStream: label holds the local mid, and enabled
            // mirrors the publisher-side connected flag.
            FeedInfo f = new FeedInfo();
            f.enabled = stream.connected;
            f.feedId = BigInteger.valueOf(publisher.userId);
            f.label = selectStream.mid;
            f.type = mediaTypeName(selectStream.type);
            f.tag = "";
            f.displayName = publisher.displayName;
            fs.add(f);
        }

        if (feeds.size() > 0 && feed.streams.size() > 0) {
            // Before a subscriber video track switches to a new feed, the ssrc of the matching
            // local type 1 track is passed to BRTCSetting.clearVideoTransport. This step is
            // skipped when setMediaTracks was never called.
            if (videoStream != null && tracks != null && !TextUtils.isEmpty(videoStream.mid)) {
                for (BrtcModel2.TrackInfo local : tracks) {
                    // 1: local video track
                    if (local.type == 1
                            && local.mid.equals(videoStream.mid)) {
                        logDebug("clearVideoTransport, ssrc:" + local.ssrc);
                        BRTCSetting.clearVideoTransport(local.ssrc);
                        break;
                    }
                }
            }
            final Callback.StreamInfo video = videoStream;
            final Callback.StreamInfo audio = audioStream;

            JanusTransaction janusTransaction = new JanusTransaction();
            // Runs from handleClientSignal when the reply arrives. The render and stats
            // notifications are posted to the handler and re-check destroyed when they run,
            // because destroy may happen between posting and execution.
            janusTransaction.successCallback = new JanusTransaction.SuccessCallback() {
                @Override
                public void success(JSONObject response) {
                    try {
                        logDebug("subscribeStream, response: " + response.toString());
                        if (fs.size() > 0) {
                            callback.onSubscribeStream(fs);
                        }
                        if (video != null) {
                            postToHandler(new Runnable() {
                                @Override
                                public void run() {
                                    if (destroyed) {
                                        return;
                                    }
                                    subscriberConnection.eventListener.onRemoteRender(
                                            subscriberConnection,
                                            video.mid);
                                    //for video or audio, notify we need stats
                                    subscriberConnection.eventListener.onRemoteStreamStats(
                                            "video", video.mid);
                                }
                            });
                        }
                        if (audio != null) {
                            postToHandler(new Runnable() {
                                @Override
                                public void run() {
                                    if (destroyed) {
                                        return;
                                    }
                                    subscriberConnection.eventListener.onRemoteStreamStats(
                                            "audio",
                                            audio.mid);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            sendSubscribe(janusTransaction, subscriberHandleId.longValue(), feeds);

        } else {
            logDebug("manualSubscribeStreams list size = 0!");
        }
    }

    /**
     * 根据策略，和当前占用的 track 情况，决定是否订阅
     */
    private boolean canSubscribe(long feedId, int type) {
        // Admission rule for one more subscription of a media type. Modes 1 and 3 admit
        // everything. Otherwise a free local track of that type is required, and then the number
        // of distinct feeds holding any mid is compared with roomConfig.videoMaxBitrate. Data
        // passes; any other type returns false.
        synchronized (this) {
            if (roomConfig.videoMinBitrate == 1
                    || roomConfig.videoMinBitrate == 3) {
                return true;
            }

            // feeds is the set of distinct users holding an audio or video mid. Each of them must
            // still be in streamList, since its publishMode is read below.
            ArrayList<Long> videoStreams = new ArrayList<>(videoMids.values());
            ArrayList<Long> audioStreams = new ArrayList<>(audioMids.values());
            //音视频是两个独立的池子
            int leftAudio = subscriberConnection.audioTracks.size() - audioMids.size();
            int leftVideo = subscriberConnection.videoTracks.size() - videoMids.size();

            HashSet<Long> feeds = new HashSet<>();
            feeds.addAll(videoStreams);
            feeds.addAll(audioStreams);
            // Counts feeds whose publishMode is exactly audio-only or video-only. An "av"
            // publisher has mode 6 (AUDIO|VIDEO) and counts toward neither total.
            int totalAudio = 0;
            int totalVideo = 0;
            Callback.Publisher item = null;
            for (Long uid : feeds) {
                item = streamList.getStream(uid);
                int publishMode = item.publishMode;
                if (publishMode == Callback.MediaType2.AUDIO) {
                    totalAudio += 1;
                } else if (publishMode == Callback.MediaType2.VIDEO) {
                    totalVideo += 1;
                }
            }

            // Worked example with videoMaxBitrate 3. Two held feeds plus a free audio track: 2+1
            // <= 3, admitted. Three held feeds, all "av" (both totals 0): only a feed already
            // among them is admitted. Four held feeds with totalAudio 1: 1+0+3 >= 4, admitted, so
            // single-media feeds let the limit be exceeded.
            if (Callback.MediaType2.AUDIO == type) { // audio
                if (leftAudio <= 0) {
                    return false;
                } else if (feeds.size() + 1 <= roomConfig.videoMaxBitrate) {
                    return true;
                }

                if (feeds.size() >= roomConfig.videoMaxBitrate) {
                    if (totalAudio == totalVideo && totalVideo == 0) {
                        for (Long id : feeds) {
                            if (id == feedId) {
                                return true;
                            }
                        }
                        return false;
                    }
                    //在超过最大路数时,稍微多订阅一点
                    if ((totalAudio + totalVideo) + roomConfig.videoMaxBitrate >= feeds.size()) {
                        return true;
                    }
                }

                return false;
            } else if (Callback.MediaType2.VIDEO == type) {
                // Video applies the same steps as audio against the video track pool and
                // videoMids.
                if (leftVideo == 0) {
                    return false;
                } else if (feeds.size() + 1 <= roomConfig.videoMaxBitrate) {
                    return true;
                }

                if (feeds.size() >= roomConfig.videoMaxBitrate) {
                    if (totalAudio == totalVideo && totalVideo == 0) {
                        for (Long id : feeds) {
                            if (id == feedId) {
                                return true;
                            }
                        }
                        return false;
                    }
                    //在超过最大路数时,稍微多订阅一点
                    if ((totalAudio + totalVideo) + roomConfig.videoMaxBitrate >= feeds.size()) {
                        return true;
                    }
                }
                return false;
            } else if (Callback.MediaType2.DATA == type) {
                return true;
            }

        }
        return false;
    }

    /**
     * Tears down local state. It may destroy the video transport, then drops parked subscribe
     * retries, known streams, outstanding transactions and the channel map, and finally sets
     * destroyed. Channels are forgotten here, not closed, so later sendMessage calls return false.
     * audioMids, videoMids and the connection references are left as they are.
     */
    public void destroy() {
        //clear video transport
        try {
            // Throwable is caught so that a failure in the video transport teardown still lets the
            // state below be cleared.
            if (rain.wa()) {
                BRTCSetting.destroyVideoTransport();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        pendingTasks.clear();
        streamList.clearStreams();
        transactions.clear();
        dataChannels.clear();
        destroyed = true;

        logDebug("DataChannelSignal destroy!");
    }

    /**
     * 判断请求的媒体流是否已经订阅过
     */
    private synchronized boolean hasStream(final long feedId, int type) {
        // True when the feed already holds a mid of the given type. Types other than audio and
        // video give false.
        if (type == Callback.MediaType2.AUDIO) {
            for (final Map.Entry<String, Long> audioItem : audioMids.entrySet()) {
                if (feedId == audioItem.getValue()) {
                    logDebug("checkStreamExist audio mid already exist!");
                    return true;
                }
            }
        } else if (type == Callback.MediaType2.VIDEO) {
            for (final Map.Entry<String, Long> videoItem : videoMids.entrySet()) {
                if (feedId == videoItem.getValue()) {
                    logDebug("checkStreamExist video mid already exist!");
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Builds an update_streams request in which each stream has action "switch", pointing a local
     * mid at a remote feed_id and feed_mid, and sends it on channel 7. The transaction is
     * registered before sending so handleClientSignal can find the reply. A JSON error is printed
     * and nothing is sent.
     */
    private void sendSubscribe(JanusTransaction transaction, long handleId,
                               ArrayList<Callback.Publisher> feeds) {
        try {
            JSONObject msg = new JSONObject();
            JSONObject data = new JSONObject();
            JSONArray feedList = new JSONArray();

            msg.put("type", CLIENT_SIGNAL_TYPE);
            msg.put("id", roomConfig.ssrc);
            data.put("request", "update_streams");
            data.put("transaction", transaction.transactionId);
            data.put("handle_id", handleId);

            for (Callback.Publisher item : feeds) {
                JSONObject feed = new JSONObject();
                feed.put("id", item.userId);

                JSONArray streams = new JSONArray();
                for (Callback.StreamInfo stream : item.streams) {
                    JSONObject streamJ = new JSONObject();
                    streamJ.put("mid", stream.mid);
                    streamJ.put("action", "switch");
                    streamJ.put("type", mediaTypeName(stream.type));
                    streamJ.put("mindex", stream.mediaIndex);

                    streamJ.put("feed_id", item.userId);
                    streamJ.put("feed_mid", stream.feedMid);
                    streams.put(streamJ);
                }

                feed.put("streams", streams);
                feedList.put(feed);
            }

            data.put("feeds", feedList);
            msg.put("data", data);
            transactions.put(transaction.transactionId, transaction);
            sendMessage(msg.toString(), 7);
            logDebug("subscribeStream,  msg:" + msg.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * pause_resume request: pause is the inverse of sending, and method carries StreamInfo.source
     * ("client" when built by toStreamInfo). Sent on channel 5. Returns the registered
     * transaction, which gets no success callback here.
     */
    private JanusTransaction sendPauseResume(long handleId, ArrayList<Callback.StreamInfo> streams) {
        JanusTransaction transaction = new JanusTransaction();
        try {
            JSONObject msg = new JSONObject();
            JSONObject data = new JSONObject();
            JSONArray pauseStreams = new JSONArray();

            msg.put("type", CLIENT_SIGNAL_TYPE);
            data.put("request", "pause_resume");
            data.put("transaction", transaction.transactionId);
            data.put("handle_id", handleId);

            for (Callback.StreamInfo stream : streams) {
                JSONObject streamJ = new JSONObject();
                streamJ.put("type", mediaTypeName(stream.type));
                streamJ.put("mid", stream.mid);
                streamJ.put("pause", !stream.sending);
                streamJ.put("method", stream.source);
                pauseStreams.put(streamJ);
            }
            data.put("streams", pauseStreams);

            msg.put("data", data);
            transactions.put(transaction.transactionId, transaction);
            sendMessage(msg.toString(), 5);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return transaction;
    }

    /**
     * configure request whose streams come from StreamInfo.toJson (type, mid, sending), sent on
     * channel 5; its transaction is registered without a callback.
     */
    private void sendConfigure(long handleId, ArrayList<Callback.StreamInfo> streams) {
        try {
            JanusTransaction transaction = new JanusTransaction();
            JSONObject msg = new JSONObject();
            JSONObject data = new JSONObject();
            JSONArray localStreams = new JSONArray();

            msg.put("type", CLIENT_SIGNAL_TYPE);
            data.put("request", "configure");
            data.put("transaction", transaction.transactionId);
            data.put("handle_id", handleId);

            for (Callback.StreamInfo stream : streams) {
                localStreams.put(stream.toJson());
            }

            data.put("streams", localStreams);
            msg.put("data", data);
            transactions.put(transaction.transactionId, transaction);
            sendMessage(msg.toString(), 5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * configure request on the caller's transaction carrying a receive flag per mid, sent on
     * channel 7. setRemotePlayState uses it to stop or restart receiving on subscriber tracks.
     */
    private void sendConfigureStreams(JanusTransaction transaction, long handleId,
                                      ArrayList<Callback.StreamInfo> localStreams) {
        try {
            JSONObject msg = new JSONObject();
            JSONObject data = new JSONObject();
            JSONArray streams = new JSONArray();

            msg.put("type", CLIENT_SIGNAL_TYPE);
            data.put("request", "configure");
            data.put("transaction", transaction.transactionId);
            data.put("handle_id", handleId);

            for (Callback.StreamInfo stream : localStreams) {
                JSONObject streamJ = new JSONObject();
                streamJ.put("mid", stream.mid);
                streamJ.put("receive", stream.receive);
                streamJ.put("type", mediaTypeName(stream.type));
                streams.put(streamJ);
            }

            data.put("streams", streams);
            msg.put("data", data);
            transactions.put(transaction.transactionId, transaction);

            sendMessage(msg.toString(), 7);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * unsubscribe request listing the local mid and type name of each stream, sent on channel 7
     * after its transaction is registered.
     */
    private void sendUnsubscribe(JanusTransaction transaction, long handleId,
                                 ArrayList<Callback.StreamInfo> feeds) {
        try {
            JSONObject msg = new JSONObject();
            JSONObject data = new JSONObject();
            JSONArray streams = new JSONArray();

            msg.put("type", CLIENT_SIGNAL_TYPE);
            data.put("request", "unsubscribe");
            data.put("transaction", transaction.transactionId);
            data.put("handle_id", handleId);

            for (Callback.StreamInfo stream : feeds) {
                JSONObject feed = new JSONObject();
                feed.put("mid", stream.mid);
                feed.put("type", mediaTypeName(stream.type));
                streams.put(feed);
            }

            data.put("streams", streams);
            msg.put("data", data);
            transactions.put(transaction.transactionId, transaction);
            sendMessage(msg.toString(), 7);

            logDebug("ubSubscribeStream,  msg:" + msg.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a two-byte frame on channel 4: byte 0 is 0, byte 1 is 10, and there is no payload.
     * Returns false when channel 4 is not open; otherwise it returns what DataChannel.send
     * returns.
     */
    public boolean sendHeartbeat() {
        DataChannel dc = dataChannels.get(4);
        if (dc == null) {
            logDebug("shutdownChannel, but dc = null");
            return false;
        }

        int length = 2;
        byte[] bytes = new byte[length];
        bytes[1] = (byte) 10;
        ByteBuffer buf = ByteBuffer.wrap(bytes);
        return dc.send(new DataChannel.Buffer(buf, true));
    }

    /**
     * Chooses both the JSON type and the channel. Room-wide reliable goes as BRTC_CLIENT_MESSAGE
     * on channel 2, and room-wide unreliable as BRTC_CLIENT_UNRELIABLE_MESSAGE on channel 3.
     * Anything else is BRTC_CLIENT_P2P_MESSAGE with a "to" field on channel 1. from and to sit at
     * the top level and the text under data.message, where dispatchUserMessage reads them back.
     */
    private void sendMessageObject(Callback.UserMessage content) {
        try {
            JSONObject msg = new JSONObject();
            JSONObject data = new JSONObject();
            int type = 1;
            if (content.toAll) {
                if (content.reliable) {
                    msg.put("type", CLIENT_MESSAGE_TYPE);
                    type = 2;
                } else {
                    msg.put("type", CLIENT_UNRELIABLE_MESSAGE_TYPE);
                    type = 3;
                }
            } else {
                msg.put("type", CLIENT_P2P_MESSAGE_TYPE);
                msg.put("to", content.toUserId);
                type = 1;
            }

            //from
            msg.put("from", content.fromUserId);
            data.put("event", "usermessage");
            data.put("message", content.message);
            msg.put("data", data);
            sendMessage(msg.toString(), type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Room-wide event carrying the local id (roomConfig.ssrc) and nickname, sent on channel 2.
     * Receivers route it through handleClientBroadcast by its event name, e.g. "leaved" frees the
     * sender's subscriptions.
     */
    public void sendRoomEvent(String content) {
        try {
            JSONObject msg = new JSONObject();
            JSONObject data = new JSONObject();
            msg.put("type", CLIENT_BROADCAST_EVENT_TYPE);

            data.put("event", content);
            data.put("userId", roomConfig.ssrc);
            data.put("nickname", roomConfig.clientName);
            data.put("roomId", roomConfig.timeoutMs);
            msg.put("data", data);
            sendMessage(msg.toString(), 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Completes a pending request: data.transaction in the reply selects the stored
     * JanusTransaction, whose success callback receives the whole message before the entry is
     * removed. Replies for unknown ids are only logged.
     */
    private void handleClientSignal(JSONObject msg) {
        if (msg == null) {
            return;
        }
        if (msg.optJSONObject("data") == null) {
            return;
        }

        try {
            JSONObject data = msg.optJSONObject("data");
            String request = data.optString("type");
            String transactionId = data.optString("transaction");
            long handleId = data.optLong("handleId");
            JSONArray streams = data.optJSONArray("streams");
            for (int i = 0; i < streams.length(); ++i) {
                JSONObject stream = streams.optJSONObject(i);
                String mid = stream.optString("mid");
                if ("update_streams".equals(request)) {
                    String action = stream.optString("action");
                } else if ("configure".equals(request)) {
                }
                boolean success = stream.optBoolean("success");
            }

            // The callback runs synchronously on the thread that delivered onMessage, before the
            // entry is removed.
            if (transactions.containsKey(transactionId)) {
                JanusTransaction transaction = transactions.get(transactionId);
                if (transaction != null && transaction.successCallback != null) {
                    transaction.successCallback.success(msg);
                }
                transactions.remove(transactionId);
            } else {
                logDebug("dealClientSignal, transcation not found!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles server events addressed to this client, chosen by data.event. brtcup reports the
     * handle and client UDP address; media reports a receiving/sending change with the feed found
     * through getFeedIdByMid; slowlink reports NACK counts. feedInfo drives handleAutoPublish, and
     * shutdown raises onError with ErrorCode2.SHUTDOWN and the data object. Other events are
     * ignored.
     */
    private void handleServerP2PEvent(JSONObject msg, BigInteger senderHandleId) {
        if (msg == null) {
            return;
        }
        if (msg.optJSONObject("data") == null) {
            return;
        }

        String event = msg.optJSONObject("data").optString("event");
        JSONObject data = msg.optJSONObject("data");

        if ("brtcup".equals(event)) {
            long handleId = data.optLong("handleId");
            String clientUdpIp = data.optString("clientUdpIp");

            if (callback != null) {
                callback.onWebrtcUp(handleId, clientUdpIp);
            }

        } else if ("media".equals(event)) {
            //receiving, type, mid, handleId
            String mid = data.optString("mid");
            long handleId = data.optLong("handleId");
            String name = data.optString("type");
            boolean receiving = false;
            // receiving comes from "receiving" if present, otherwise from "sending", otherwise it
            // stays false.
            if (data.has("receiving")) {
                receiving = data.optBoolean("receiving");
            } else if (data.has("sending")) {
                receiving = data.optBoolean("sending");
            }

            long feedId = getFeedIdByMid(mid, name);
            if (callback != null) {
                callback.onMediaState(handleId, feedId, mid, name, receiving);
            }

        } else if ("slowlink".equals(event)) {
            //uplink, nacks, type, mid, handleId
            long handleId = data.optLong("handleId");
            boolean uplink = data.optBoolean("uplink");
            String mid = data.optString("mid");
            String name = data.optString("type");
            int nacks = data.optInt("nacks");

            if (callback != null) {
                callback.onSlowLink(mid, name, nacks, uplink, handleId);
            }
        } else if ("feedInfo".equals(event)) {
            //localhandleid,feedId, mid
            long handleId = data.optLong("handleId");
            long feedId = data.optLong("feedId");
            String mid = data.optString("mid");
            String type = data.optString("type");
            String feedMid = data.optString("feedMid");
            handleAutoPublish(mid, type, feedMid, feedId, handleId);
        } else if ("shutdown".equals(event)) {
            if (callback != null) {
                callback.onError(Callback.ErrorCode2.SHUTDOWN, data);
            }
        }
    }

    private void handleP2PMessage(JSONObject msg) {
        if (msg == null) {
            return;
        }
        if (msg.optJSONObject("data") == null) {
            return;
        }

        String event = msg.optJSONObject("data").optString("event");
        if ("usermessage".equals(event)) {
            dispatchUserMessage(msg, false, true);
        }
    }

    /**
     * Events broadcast by other clients. joined, published and unpublished are only logged. leaved
     * frees that user's subscriptions through handleUserLeave. userstreamstate is rebuilt for
     * onUserBroadcastState, and usermessage is delivered as room-wide and reliable.
     */
    private void handleClientBroadcast(JSONObject msg) {
        if (msg == null) {
            return;
        }
        if (msg.optJSONObject("data") == null) {
            return;
        }

        String event = msg.optJSONObject("data").optString("event");
        JSONObject data = msg.optJSONObject("data");
        Callback.UserInfo2 userInfo = new Callback.UserInfo2();
        userInfo.userId = data.optLong("userId");
        userInfo.nickname = data.optString("nickname");
        if ("joined".equals(event)) {
            handleUserJoin(userInfo.userId, userInfo.nickname);
        } else if ("leaved".equals(event)) {
            handleUserLeave(userInfo.userId, userInfo.nickname);
        } else if ("published".equals(event)) {
            JSONArray streams = data.optJSONArray("streams");
            for (int i = 0; i < streams.length(); ++i) {
                Callback.StreamInfo streamInfo = new Callback.StreamInfo();
                JSONObject stream = streams.optJSONObject(i);
                streamInfo.mid = stream.optString("mid");
                streamInfo.type = mediaTypeFromName(stream.optString("type"));
                streamInfo.sending = stream.optBoolean("sending");
                userInfo.streams.add(streamInfo);
            }
            handlePublished(userInfo.userId, userInfo.nickname, userInfo.streams);
        } else if ("unpublished".equals(event)) {
            handleUnpublished(userInfo.userId, userInfo.nickname);
        } else if ("userstreamstate".equals(event)) {
            Callback.UserStreamState state = new Callback.UserStreamState();
            state.userId = data.optLong("userId");
            state.nickname = data.optString("nickname");
            state.attribute = data.optString("attribute");
            JSONArray streams = data.optJSONArray("streams");
            for (int i = 0; i < streams.length(); ++i) {
                Callback.StreamInfo streamInfo = new Callback.StreamInfo();
                JSONObject stream = streams.optJSONObject(i);
                streamInfo.mid = stream.optString("mid");
                streamInfo.type = mediaTypeFromName(stream.optString("type"));
                streamInfo.sending = stream.optBoolean("sending");
                state.streams.add(streamInfo);
            }
            if (callback != null) {
                callback.onUserBroadcastState(state);
            }
        } else if ("usermessage".equals(event)) {
            dispatchUserMessage(msg, true, true);
        }
    }

    /**
     * toAll and reliable are decided by the caller from the message type, not read from the
     * payload. from and to are top-level fields and the text is data.message; a missing field
     * reads as 0 or an empty string.
     */
    private void dispatchUserMessage(JSONObject msg, boolean toAll, boolean reliable) {
        try {
            String event = msg.optJSONObject("data").optString("event");
            JSONObject data = msg.optJSONObject("data");
            if ("usermessage".equals(event)) {
                Callback.UserMessage message = new Callback.UserMessage();
                message.fromUserId = msg.optLong("from");
                message.toUserId = msg.optLong("to");
                message.message = data.optString("message");
                message.toAll = toAll;
                message.reliable = reliable;
                if (callback != null) {
                    callback.onReceiveUserCustomMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Server broadcasts may be compressed: when "compressed" is true, the data field is a string
     * passed to UrlEncoder.decompress and parsed as JSON. An empty string, a failed decompression
     * or a parse error ends handling with a warning. data.event then selects publishers,
     * published, unpublished, joined or leaved.
     */
    private void handleServerBroadcast(JSONObject msg) {
        if (msg == null) {
            return;
        }
        JSONObject data = null;

        boolean compressed = msg.optBoolean("compressed", false);
        if (compressed) {
            String zipString = msg.optString("data", "");
            if (!TextUtils.isEmpty(zipString)) {
                String unzipJson = UrlEncoder.decompress(zipString);
                if (TextUtils.isEmpty(unzipJson)) {
                    Logging.w(TAG, "dealServerBroadcastEvent result = null");
                    return;
                } else {
                    try {
                        data = new JSONObject(unzipJson);
                        Logging.d(TAG,
                                "dealServerBroadcastEvent un-compressed ok, zip_len:" + zipString.length()
                                        + " plain_len:" + unzipJson.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            data = msg.optJSONObject("data");
        }

        if (data == null) {
            Logging.w(TAG, "dealServerBroadcastEvent JSONObject data = null!");
            return;
        }

        String event = data.optString("event");
        // publishers lists every current publisher with its publish_mode and a connected flag per
        // stream; handlePublisherList announces them and may subscribe.
        if ("publishers".equals(event)) {
            ArrayList<Callback.Publisher> publishers = new ArrayList<>();
            JSONArray publisherList = data.optJSONArray("publishers");
            for (int i = 0; i < publisherList.length(); ++i) {
                Callback.Publisher publisher = new Callback.Publisher();
                //publisher
                JSONObject item = publisherList.optJSONObject(i);
                publisher.userId = item.optLong("userId");
                publisher.displayName = item.optString("display");
                publisher.attribute = item.optString("attribute");
                publisher.publishMode = publishModeFromName(item.optString("publish_mode"));
                //stream
                JSONArray streams = item.optJSONArray("streams");
                for (int j = 0; j < streams.length(); ++j) {
                    JSONObject streamJ = streams.optJSONObject(j);
                    Callback.StreamInfo stream = new Callback.StreamInfo();
                    stream.mid = streamJ.optString("mid");
                    stream.type = mediaTypeFromName(streamJ.optString("type"));
                    stream.connected = streamJ.optBoolean("connected");
                    publisher.streams.add(stream);
                }
                publishers.add(publisher);
            }
            handlePublisherList(publishers);
        } else if ("published".equals(event)) {
            // A single published stream arrives as flat fields (publisher, display, mid, type) and
            // is wrapped into a one-stream Publisher with connected forced to true. The same data
            // also becomes the FeedInfo passed to onPublished.
            Callback.Publisher publisher = new Callback.Publisher();
            Callback.StreamInfo stream = new Callback.StreamInfo();
            publisher.userId = data.optLong("publisher");
            publisher.displayName = data.optString("display");
            stream.mid = data.optString("mid");
            stream.type = mediaTypeFromName(data.optString("type"));
            stream.connected = true;
            publisher.streams.add(stream);
            handleRemotePublisher(publisher);

            ArrayList<FeedInfo> feeds = new ArrayList<>();
            feeds.add(parseFeedInfo(data));
            callback.onPublished(feeds);
        } else if ("unpublished".equals(event)) {
            ArrayList<FeedInfo> feeds = new ArrayList<>();
            feeds.add(parseFeedInfo(data));
            callback.onUnpublished(feeds);
        } else if ("joined".equals(event)) {
            // joined records the newcomer's streams in streamList and reports the user, but starts
            // no subscription.
            long publisherId = data.optLong("publisher");
            long handleId = data.optLong("handleId");
            Callback.Publisher publisher = new Callback.Publisher();
            publisher.userId = publisherId;
            publisher.displayName = data.optString("display");
            publisher.publishMode = publishModeFromName(data.optString("publish_mode"));

            JSONArray streams = data.optJSONArray("streams");
            for (int i = 0; i < streams.length(); ++i) {
                JSONObject item = streams.optJSONObject(i);
                Callback.StreamInfo stream = new Callback.StreamInfo();
                stream.mid = item.optString("mid");
                stream.type = mediaTypeFromName(item.optString("type"));
                publisher.streams.add(stream);
            }
            streamList.addOrMergeStreams(publisher);

            if (callback != null) {
                Constants.RtcRoomUserInfo user = new Constants.RtcRoomUserInfo();
                user.attribute = "";
                user.userId = publisherId;
                user.userName = data.optString("display");
                callback.onUserJoinedRoom(user);
            }

        } else if ("leaved".equals(event)) {
            long userId = data.optLong("publisher");
            long handleId = data.optLong("handleId");
            String nick = data.optString("display");
            handleUserLeave(userId, nick);
        }
    }

    /**
     * Auto-mode path for server feedInfo events: the server reports a remote feed already bound to
     * local subscriber mid, so only notification is needed. Runs only when
     * roomConfig.videoMinBitrate is 1 and defers itself until subscriber ICE is connected. mid
     * must be present in the subscriber track map for its type. audioMids and videoMids are not
     * updated on this path.
     */
    private void handleAutoPublish(final String mid, final String type, String feedMid,
                                   final long feedId, final long handleId) {
        // 1: auto mode
        if (roomConfig.videoMinBitrate != 1) {
            logDebug("onRemotePublishStreamAuto, mode != AUTO");
            return;
        }

        if (subscriberIceState != PeerConnection.IceConnectionState.CONNECTED
                && subscriberIceState != PeerConnection.IceConnectionState.COMPLETED) {
            // Shares the key space with subscribeStreams when type spells the same name
            // ("audio"/"video"), so a parked manual subscribe for that feed and type blocks this
            // retry, and the other way round.
            String key = buildPendingKey(feedId, type);
            if (!pendingTasks.containsKey(key)) {
                logDebug("mSubscribeTask, add New Task:" + feedId + ",key:" + key);
                pendingTasks.put(key, new Runnable() {
                    @Override
                    public void run() {
                        handleAutoPublish(mid, type, feedMid, feedId, handleId);
                    }
                });
            }
            logDebug("onRemotePublishStreamAuto ice not finish!, feedId:" + feedId + ", mid:" + mid);
            return;
        }

        int mediaType = mediaTypeFromName(type);
        if (mediaType == Callback.MediaType2.VIDEO && !subscriberConnection.videoTracks.containsKey(
                mid)) {
            logDebug("onRemotePublishStreamAuto, mid:" + mid + ", videoTracks not contain!");
            return;
        } else if (mediaType == Callback.MediaType2.AUDIO
                && !subscriberConnection.audioTracks.containsKey(mid)) {
            logDebug("onRemotePublishStreamAuto, mid:" + mid + ", audioTracks not contain!");
            return;
        }
        logDebug(
                "[dc] onRemotePublishStreamAuto, feedId:" + feedId + ", handleId:" + handleId);
        FeedInfo feedInfo = new FeedInfo();
        feedInfo.enabled = true;
        feedInfo.feedId = new BigInteger("" + feedId);
        feedInfo.label = mid;
        feedInfo.type = type;
        feedInfo.tag = "";
        if (callback != null) {
            callback.onSubscribeStream(new ArrayList<FeedInfo>(Arrays.asList(feedInfo)));
        }
        //for video or audio, notify we need stats
        if (Callback.MediaType2.VIDEO == mediaTypeFromName(type)) {
            postToHandler(new Runnable() {
                @Override
                public void run() {
                    subscriberConnection.eventListener.onRemoteRender(subscriberConnection, mid);
                }
            });
        } else if (Callback.MediaType2.AUDIO == mediaTypeFromName(type)) {
            postToHandler(new Runnable() {
                @Override
                public void run() {
                    subscriberConnection.eventListener.onRemoteStreamStats("audio",
                            mid);
                }
            });
        }

    }

    private void handlePublished(long userId, String name, ArrayList<Callback.StreamInfo> streams) {
        logDebug("[dc] onPublished, uid:" + userId + ",name:" + name);
    }

    private void handleUnpublished(long userId, String name) {
        logDebug("[dc] onUnPublished, uid:" + userId + ",name:" + name);
    }

    private void handleUserJoin(long userId, String nickname) {
        logDebug("[dc] onUserJoin, uid:" + userId + ",name:" + nickname);
    }

    /**
     * Releases one audio mid and one video mid held by the user (the first entry with that value
     * in each map), notifies the callback with the subscriber handle, and forgets the user's
     * streams. Reached from both server and client leaved events.
     */
    private synchronized void handleUserLeave(long userId, String nickname) {
        logDebug("[dc] onUserLeave, uid:" + userId + ",name:" + nickname + ",audioTrack size:"
                + audioMids.size() + ", videoTrack size:" + videoMids.size());

        audioMids.values().remove(userId);
        videoMids.values().remove(userId);

        if (callback != null) {
            callback.onPublisherLeave(userId, subscriberHandleId.longValue());
        }

        streamList.removeStream(userId);
    }

    /**
     * Picks the first subscriber track mid of the requested type, in the track map's iteration
     * order, that is not already in audioMids/videoMids, records it for feedId and returns it.
     * Returns "" when every track is taken or the type is neither audio nor video, which callers
     * treat as failure. Example: tracks {a0, a1} with a0 used returns a1.
     */
    private synchronized String allocMediaTrackMid(long feedId, int type) {
        String mid = "";
        if (type == Callback.MediaType2.AUDIO) {
            for (Map.Entry<String, ?> audioItem : subscriberConnection.audioTracks.entrySet()) {
                if (!audioMids.containsKey(audioItem.getKey())) {
                    mid = audioItem.getKey();
                    audioMids.put(audioItem.getKey(), feedId);
                    logDebug(
                            "findAllocMediaTrackMid, audio feedId:" + feedId + ", mid:"
                                    + audioItem.getKey());
                    break;
                }
            }
            if (TextUtils.isEmpty(mid)) {
                Logging.w(TAG,
                        "findAllocMediaTrackMid, failed:" + feedId + ", audioTracks:"
                                + subscriberConnection.audioTracks + ",used:" + audioMids);
            }
            return mid;
        } else if (type == Callback.MediaType2.VIDEO) {
            for (Map.Entry<String, ?> videoItem : subscriberConnection.videoTracks.entrySet()) {
                if (!videoMids.containsKey(videoItem.getKey())) {
                    mid = videoItem.getKey();
                    videoMids.put(videoItem.getKey(), feedId);
                    logDebug(
                            "findAllocMediaTrackMid, video feedId:" + feedId + ", mid:"
                                    + videoItem.getKey());
                    break;
                }
            }
            if (TextUtils.isEmpty(mid)) {
                Logging.w(TAG,
                        "findAllocMediaTrackMid, failed:" + feedId + ", videoTracks:"
                                + subscriberConnection.videoTracks + ",used:" + videoMids);
            }
            return mid;
        }
        return mid;
    }

    /**
     * Maps a server published/unpublished payload to FeedInfo: publisher becomes feedId, display
     * the name, mid the label, type the type. Missing fields become 0 or empty strings.
     */
    static FeedInfo parseFeedInfo(final JSONObject feed) {
        FeedInfo info = new FeedInfo();
        try {
            info.feedId = BigInteger.valueOf(feed.optLong("publisher"));
            info.displayName = feed.optString("display");
            info.label = feed.optString("mid");
            info.type = feed.optString("type");
            info.tag = "";
            info.enabled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * 设置断流yes or no
     */
    public boolean setRemotePlayState(long uid, CopyOnWriteArrayList<FeedInfo> feeds,
                                      boolean sendAudio, boolean sendVideo) {
        // Turns receiving on or off per subscriber mid: video feeds get receive = sendVideo, audio
        // feeds receive = sendAudio, and other types are dropped. The list goes out as one
        // configure request on the subscriber handle. A null list or a list with no audio or video
        // entries sends nothing.
        logDebug(
                "setRemotePlayState, uid:" + uid + ", hasAudio:" + sendAudio + ", hasVideo:"
                        + sendVideo);
        ArrayList<Callback.StreamInfo> streamInfoListCopy = new ArrayList<>();
        if (feeds == null) {
            return false;
        }

        for (FeedInfo item : feeds) {
            if (mediaTypeFromName(item.type) == Callback.MediaType2.VIDEO) {  // video
                Callback.StreamInfo stream = new Callback.StreamInfo();
                stream.type = Callback.MediaType2.VIDEO;
                stream.mid = item.label;
                stream.receive = sendVideo;
                streamInfoListCopy.add(stream);
            }

            if (mediaTypeFromName(item.type) == Callback.MediaType2.AUDIO) {  //audio
                Callback.StreamInfo stream = new Callback.StreamInfo();
                stream.type = Callback.MediaType2.AUDIO;
                stream.mid = item.label;
                stream.receive = sendAudio;
                streamInfoListCopy.add(stream);
            }
        }

        if (streamInfoListCopy.size() == 0) {
            logDebug("setRemotePlayState not found stream info, " + uid);
            return false;
        }

        JanusTransaction janusTransaction = new JanusTransaction();
        janusTransaction.successCallback = new JanusTransaction.SuccessCallback() {
            @Override
            public void success(JSONObject response) {
                logDebug("pauseResumeSubscribe, response:" + response.toString());
            }
        };
        sendConfigureStreams(janusTransaction, subscriberHandleId.longValue(), streamInfoListCopy);
        return false;
    }

    /**
     * The list is kept by reference, not copied.
     */
    public void setMediaTracks(ArrayList<BrtcModel2.TrackInfo> tracks2) {
        tracks = tracks2;
    }

    /**
     * Sink for events parsed from incoming messages and request replies. It also hosts the data
     * types and media flags shared by the requests.
     */
    public interface Callback {
        @Retention(RetentionPolicy.SOURCE)
        @interface MediaType2 {
            /**
             * The values are single distinct bits so they can be combined, e.g. AUDIO|VIDEO = 6
             * for an "av" publisher. NONE (-1) marks an unknown name.
             */
            int NONE = -1;
            int VIDEO = 0x1 << 1;
            int AUDIO = 0x1 << 2;
            int DATA = 0x1 << 3;
        }

        @Retention(RetentionPolicy.SOURCE)
        @interface ErrorCode2 {
            int SHUTDOWN = 504;
        }

        /**
         * Bit test: hasFlag(6, AUDIO) is true and hasFlag(VIDEO, AUDIO) is false. NONE as value
         * has every bit set, so it reports any flag.
         */
        static boolean hasFlag(int value, @MediaType2 int type) {
            return (value & type) != 0;
        }

        static int addFlag(@MediaType2 int value, @MediaType2 int type) {
            return value | type;
        }

        static int delFlag(@MediaType2 int value, @MediaType2 int type) {
            return value & ~type;
        }

        /**
         * One media stream as used in requests and events; which fields matter depends on the
         * request. sending serves pause_resume and toJson, receive serves configure-streams,
         * feedMid and mediaIndex serve update_streams "switch", and codec, ssrc and payloadType
         * serve "add".
         */
        class StreamInfo {
            public int type = MediaType2.NONE;
            public String mid;
            public int payloadType;
            public String codec;
            public long ssrc;
            public boolean sending;
            public boolean receive;
            /**
             * Sent as the "method" field of pause_resume.
             */
            public String source;
            public boolean connected;

            public String feedMid;
            public int mediaIndex;

            public StreamInfo() {
            }

            public StreamInfo(@MediaType2 int type, String mid, String feedMid, int mediaIndex) {
                this.type = type;
                this.mid = mid;
                this.feedMid = feedMid;
                this.mediaIndex = mediaIndex;
            }

            public JSONObject toJson() {
                JSONObject stream = new JSONObject();
                try {
                    stream.put("type", mediaTypeName(type));
                    stream.put("mid", mid);
                    stream.put("sending", sending);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return stream;
            }
        }

        class UserStreamState {
            public ArrayList<StreamInfo> streams = new ArrayList<>();
            public String nickname;
            public long userId;
            public String attribute;
        }

        class UserInfo2 {
            public ArrayList<StreamInfo> streams = new ArrayList<>();
            public String nickname;
            public long userId;
        }

        /**
         * A remote user and its streams; publishMode holds MediaType2 flags from
         * publishModeFromName, or 0 for an unknown mode.
         */
        class Publisher {
            public int publishMode;
            public String displayName;
            public String attribute;
            public long userId;
            public ArrayList<StreamInfo> streams = new ArrayList<>();

        }

        void onMediaState(long handleId, long feedId, String mid, String type, boolean receiving);

        //tell user that webrtc handshark has up and client's wan ip address
        void onWebrtcUp(long handleId, String clientUdpIp);

        void onUnSubscribeStream(ArrayList<FeedInfo> feeds);

        void onSubscribeStream(ArrayList<FeedInfo> feeds);

        void onSlowLink(String mid, String name, int nack, boolean uplink, long handleId);

        void onError(int error, JSONObject payload);

        void onUnpublished(ArrayList<FeedInfo> feeds);

        void onPublished(ArrayList<FeedInfo> feeds);

        void onPublisherLeave(long uid, long handleId);

        void onUserJoinedRoom(Constants.RtcRoomUserInfo userId);

        void onUserBroadcastState(Callback.UserStreamState state);

        void onReceiveUserCustomMessage(Callback.UserMessage message);

        /**
         * A custom text message. For received messages, toAll and reliable reflect the message
         * type it arrived with.
         */
        class UserMessage {
            public long fromUserId;
            public long toUserId;
            public String message;
            public boolean toAll;
            public boolean reliable;
        }
    }

    /**
     * Same shape as sendSubscribe but with action "add" and a codec, ssrc and payload type per
     * stream. Uses the caller's handle and channel 7, and registers its transaction without a
     * callback.
     */
    public void sendAddStreams(long handleId, ArrayList<Callback.Publisher> publishers) {
        try {
            JanusTransaction transaction = new JanusTransaction();
            JSONObject msg = new JSONObject();
            JSONObject data = new JSONObject();
            JSONArray feedList = new JSONArray();

            msg.put("type", CLIENT_SIGNAL_TYPE);
            msg.put("id", roomConfig.ssrc);
            data.put("request", "update_streams");
            data.put("transaction", transaction.transactionId);
            data.put("handle_id", handleId);

            for (Callback.Publisher feed : publishers) {
                JSONObject feedJ = new JSONObject();
                feedJ.put("id", feed.userId);

                JSONArray streams = new JSONArray();
                for (Callback.StreamInfo stream : feed.streams) {
                    JSONObject streamJ = new JSONObject();
                    streamJ.put("mid", stream.mid);
                    streamJ.put("action", "add");
                    streamJ.put("type", mediaTypeName(stream.type));
                    streamJ.put("codec", stream.codec);
                    streamJ.put("ssrc", stream.ssrc);
                    streamJ.put("pt", stream.payloadType);

                    streamJ.put("feed_id", feed.userId);
                    streamJ.put("feed_mid", stream.feedMid);
                    streams.put(streamJ);
                }

                feedJ.put("streams", streams);
                feedList.put(feedJ);
            }

            data.put("feeds", feedList);
            msg.put("data", data);
            transactions.put(transaction.transactionId, transaction);
            sendMessage(msg.toString(), 7);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the server's initial publisher list: every entry is announced through
     * onUserJoinedRoom. In mode value 1 nothing more happens. Otherwise entries with streams are
     * merged into streamList and subscribed only when roomConfig.enableStats is true.
     */
    private void handlePublisherList(ArrayList<Callback.Publisher> msg) {
        logDebug("[dc] onPublisherList, list:" + msg.size());
        if (msg.size() == 0 || callback == null) {
            Logging.d(TAG, "[dc] onPublisherList, list size = 0, mCallback = null, " + callback);
            return;
        }

        for (Callback.Publisher item : msg) {
            Logging.d(TAG,
                    "publisher userId:" + item.userId + ", attribute:" + item.attribute + ",name:"
                            + item.displayName);
            Constants.RtcRoomUserInfo publisher = new Constants.RtcRoomUserInfo();
            publisher.attribute = item.attribute;
            publisher.userId = item.userId;
            publisher.userName = item.displayName;

            callback.onUserJoinedRoom(publisher);

            if (roomConfig.videoMinBitrate == 1) {
                Logging.d(TAG, "[dc] onPublisherList, dont subscribe!");
                continue;
            }

            if (item.streams.size() == 0) {
                continue;
            }
            streamList.addOrMergeStreams(item);

            if (roomConfig.enableStats) {
                subscribeStreams(item);
            }
        }
    }

    /**
     * Handles one newly published stream. It announces the user, then merges the stream into
     * streamList before the mode check, unlike handlePublisherList. It subscribes when the mode is
     * not 1 and roomConfig.enableStats is true. callback must be non-null here.
     */
    private void handleRemotePublisher(final Callback.Publisher item) {
        Logging.d(TAG, "[dc] onRemotePublisherList, stream.size() = " + item.streams.size());
        Constants.RtcRoomUserInfo publisher = new Constants.RtcRoomUserInfo();
        publisher.attribute = item.attribute;
        publisher.userId = item.userId;
        publisher.userName = item.displayName;
        callback.onUserJoinedRoom(publisher);

        //由于返回的是 streams ,检查一下是否有元素
        if (item.streams.isEmpty()) {
            return;
        }

        Callback.StreamInfo stream = item.streams.get(0);
        streamList.addOrMergeStreams(item);
        if (roomConfig.videoMinBitrate == 1) {
            return;
        }

        if (roomConfig.enableStats) {
            subscribeStreams(item);
        }

        logDebug(
                "[dc] onRemotePublisherList userId:" + item.userId + ",mid:" + stream.mid
                        + ", type:" + stream.type);
    }

    /**
     * Example: feedId 42 and "video" give "42_video".
     */
    static String buildPendingKey(Long feedId, String mediaType) {
        return feedId + "_" + mediaType;
    }

    /**
     * Unknown values, NONE included, map to an empty string, which goes into request JSON
     * unchanged.
     */
    private static String mediaTypeName(int mediaType) {
        String name = "";
        if (mediaType == Callback.MediaType2.AUDIO) {
            name = "audio";
        } else if (mediaType == Callback.MediaType2.VIDEO) {
            name = "video";
        } else if (mediaType == Callback.MediaType2.DATA) {
            name = "data";
        }

        return name;
    }

    /**
     * Unknown or null names give 0, which matches no MediaType2 flag.
     */
    private static int publishModeFromName(String publishMode) {
        int mode = 0;

        if ("av".equals(publishMode)) {
            mode = Callback.MediaType2.AUDIO | Callback.MediaType2.VIDEO;
        } else if ("audio_only".equals(publishMode)) {
            mode = Callback.MediaType2.AUDIO;
        } else if ("video_only".equals(publishMode)) {
            mode = Callback.MediaType2.VIDEO;
        } else if ("data_only".equals(publishMode)) {
            mode = Callback.MediaType2.DATA;
        }

        return mode;
    }

    /**
     * Inverse of mediaTypeName; null or unknown names give NONE.
     */
    private static int mediaTypeFromName(String mediaType) {
        int type = Callback.MediaType2.NONE;
        if ("audio".equals(mediaType)) {
            type = Callback.MediaType2.AUDIO;
        } else if ("video".equals(mediaType)) {
            type = Callback.MediaType2.VIDEO;
        } else if ("data".equals(mediaType)) {
            type = Callback.MediaType2.DATA;
        }

        return type;
    }

    /**
     * Drops the task after destroy or when no handler was given. Posted tasks still need their own
     * destroyed check, since destroy can run between post and execution.
     */
    private void postToHandler(Runnable task) {
        if (destroyed) {
            return;
        }
        if (handler != null) {
            handler.post(task);
        }
    }

    /**
     * Stores the connection as publisher or subscriber by comparing its clientId with
     * RtcPeerConnection's fixed publisher and subscriber ids; other ids are ignored. A later call
     * with the same id replaces the stored connection.
     */
    @Override
    public void onConnection(RtcPeerConnection connection) {
        if (RtcPeerConnection.PUBLISHER_USER_ID.longValue() == connection.clientId.longValue()) {
            publisherConnection = connection;
            logDebug(
                    "onConnection, publisher handleId:" + connection.clientId + ", con:"
                            + connection);
        } else if (RtcPeerConnection.SUBSCRIBER_USER_ID.longValue() == connection.clientId.longValue()) {
            subscriberConnection = connection;
            logDebug(
                    "onConnection, subscriber handleId:" + connection.clientId + ", con:"
                            + connection);
        }
    }

    /**
     * Records the ICE state of the handle that matches; a publisher change returns immediately.
     * Once the subscriber state is CONNECTED or COMPLETED, every parked retry runs here, on the
     * calling thread and under this object's lock, and the map is then cleared. The retries now
     * pass the ICE check, so they do not park themselves again.
     */
    @Override
    public synchronized void onIceConnectState(PeerConnection.IceConnectionState iceState,
                                               BigInteger handleId) {
        logDebug("onIceConnectState state: " + iceState + ", handleId:" + handleId);

        if (handleId.longValue() == publisherHandleId.longValue()) {
            publisherIceState = iceState;
            return;
        } else if (handleId.longValue() == subscriberHandleId.longValue()) {
            subscriberIceState = iceState;
        }

        //auto subscribe streams
        if (subscriberIceState == PeerConnection.IceConnectionState.CONNECTED
                || subscriberIceState == PeerConnection.IceConnectionState.COMPLETED) {
            for (Map.Entry<String, Runnable> entry : pendingTasks.entrySet()) {
                logDebug("onIceConnectState continue auto subscribe task: " + entry.getKey());
                entry.getValue().run();
            }
            pendingTasks.clear();
        }
    }

    /**
     * Decodes the bytes with the platform default charset, parses them as JSON and dispatches on
     * the type field. Unparsable text is printed and dropped, and unknown types are ignored.
     */
    @Override
    public void onMessage(ByteBuffer buffer, BigInteger handleId) {
        String msg = Charset.defaultCharset().decode(buffer).toString();
        logDebug("onMessage, handlId:" + handleId + ", msg:" + msg);
        try {
            JSONObject json = new JSONObject(msg);
            String type = json.optString("type");

            if (CLIENT_SIGNAL_TYPE.equals(type)) {
                handleClientSignal(json);

            } else if (SERVER_P2P_EVENT_TYPE.equals(type)) {
                handleServerP2PEvent(json, handleId);

            } else if (SERVER_BROADCAST_EVENT_TYPE.equals(type)) {
                handleServerBroadcast(json);

            } else if (CLIENT_BROADCAST_EVENT_TYPE.equals(type)) {
                handleClientBroadcast(json);

            } else if (CLIENT_P2P_EVENT_TYPE.equals(type)) {
                handleP2PMessage(json);
            } else if (CLIENT_MESSAGE_TYPE.equals(type)) {
                dispatchUserMessage(json, true, true);
            } else if (CLIENT_UNRELIABLE_MESSAGE_TYPE.equals(type)) {
                dispatchUserMessage(json, true, false);
            } else if (CLIENT_P2P_MESSAGE_TYPE.equals(type)) {
                dispatchUserMessage(json, false, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the channel under dcType. The first channel for a type is kept, and later ones
     * with that type are ignored.
     */
    @Override
    public void onOpen(DataChannel dc, int dcType) {
        if (dc != null && !dataChannels.containsKey(dcType)) {
            dataChannels.put(dcType, dc);
            logDebug("onOpen, type:" + dcType + ", dc:" + dc + ", channels:" + dataChannels.size());
        }
    }

    /**
     * source is fixed to "client", which sendPauseResume sends as method.
     */
    static Callback.StreamInfo toStreamInfo(BrtcModel2.TrackInfo trackInfo, boolean enable) {
        Callback.StreamInfo stream = new Callback.StreamInfo();
        stream.mid = trackInfo.mid;
        stream.sending = enable;
        stream.source = "client";
        stream.type = mediaTypeFromName(trackInfo.getMediaType());
        return stream;
    }

    /**
     * True when mid is currently allocated to some feed for the given audio or video type; false
     * for an empty or unknown type.
     */
    public boolean hasMidForType(String mid, String type) {

        if (TextUtils.isEmpty(type)) {
            return false;
        }

        if (mediaTypeFromName(type) == Callback.MediaType2.AUDIO) {
            for (Map.Entry<String, Long> audioItem : audioMids.entrySet()) {
                if (mid.equals(audioItem.getKey())) {
                    return true;
                }
            }
        }

        if (mediaTypeFromName(type) == Callback.MediaType2.VIDEO) {
            for (Map.Entry<String, Long> videoItem : videoMids.entrySet()) {
                if (mid.equals(videoItem.getKey())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Sends msg on the channel registered for type, framed by encodeMessage. Returns false when
     * that channel is not open or msg is empty, otherwise whatever DataChannel.send returns.
     * Channel numbers used in this class: 1 p2p messages; 2 room messages and events; 3 unreliable
     * room messages; 4 stream state and heartbeat; 5 pause/resume and configure; 7 subscription
     * requests.
     */
    public boolean sendMessage(String msg, int type) {
        logDebug("sendMessage msg:" + msg + ", type:" + type);

        if (!dataChannels.containsKey(type)) {
            logDebug(
                    "sendMessage, but not found dataChannel, type:" + type + ", size:"
                            + dataChannels.size() + ", msg:" + msg);
            return false;
        }

        DataChannel dc = dataChannels.get(type);
        if (dc == null) {
            logDebug("sendMessage, but dc = null");
            return false;
        }

        if (TextUtils.isEmpty(msg)) {
            logDebug("sendMessage msg = null");
            return false;
        }

        ByteBuffer buf = encodeMessage(msg, type);

        return dc.send(new DataChannel.Buffer(buf, true));
    }

    /**
     * When roomConfig.retryCount > 0, two bytes are prefixed. Byte 0 is 0, and byte 1 follows
     * type: 1→9, 2→1, 3→8, 4→1, 5→5, 6→3, 7/8/9→5, any other type 0. Example: "ab" with type 2
     * becomes [0, 1, 'a', 'b']. Otherwise the bytes are sent unframed. Bytes come from the
     * platform default charset.
     */
    private ByteBuffer encodeMessage(String msg, int type) {
        ByteBuffer buf = null;
        if (roomConfig.retryCount > 0) {
            int length = 2 + msg.getBytes().length;
            byte[] bytes = new byte[length];
            if (type == 1) {
                bytes[1] = 9;
            } else if (type == 2) {
                bytes[1] = 1;
            } else if (type == 3) {
                bytes[1] = 8;
            } else if (type == 4) {
                bytes[1] = 1;
            } else if (type == 5) {
                bytes[1] = 5;
            } else if (type == 6) {
                bytes[1] = 3;
            } else if (type == 7) {
                bytes[1] = 5;
            } else if (type == 8) {
                bytes[1] = 5;
            } else if (type == 9) {
                bytes[1] = 5;
            }
            System.arraycopy(msg.getBytes(), 0, bytes, 2, msg.getBytes().length);
            buf = ByteBuffer.wrap(bytes);
        } else {
            //wrap
            buf = ByteBuffer.wrap(msg.getBytes());
        }

        return buf;
    }

    static void logDebug(String msg) {
        if (Logger.isDebugEnabled()) {
            Logging.d(TAG, msg);
        }
    }

    /**
     * Known remote publishers keyed by user id. Filled from server publisher lists and published
     * and joined events; entries are removed per user on leave and all at once on destroy.
     */
    static class StreamList {
        private ConcurrentHashMap<Long, Callback.Publisher> streamsByUid = new ConcurrentHashMap<>();

        public boolean isEmpty() {
            return streamsByUid.isEmpty();
        }

        public Callback.Publisher getStream(long uid) {
            return streamsByUid.get(uid);
        }

        public boolean containsUid(long uid) {
            return streamsByUid.containsKey(uid);
        }

        public void removeStream(long uid) {
            if (streamsByUid.containsKey(uid)) {
                streamsByUid.remove(uid);
                logDebug("StreamList remove uid:" + uid);
            }
        }

        //update streams(remove audio, add audio later)
        public void addOrMergeStreams(Callback.Publisher stream) {
            // A new user is stored as a fresh Publisher sharing the caller's streams list;
            // attribute is not copied. For a known user, each incoming stream replaces the first
            // stored stream of the same type, or is appended if that type is absent. Example:
            // stored [video v0, audio a0] merged with [audio a1, data d1] gives [video v0, audio
            // a1, data d1].
            if (!streamsByUid.containsKey(stream.userId)) {
                Callback.Publisher item = new Callback.Publisher();
                item.userId = stream.userId;
                item.publishMode = stream.publishMode;
                item.displayName = stream.displayName;
                item.streams = stream.streams;
                streamsByUid.put(stream.userId, item);
            } else {
                Callback.Publisher store = streamsByUid.get(stream.userId);
                ArrayList<Callback.StreamInfo> insertStreams = new ArrayList<>();
                ArrayList<Callback.StreamInfo> replaceStreams = new ArrayList<>();
                for (Callback.StreamInfo item : stream.streams) {
                    // Presence is checked against the stored list before any change, so two
                    // incoming streams of a type not yet stored are both appended.
                    if (!hasMediaType(stream.userId, item.type)) {
                        insertStreams.add(item);
                    } else {
                        replaceStreams.add(item);
                    }
                }

                for (Callback.StreamInfo newStream : replaceStreams) {
                    for (Callback.StreamInfo oldStream : store.streams) {
                        if (newStream.type == oldStream.type) {
                            // The loop breaks straight after the removal, so iteration never
                            // continues over the changed list.
                            store.streams.remove(oldStream);
                            logDebug("StreamList remove old item, type:" + mediaTypeName(
                                            oldStream.type) + ", mid:" + oldStream.mid);
                            break;
                        }
                    }
                    logDebug(
                            "StreamList add New item, type:" + mediaTypeName(newStream.type)
                                    + ", mid:" + newStream.mid);
                    store.streams.add(newStream);
                }
                store.streams.addAll(insertStreams);
            }
        }

        public void clearStreams() {
            streamsByUid.clear();
        }

        /**
         * False for an unknown user or an empty stream list.
         */
        private boolean hasMediaType(long uid, int type) {
            if (!streamsByUid.containsKey(uid)) {
                return false;
            }

            Callback.Publisher item = streamsByUid.get(uid);
            if (item.streams.size() == 0) {
                return false;
            }
            for (Callback.StreamInfo stream : item.streams) {
                if (stream.type == type) {
                    return true;
                }
            }

            return false;
        }
    }
}
