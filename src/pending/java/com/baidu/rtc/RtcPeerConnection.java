/*
 * Wraps one native peer connection for either the publisher or the subscriber side: it drives the
 * offer and answer steps, reacts to ICE and track callbacks, sends data over data channels, tunes
 * sender bitrates and polls stats on a timer. Most work that follows a callback is posted onto the
 * serial executor given to initialize, so peerConnection, hasError, shareScreenState and
 * sdpInProgress change in one order. SdpTask objects record how each create or set step went and
 * chain to follow-up runnables; for the publisher, OfferObserver hands off to SetLocalSdpTask and
 * then SetLocalSuccessTask. initialize must run before other calls, and dispose marks the object
 * destroyed and then queues the teardown. Results leave through PeerConnectionEvents and
 * EventReporter.
 */
package com.baidu.rtc;

import com.baidu.rtc.base.util.Util;
import com.baidu.rtc.listener.DataChannelListener;
import com.baidu.rtc.listener.PeerConnectionEvents;
import com.baidu.rtc.logreport.EventReporter;
import com.baidu.rtc.logreport.EventType;
import com.baidu.rtc.logreport.LogReporter;
import com.baidu.rtc.model.FeedInfo;
import com.baidu.rtc.model.config.KeyAgreementProto;
import com.baidu.rtc.ndk.NdkPhoenix;
import com.quavito.AudioTrack;
import com.quavito.DataChannel;
import com.quavito.IceCandidate;
import com.quavito.Logging;
import com.quavito.MediaConstraints;
import com.quavito.MediaStream;
import com.quavito.MediaStreamTrack;
import com.quavito.PeerConnection;
import com.quavito.PeerConnectionFactory;
import com.quavito.RtpParameters;
import com.quavito.RtpReceiver;
import com.quavito.RtpSender;
import com.quavito.RtpTransceiver;
import com.quavito.SdpObserver;
import com.quavito.SessionDescription;
import com.quavito.StatsObserver;
import com.quavito.StatsReport;
import com.quavito.VideoTrack;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigInteger;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

/**
 * Peer connection client implementation.
 */
public class RtcPeerConnection implements PeerConnection.Observer {
    private static final String LOG_TAG = "brtc_peerConnection";
    private static final int DEFAULT_STATS_INTERVAL_MS = 1000;

    // Options
    private com.baidu.rtc.model.has.PeerConnectionParams connectOptions;

    /**
     * Built in initialize from connectOptions, starting from an empty ICE server list, and passed
     * to factory.wa, whose result becomes peerConnection.
     */
    private PeerConnection.RTCConfiguration rtcConfig;

    /**
     * Receives every outgoing result. dispose sets it to null, so code that may run after dispose
     * reads it into a local or tests it before use.
     */
    public PeerConnectionEvents events;

    private static final boolean DEBUG_ENABLED = true;

    /**
     * Set once by dispose and read from executor tasks, timer tasks and stats callbacks on other
     * threads, hence volatile. Once it is true, isClosedOrError returns true and a repeated
     * dispose returns null.
     */
    private volatile boolean destroyed = false;

    public static final BigInteger PUBLISHER_USER_ID = new BigInteger("100");
    public static final BigInteger SUBSCRIBER_USER_ID = new BigInteger("200");
    /**
     * Sent with most listener events and reports so that receivers can tell this connection apart
     * from others.
     */
    public BigInteger clientId;
    /**
     * Owns the data channels and their listeners. dispose releases it and sets it to null on the
     * executor, which is why sendData and the ICE handler test it for null.
     */
    private DataChannelManager dataChannels = new DataChannelManager();
    /**
     * Keyed by the ordinal of PeerStats.StatsType, so each stats type has at most one StatsTimer,
     * and later start calls reuse it.
     */
    private Map<Integer, StatsTimer> statsTimers = new HashMap<>();
    /**
     * The connection returned by factory.wa. It is null before initialize and after dispose's
     * executor task, so most paths test it directly or go through isClosedOrError.
     */
    public PeerConnection peerConnection;

    /**
     * Serial executor supplied in initialize. Connection callbacks post their work here so it runs
     * in order, and they return early once it reports shutdown.
     */
    public com.baidu.rtc.base.util.SerialExecutor executor;

    /**
     * 分享屏幕状态：
     * 0表示正在分享、停止分享
     * 1表示开始分享（用于开始分享失败回调处理）
     * 2表示停止分享（用于停止分享失败回调处理）
     */
    int shareScreenState = 0;
    /**
     * Set by reportError on any create or set failure. It makes isClosedOrError true and stops the
     * queued set-local steps that test it.
     */
    boolean hasError = false;
    /**
     * Runs every StatsTimer task. dispose cancels it and sets it to null, after which
     * StatsTimer.start builds a task but schedules nothing.
     */
    private Timer timer;
    /**
     * Chooses the role-specific behaviour: which data channels are created, which event types are
     * reported, and whether onTrack keeps remote tracks.
     */
    boolean isPublisher;

    /**
     * Supplies the codec name and options and the media flags for the NdkPhoenix parse and mock
     * helpers, and the flag that isClosedOrError tests. Those helpers read it without a null
     * check, so it must be set before they are called.
     */
    public com.baidu.rtc.model.has.RtcClient clientConfig;

    /**
     * Target of setVideoBitrate. While it is null, the queued bitrate task returns without
     * changing anything.
     */
    public RtpSender videoSender = null;
    /**
     * Assigned by getTrackInfos when a video transceiver's sender has sep() equal to "ARDAMSv1".
     * It is the target of setScreenBitrate.
     */
    public RtpSender screenSender = null;

    /**
     * subscriber用到的属性：
     */
    public ConcurrentHashMap<String, VideoTrack> remoteVideoTracks = new ConcurrentHashMap<>();
    /**
     * Filled by onTrack on the subscriber side, keyed by transceiver.up(), which onTrack logs as
     * the mid.
     */
    public ConcurrentHashMap<String, AudioTrack> remoteAudioTracks = new ConcurrentHashMap<>();
    /**
     * Maps transceiver.up() to the has value of the first encoding, as text, for each remote track
     * that has at least one encoding.
     */
    public ConcurrentHashMap<String, String> midSsrcs = new ConcurrentHashMap<>();
    public ConcurrentHashMap<String, Integer> trackIndexes = new ConcurrentHashMap<>();

    /**
     * Only records the role and the params. initialize must follow before any callback or method
     * that uses executor, events or peerConnection.
     */
    public RtcPeerConnection(boolean isPublisher, com.baidu.rtc.model.has.PeerConnectionParams params) {
        this.isPublisher = isPublisher;
        this.connectOptions = params;
    }

    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        if (executor.isShutdown()) {
            Logging.w(LOG_TAG, "onIceCandidate isPublisher:" + isPublisher + " executor is already shutdown");
            return;
        }
    }

    @Override
    public void onCandidateMock(String sdp) {

    }

    @Override
    public void onRtlAnswerSdp(String answerSdp) {

    }

    @Override
    public void onRenegotiationNeeded() {
    }

    @Override
    public void onRemoveStream(final MediaStream stream) {
        if (executor.isShutdown()) {
            Logging.w(LOG_TAG, "onRemoveStream isPublisher:" + isPublisher + " executor is already shutdown");
            return;
        }
    }

    @Override
    public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
        // The executor check comes first because the state handling below is posted to it rather
        // than run on the connection's callback thread.
        if (executor.isShutdown()) {
            Logging.w(LOG_TAG, "onIceConnectionChange isPublisher:" + isPublisher + " executor is already shutdown");
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Logging.d(LOG_TAG, "isPublisher:" + isPublisher + " IceConnectionState: " + newState);
                // Reads events once, so the whole task uses the same listener even if dispose
                // clears the field while the task runs.
                final PeerConnectionEvents iceEvents = events;
                // With prune signalling on, the data channel listeners hear every ICE state,
                // whatever the state is, before the listener events below.
                if (connectOptions.enablePruneSignal) {
                    if (dataChannels != null) {
                        dataChannels.notifyIceState(newState, clientId);
                    }
                }
                // Only CONNECTED, DISCONNECTED, FAILED and CLOSED are handled; any other state is
                // only logged.
                if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                    if (iceEvents != null) {
                        iceEvents.onIceConnected(clientId);
                    }
                    if (isPublisher) {
                        EventReporter.report(EventType.PUBLISHER_ICE_CONNECTED, new Object[]{"PCObserver-onIceConnectionChange", clientId});
                    } else {
                        EventReporter.report(EventType.SUBCRIBER_ICE_CONNECTED, new Object[]{"PCObserver-onIceConnectionChange", clientId});
                    }
                } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                    // DISCONNECTED is passed on only when pass() reports STABLE. Any other value,
                    // including null when peerConnection is null, skips both the listener event
                    // and the report.
                    PeerConnection.SignalingState sate = peerConnection == null ? null : peerConnection.pass();
                    if (sate != PeerConnection.SignalingState.STABLE) {
                        Logging.d(LOG_TAG, "IceConnectionState: disconnect skip, state:" + sate);
                        return;
                    }
                    if (iceEvents != null) {
                        iceEvents.onIceDisconnected(clientId);
                    }
                    if (isPublisher) {
                        EventReporter.report(EventType.PUBLISHER_ICE_DISCONNECTED, new Object[]{"PCObserver-onIceConnectionChange", clientId});
                    } else {
                        EventReporter.report(EventType.SUBCRIBER_ICE_DISCONNECTED, new Object[]{"PCObserver-onIceConnectionChange", clientId});
                    }
                } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                    if (iceEvents != null) {
                        iceEvents.onIceFailed(clientId);
                    }
                    if (isPublisher) {
                        EventReporter.report(EventType.PUBLISHER_ICE_FAILED, new Object[]{"PCObserver-onIceConnectionChange", clientId});
                    } else {
                        EventReporter.report(EventType.SUBCRIBER_ICE_FAILED, new Object[]{"PCObserver-onIceConnectionChange", clientId});
                    }
                } else if (newState == PeerConnection.IceConnectionState.CLOSED) {
                    if (isPublisher) {
                        EventReporter.report(EventType.PUBLISHER_ICE_CLOSED, new Object[]{"PCObserver-onIceConnectionChange", clientId});
                    } else {
                        EventReporter.report(EventType.SUBCRIBER_ICE_CLOSED, new Object[]{"PCObserver-onIceConnectionChange", clientId});
                    }
                }
            }
        });

    }

    @Override
    public void onIceSessionCreated(String info) {

    }

    @Override
    public void onIceSessionMtuCheckResult(boolean success) {

    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
        Logging.d(LOG_TAG, "isPublisher:" + isPublisher + " IceConnectionReceiving changed to " + receiving);
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState newState) {
        Logging.d(LOG_TAG, "isPublisher:" + isPublisher + " SignalingState: " + newState);
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
        Logging.d(LOG_TAG, "isPublisher:" + isPublisher + " IceGatheringState: " + newState);
    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
        if (executor.isShutdown()) {
            Logging.w(LOG_TAG, "onIceCandidatesRemoved isPublisher:" + isPublisher + " executor is already shutdown");
            return;
        }
    }

    @Override
    public void onAddStream(final MediaStream stream) {
        if (executor.isShutdown()) {
            Logging.w(LOG_TAG, "onAddStream isPublisher:" + isPublisher + " executor is already shutdown");
            return;
        }
        final boolean settingsApplied = connectOptions.settingsApplied;
    }

    @Override
    public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        Logging.d(LOG_TAG, "isPublisher:" + isPublisher + " testing ... add track");
    }

    /**
     * Channels opened by the remote side get the same message fan-out as locally created ones,
     * through observeSubscriberChannel. The channel is not stored in any field.
     */
    @Override
    public void onDataChannel(final DataChannel dc) {
        Logging.d(LOG_TAG, "isPublisher:" + isPublisher + " New Data channel " + dc.when());

        dataChannels.observeSubscriberChannel(dc);
    }

    @Override
    public void onTrack(final RtpTransceiver transceiver) {
        Logging.d(LOG_TAG, "isPublisher:" + isPublisher + " ... onTrack");
        // Remote tracks are ignored unless settingsApplied is set, which is also the only case in
        // which initialize selects UNIFIED_PLAN.
        if (!connectOptions.settingsApplied) {
            return;
        }
        if (executor.isShutdown()) {
            Logging.w(LOG_TAG, "onTrack isPublisher:" + isPublisher + ",executor is already shutdown");
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Publishers ignore remote tracks. The closed and error check runs on the
                // executor, so it sees dispose and earlier failures in order.
                if (isClosedOrError() || isPublisher) {
                    return;
                }
                Logging.d(LOG_TAG, "isPublisher:" + isPublisher + "， onTrack, mid:" + transceiver.up()
                        + ", type:" + transceiver.me());

                // Stores the has value of encoding 0 of the transceiver's when() parameters under
                // the up() key. When there are no encodings, nothing is stored.
                final RtpParameters rtpParameters = transceiver.when().wa();
                if (rtpParameters.when.size() > 0) {
                    midSsrcs.put(transceiver.up(), String.valueOf(rtpParameters.when.get(0).has));

                }

                // Each track is stored before the prune-signal return. Under prune signalling,
                // remote tracks are kept for lookup, but no render or stats events come from here.
                if (transceiver.me() == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO) {
                    final VideoTrack remoteVideoTrack = (VideoTrack) transceiver.when().me();
                    remoteVideoTracks.put(transceiver.up(), remoteVideoTrack);
                    if (connectOptions.enablePruneSignal) {
                        return;
                    }

                    events.onRemoteRender(RtcPeerConnection.this, transceiver.up());

                    RtcPeerConnection.this.events.onRemoteStreamStats("video", transceiver.up());
                } else if (transceiver.me() == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO) {
                    final AudioTrack remoteAudioTrack = (AudioTrack) transceiver.when().me();
                    remoteAudioTracks.put(transceiver.up(), remoteAudioTrack);
                    if (connectOptions.enablePruneSignal) {
                        return;
                    }
                    RtcPeerConnection.this.events.onRemoteStreamStats("audio", transceiver.up());
                }
            }
        });
    }

    static void onBufferReceived(ByteBuffer data) {
        releaseBuffer(data);
    }

    /**
     * Set to true when a create-offer or create-answer call is issued. It is cleared only by the
     * set-local success steps of offerObserver and answerObserver; no failure path clears it.
     */
    boolean sdpInProgress;

    /**
     * One long-lived observer serves both createOffer and the set-local call that follows it,
     * since SetLocalSdpTask passes offerObserver again. Its status, sdp and timer therefore carry
     * over from one round to the next.
     */
    SdpTask offerObserver = new OfferObserver(this, SdpTask.SdpAction.CREATE_OFFER);
    /**
     * The subscriber counterpart of offerObserver: one instance serves both createAnswer and the
     * set-local call made with the answer it produced.
     */
    private SdpTask answerObserver = new SdpTask(SdpTask.SdpAction.CREATE_ANSWER) {
        @Override
        public void onCreateFailure(String error) {
            // super runs first so that status and createError are recorded before the shared
            // failure handling reports the error.
            super.onCreateFailure(error);
            handleCreateFailure(error);
        }

        @Override
        public void onCreateSuccess(final SessionDescription sdp) {
            super.onCreateSuccess(sdp);
            Logging.w(LOG_TAG, "isPublisher:" + isPublisher + ",SDP on create success, " + sdp.sep);
            EventReporter.report(EventType.SUBSCRIBER_CREATER_ANSWER_SUCCESS, new Object[]{"SDPObserver-onCreateSuccess"});
            final String sdpStr = sdp.sep;
            // The copy keeps the same when and sep values as sdp, and the copy is what the
            // set-local call below receives.
            final SessionDescription answerSdp = new SessionDescription(sdp.when, sdpStr);
            if (executor.isShutdown()) {
                Logging.w(LOG_TAG, "createAnswerSdp onCreateSuccess:" + isPublisher + " executor is already shutdown");
                return;
            }
            // Stops if pass() already reports CLOSED, so nothing is applied to a closed
            // connection. If peerConnection is null, the check is skipped and the executor task
            // returns instead.
            if (peerConnection != null) {
                final PeerConnection.SignalingState signalingState = peerConnection.pass();
                if (signalingState == PeerConnection.SignalingState.CLOSED) {
                    Logging.w(LOG_TAG, "createAnswerSdp onCreateSuccess:" + isPublisher + " signalState CLOSED");
                    return;
                }
            }
            // This timer is the SdpTask's own ElapsedTimer, not the outer java.util.Timer, because
            // the inherited field shadows the outer one. Restarting its lap here makes the log
            // below show only the time spent waiting on the executor.
            timer.elapsedMs();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the executor because dispose or an error may have arrived
                    // between the callback and this task.
                    if (peerConnection == null || hasError) {
                        return;
                    }
                    // The answer reaches the listener, and the set-local call is made, only while
                    // events is non-null. After dispose has cleared events, the created answer is
                    // dropped.
                    if (events != null) {
                        events.onSubscribeCreateAnswer(sdp, clientId);
                        EventReporter.report(EventType.SUBCRIBER_SET_LOCAL_SDP_START, new Object[]{"SDPObserver-onCreateSuccess-Executor-run"});
                        Logging.d(LOG_TAG, "isPublisher:" + isPublisher + ", Set local SDP from " + answerSdp.when + " id:" + clientId + "@" + timer.elapsedMs() + "ms");
                        // Passing answerObserver again sends the result of this call to
                        // onSetSuccess or onSetFailure below.
                        peerConnection.wa(answerObserver, answerSdp);
                    }
                }
            });
        }

        @Override
        public void onSetFailure(String error) {
            super.onSetFailure(error);
            handleSetFailure(error);
        }

        // Completes a subscriber round on the executor. It reports local success, confirms any
        // pending screen-share start or stop with code 0, and then resets shareScreenState and
        // sdpInProgress.
        @Override
        public void onSetSuccess() {
            super.onSetSuccess();
            if (executor.isShutdown()) {
                Logging.w(LOG_TAG, "createAnswerSdp onSetSuccess:" + isPublisher + ",executor is already shutdown");
                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (isClosedOrError()) {
                        Logging.d(LOG_TAG, "isPublisher:" + isPublisher + " error:" + hasError + ",isDestroy:" + destroyed);
                        return;
                    }
                    if (peerConnection.when() != null) {
                        if (events != null) {
                            Logging.d(LOG_TAG, "isPublisher:" + isPublisher + ",subscribe Local SDP set succesfully@" + timer.elapsedMs() + "ms");
                            // Only a subscriber that has a peerEndpoint records when its local
                            // description was set.
                            if (!isPublisher && connectOptions.peerEndpoint != null) {
                                connectOptions.peerEndpoint.localSdpSetTime = System.currentTimeMillis();
                            }
                            EventReporter.report(EventType.SUBCRIBER_SET_LOCAL_SDP_SUCCESS, new Object[]{"SDPObserver-onSetSuccess-Executor-run"});
                        }
                    }
                    if (events != null) {
                        // A shareScreenState of 1 or 2 marks a pending start or stop; 0 means
                        // nothing is pending, so no callback fires.
                        if (shareScreenState == 1) {
                            events.onShareScreenStart(0, "");
                        } else if (shareScreenState == 2) {
                            events.onShareScreenStop(0, "");
                        }
                    }
                    shareScreenState = 0;
                    sdpInProgress = false;
                }
            });
        }
    };

    /**
     * Shared by both observers' create failures. It marks the error, sends the role-specific
     * failure report with code -1, logs a create error, and fails any pending screen-share request
     * with code -1. Unlike the success path, it leaves shareScreenState unchanged.
     */
    private void handleCreateFailure(String error) {
        reportError("createSDP error: " + error);
        if (isPublisher) {
            EventReporter.report(EventType.PUBLISHER_CREATER_OFFER_FAILED, new Object[]{"SDPObserver-onCreateFailure", -1, EventReporter.safeMessage(error)});
        } else {
            EventReporter.report(EventType.SUBSCRIBER_CREATER_ANSWER_FAILED, new Object[]{"SDPObserver-onCreateFailure", -1, EventReporter.safeMessage(error)});
        }
        LogReporter.getInstance().reportError(LogReporter.ErrorType.PEERCONNECTION_CREATE_ERROR);
        if (events != null) {
            String errorText = "onCreateFailure : " + error;
            if (shareScreenState == 1) {
                events.onShareScreenStart(-1, errorText);
            } else if (shareScreenState == 2) {
                events.onShareScreenStop(-1, errorText);
            }
        }
    }

    /**
     * Tested before work that uses peerConnection. Example: after dispose, destroyed is true, so a
     * queued task that checks here returns before touching the connection. It also returns true
     * when clientConfig.hasFlag(8) is true, even if the connection is otherwise usable.
     */
    final boolean isClosedOrError() {
        if (peerConnection == null || hasError || destroyed) {
            Logging.d(LOG_TAG, "checkIsCloseOrError <fail>, isPublisher:" + isPublisher
                    + " error:" + hasError + ",isDestroy:" + destroyed);
            return true;
        }
        if (clientConfig != null && clientConfig.hasFlag(8)) {
            Logging.d(LOG_TAG, "checkIsCloseOrError <fail>, isPublisher:" + isPublisher + ",mClientState:" + clientConfig.featureFlags);
            return true;
        }
        return false;
    }

    public boolean isSdpInProgress() {
        return sdpInProgress;
    }

    /**
     * Cancels each timer's task but keeps the StatsTimer entries, so startStatsTimer can later
     * restart the same type with a new task.
     */
    public void stopAllStatsTimers() {
        for (Map.Entry<Integer, StatsTimer> entry : statsTimers.entrySet()) {
            StatsTimer timer = entry.getValue();
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    /** 创建StatsTimer,之后可以通过PeerStats.StatsType#ordinal来索引 */
    class StatsTimer {
        /**
         * Sent back with each report so the listener knows which kind of stats it is receiving.
         */
        private PeerStats.StatsType statType;

        public StatsTimer(PeerStats.StatsType type) {
            this.statType = type;
        }

        /**
         * The currently scheduled task. A new one is built on each start, because a cancelled
         * TimerTask cannot be scheduled again.
         */
        private TimerTask statsTask;

        /**
         * Does nothing when start was never called; a later start schedules a new task.
         */
        public void cancel() {
            if (statsTask != null) {
                statsTask.cancel();
            }
        }

        /** 定时采集runtime stats并通过onPeerConnectionStatsReady回调发出来 */
        public void start(int ms) {
            // Cancelling the old task first means that restarting with a new interval never leaves
            // two tasks running for one type.
            if (null != statsTask) {
                statsTask.cancel();
            }
            // The Timer thread only posts to the executor. collectStats runs there, in order with
            // dispose and the other connection work.
            statsTask = new TimerTask() {
                @Override
                public void run() {
                    if (!executor.isShutdown()) {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                collectStats();
                            }
                        });
                    }
                }
            };
            // The delay is 0, so the first collection happens at once and then every ms
            // milliseconds. java.util.Timer throws IllegalArgumentException when the period is 0
            // or less; startStatsTimer catches it and logs it.
            if (null != timer) {
                timer.schedule(statsTask, 0, ms);
                Logging.d(LOG_TAG, "schedule task:" + ms + ", type:" + statType + ", isPublisher:" + isPublisher);
            }
        }

        /** 采集runtime stats并通过onPeerConnectionStatsReady回调发出来 */
        private void collectStats() {
            if (peerConnection == null || executor.isShutdown()) {
                return;
            }

            if (destroyed) {
                return;
            }
            if (peerConnection != null && timer != null) {
                // onComplete may run after this task has ended, so events and destroyed are
                // checked again inside it before the reports go out. A false result from wa is
                // only logged.
                final boolean success = peerConnection.wa(new StatsObserver() {
                    @Override
                    public void onComplete(final StatsReport[] reports) {
                        if (events != null && !destroyed) {
                            // owner() returns the enclosing instance, so events and clientId are
                            // read when the callback runs, not when the request was made.
                            final RtcPeerConnection o = owner();
                            o.events.onPeerConnectionStatsReady(reports, o.clientId, statType);
                        }
                    }
                }, null);

                if (!success) {
                    Logging.e(LOG_TAG, "getStats() returns false!");
                }
            }
        }

        final RtcPeerConnection owner() {
            return RtcPeerConnection.this;
        }
    }

    /**
     * Queues the change and returns true once it is queued, or false only when the executor is
     * already shut down, so the result says nothing about whether the sender accepted it. Example:
     * minKbps 300 and maxKbps 1500 set sep to 300000 and when to 1500000 on every encoding, while
     * a positive startKbps is stored in end unchanged. A null min or max sets the matching field
     * to null.
     */
    private boolean setBitrateInternal(
            final RtpSender sender,
            final Integer minKbps,
            final Integer maxKbps,
            final Integer startKbps) {
        if (executor.isShutdown()) {
            Logging.w(LOG_TAG, "setBitrateInternal，executor is already shutdown");
            return false;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // With no sender yet, for example no screen sender before getTrackInfos has found
                // one, the task does nothing.
                if (null == sender) {
                    return;
                }
                Logging.d(LOG_TAG, "Requested max video bitrate: " + maxKbps);
                if (sender == null) {
                    Logging.w(LOG_TAG, "Sender is not ready.");
                    return;
                }

                RtpParameters parameters = sender.up();
                // With no encodings there is nothing to change, so wa is not called.
                if (parameters.when.size() == 0) {
                    Logging.w(LOG_TAG, "RtpParameters are not ready.");
                    return;
                }

                for (RtpParameters.Encoding encoding : parameters.when) {
                    encoding.when = maxKbps == null ? null : maxKbps * 1000;
                    encoding.sep = minKbps == null ? null : minKbps * 1000;
                    if (startKbps != null && startKbps > 0) {
                        encoding.end = startKbps;
                    }
                }
                // The edited parameters take effect only through wa; a false result is only
                // logged.
                if (!sender.wa(parameters)) {
                    Logging.e(LOG_TAG, "RtpSender.setParameters failed.");
                }
                Logging.d(LOG_TAG, "Configured max video bitrate to: "
                        + minKbps + " -" + maxKbps);

            }
        });
        return true;
    }

    /**
     * Builds one FeedInfo per transceiver, in the order has() returns them, labelled with up() and
     * typed audio, video, video_screen, or an empty string for other media. It also records
     * screenSender, so setScreenBitrate has a target only after this has run. Returns an empty
     * list when peerConnection is null.
     */
    public ArrayList<FeedInfo> getTrackInfos() {
        ArrayList<FeedInfo> trackInfos = new ArrayList<>();
        if (peerConnection != null) {
            for (RtpTransceiver transceiver : peerConnection.has()) {
                String mid = transceiver.up();
                String type;
                if (transceiver.me() == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO) {
                    type = "audio";
                } else if (transceiver.me() == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO) {
                    boolean isScreen = false;
                    if (transceiver.sep() != null && "ARDAMSv1".equals(transceiver.sep().sep())) {
                        isScreen = true;
                    }
                    if (isScreen) {
                        screenSender = transceiver.sep();
                        type = "video_screen";
                    } else {
                        type = "video";
                    }
                } else {
                    type = "";
                }

                FeedInfo feedInfo = new FeedInfo();
                feedInfo.label = mid;
                feedInfo.type = type;
                trackInfos.add(feedInfo);
            }
        }
        return trackInfos;
    }

    /**
     * Works in two stages. On the caller's thread it sets destroyed, drops the listener and
     * cancels the stats timer, so no new events or stats go out. The rest is queued behind any
     * work already on the executor, and the returned Future lets the caller wait for it. submit is
     * called without a shutdown check, so the executor must still accept tasks.
     */
    public Future<?> dispose() {
        Logging.d(LOG_TAG, "peerConnection dispose isPublisher:" + isPublisher);
        if (destroyed) {
            return null;
        }
        destroyed = true;
        events = null;
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        // Channels are released before the connection they were created from, and the native
        // helper is destroyed last.
        return executor.submit(new Runnable() {
            @Override
            public void run() {
                if (dataChannels != null) {
                    dataChannels.releaseChannels();
                    dataChannels = null;
                }

                if (peerConnection != null) {
                    peerConnection.me();
                    peerConnection = null;
                }

                if (ndkPhoenix != null) {
                    ndkPhoenix.destroy();
                    ndkPhoenix = null;
                }

                Logging.d(LOG_TAG, "peerConnection dispose end,  isPublisher:" + isPublisher);
            }
        });
    }

    private static void releaseBuffer(ByteBuffer dataBuffer) {
    }

    /**
     * Records how one create or set step ended (status), keeps the created sdp and the last error
     * texts, and runs onSuccess or onFailure after each callback. The same two hooks fire for both
     * create and set results, so a task used for both steps sees both.
     */
    static class SdpTask implements SdpObserver {
        /** 当前的执行状态, 初始为Idle(0), 需要执行时根据执行的状态置位. */
        public int status = SdpStatus.IDLE;
        public SessionDescription sdp;
        /**
         * Started when the task is built. Each elapsedMs call returns the time since the previous
         * call and restarts the count, which is how the observers log the duration of each step.
         */
        public ElapsedTimer timer = new ElapsedTimer();

        /** 当前的执行动作. */
        @SdpAction
        public int action;

        public SdpTask(int action) {
            this.action = action;
        }

        /**
         * Optional. When a hook is null, the callback only records status and the error text.
         */
        public Runnable onSuccess;
        public Runnable onFailure;
        /**
         * Kept separately so a failure hook can read the message of the matching step:
         * createLocalOffer's hook reads createError, and setDescription's hook reads setError.
         */
        public String createError;
        public String setError;

        @Override
        public void onCreateFailure(String error) {
            status = SdpStatus.CREATE_FAILED;
            createError = error;
            Logging.w(LOG_TAG, "action:" + action + ",status:" + status + ", onCreateFailure");
            if (onFailure != null) {
                onFailure.run();
            }
        }

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            // The result is stored before onSuccess runs, so the hook can read task.sdp.
            this.sdp = sdp;
            status = SdpStatus.CREATE_SUCCESS;
            Logging.d(LOG_TAG, "action:" + action + ",status:" + status + ", onCreateSuccess");
            if (onSuccess != null) {
                onSuccess.run();
            }
        }

        @Override
        public void onSetFailure(String error) {
            // 任何动作的失败情况均置为SET_FAILED.
            status = SdpStatus.SET_FAILED;
            setError = error;
            Logging.w(LOG_TAG, "action:" + action + ",status:" + status + ", onSetFailure");
            if (onFailure != null) {
                onFailure.run();
            }
        }

        @Override
        public void onSetSuccess() {
            // 任何动作的成功情况均置为SET_SUCCESS.
            status = SdpStatus.SET_SUCCESS;
            Logging.d(LOG_TAG, "action:" + action + ",status:" + status + ", onSetSuccess");
            if (onSuccess != null) {
                onSuccess.run();
            }
        }

        /** SDP的状态信息用来标记当前的状态. */
        @Retention(RetentionPolicy.SOURCE)
        public @interface SdpStatus {
            /** 初始状态还未有任何回调. */
            int IDLE = 0;
            /** 初始状态为还未有任何回调,当获知回调的时候状态为创建状态.*/
            int CREATING = 1;
            /** 创建结束的成功回调. */
            int CREATE_SUCCESS = 2;
            /** 创建结束的失败回调. */
            int CREATE_FAILED = 3;
            /** 初始状态为还未有任何回调,当获知回调的时候状态为设置状态. */
            int SETTING = 4;
            /** 设置成功的回调. */
            int SET_SUCCESS = 5;
            /** 设置失败的回调. */
            int SET_FAILED = 6;
        }

        /** SDP的动作信息用来标记当前的动作. */
        @Retention(RetentionPolicy.SOURCE)
        public @interface SdpAction {
            int NONE = 0;
            int CREATE_OFFER = 1;
            int CREATE_ANSWER = 2;
            int SET_LOCAL = 3;
            int SET_REMOTE = 4;
        }
    }

    /**
     * A value of 1 or 2 stays until a set-local success resets it to 0. Until then, each matching
     * result reports it: code 0 on success, -1 on a create failure and -2 on a set failure.
     */
    public void setShareScreenState(int state) {
        this.shareScreenState = state;
    }

    /**
     * DataChannel mode
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChannelMode {
        int DEFAULT = 0;
        int RELIABLE = 1;
        int UNRELIABLE = 2;
    }

    /**
     * Lap timer based on the wall clock. Example: built at 1000 ms, a call at 1250 ms returns 250,
     * and a following call at 1300 ms returns 50. A system clock change can make a lap negative.
     */
    public static class ElapsedTimer {
        public long startTime = 0;

        public ElapsedTimer() {
            startTime = System.currentTimeMillis();
        }

        public long elapsedMs() {
            long current = System.currentTimeMillis();
            long ms = current - startTime;
            startTime = current;
            return ms;
        }
    }

    class DataChannelManager {
        private Set<DataChannelListener> listeners = new HashSet<>();
        private DataChannel p2pMessageChannel;
        private DataChannel messageChannel;
        private DataChannel unreliableChannel;
        private DataChannel publisherSignalChannel;
        private DataChannel p2pEventChannel;
        private DataChannel publisherBroadcastChannel;
        private DataChannel subscriberSignalChannel;
        private DataChannel subscriberUnreliableChannel;
        private DataChannel subscriberBroadcastChannel;
        /**
         * Makes initChannels one-shot, so a second call returns without creating duplicate
         * channels.
         */
        private boolean initialized = false;

        public DataChannelManager() {
        }

        public void initChannels() {
            if (initialized) {
                return;
            }
            initialized = true;
            // init keeps the library defaults. initUnreliable sets wa to false and me to 10, and
            // it is used for the unreliable and broadcast channels.
            DataChannel.Init init = new DataChannel.Init();
            DataChannel.Init initUnreliable = new DataChannel.Init();
            initUnreliable.wa = false;
            initUnreliable.me = 10;
            // A publisher always gets the three message channels. The signal, event and broadcast
            // channels are added only under prune signalling, split by role. A subscriber without
            // prune signalling creates no channels here.
            if (isPublisher) {
                /** 新建发布者Channel. */
                p2pMessageChannel = createChannel("BRTC_CLIENT_P2P_MESSAGE", init);
                messageChannel = createChannel("BRTC_CLIENT_MESSAGE", init);
                unreliableChannel = createChannel("BRTC_CLIENT_UNRELIABLE_MESSAGE", initUnreliable);
            }

            if (connectOptions.enablePruneSignal) {
                if (isPublisher) {
                    /** 新建发布者Channel. */
                    publisherBroadcastChannel = createChannel("BRTC_CLIENT_BROADCAST_EVENT", initUnreliable);
                    publisherSignalChannel = createChannel("BRTC_CLIENT_SIGNAL", init);
                    p2pEventChannel = createChannel("BRTC_CLIENT_P2P_EVENT", init);
                } else {
                    /** 新建订阅者Channel. */
                    subscriberSignalChannel = createChannel("BRTC_CLIENT_SIGNAL", init);
                    subscriberUnreliableChannel = createChannel("BRTC_CLIENT_UNRELIABLE_MESSAGE", initUnreliable);
                    subscriberBroadcastChannel = createChannel("BRTC_CLIENT_BROADCAST_EVENT", initUnreliable);
                }
            }
        }

        /**
         * Chooses the channel by mode: messageChannel under prune signalling, p2pMessageChannel
         * otherwise. It returns false when the chosen channel was never created, for example on a
         * subscriber, where both are null. The reliable flag goes into the DataChannel.Buffer and
         * does not affect which channel is used.
         */
        public boolean sendData(ByteBuffer buffer, boolean reliable) {
            if (connectOptions.enablePruneSignal) {
                if (messageChannel == null) {
                    return false;
                }
                final DataChannel.Buffer buff = new DataChannel.Buffer(buffer, reliable);
                boolean ret = messageChannel.wa(buff);
                Logging.d(LOG_TAG, "DataChannelInner, sendData:" + buffer.toString() + ", ret:" + ret);
                return ret;
            }

            if (p2pMessageChannel != null) {
                final DataChannel.Buffer buff = new DataChannel.Buffer(buffer, reliable);
                boolean ret = p2pMessageChannel.wa(buff);
                Logging.d(LOG_TAG, "DataChannelInner, sendData:" + buffer.toString() + ", ret:" + ret);
                return ret;
            }
            return false;
        }

        /**
         * Sends the state to each registered listener, together with the peer's id.
         */
        public void notifyIceState(PeerConnection.IceConnectionState state, BigInteger peerId) {
            for (DataChannelListener listener: listeners) {
                listener.onIceConnectState(state, peerId);
            }
        }

        /**
         * A listener that is already registered is ignored. Under prune signalling, a new listener
         * at once gets onOpen for all nine slots, numbered 1 to 9, including slots that are null
         * because this role never created them.
         */
        public void addListener(DataChannelListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
                Logging.d(LOG_TAG, "DataChannelInner, addListener:" + listener);
                if (listener != null && connectOptions.enablePruneSignal) {
                    listener.onOpen(p2pMessageChannel, 1);
                    listener.onOpen(messageChannel, 2);
                    listener.onOpen(unreliableChannel, 3);

                    listener.onOpen(publisherSignalChannel, 5);
                    listener.onOpen(p2pEventChannel, 6);
                    listener.onOpen(publisherBroadcastChannel, 4);

                    listener.onOpen(subscriberSignalChannel, 7);
                    listener.onOpen(subscriberUnreliableChannel, 8);
                    listener.onOpen(subscriberBroadcastChannel, 9);
                }
            }
        }

        /**
         * Uses peerConnection without a null check, so it must run after initialize. The observer
         * logs state changes and buffered amounts, and it passes each message to every listener
         * and then, outside prune signalling, to events.onRemoteData.
         */
        private DataChannel createChannel(String label, DataChannel.Init init) {
            final DataChannel channel = peerConnection.wa(label, init);
            Logging.d(LOG_TAG, "createDataChannel " + channel);
            channel.wa(new DataChannel.Observer() {
                @Override
                public void onBufferedAmountChange(long previousAmount) {
                    Logging.d(LOG_TAG,
                            "Data channel buffered amount changed: " + channel.when() + ": "
                                    + channel.sep());
                }

                @Override
                public void onStateChange() {
                    Logging.d(LOG_TAG, "Data channel state changed:" + channel.when() + ": " + channel.sep());
                }

                @Override
                public void onMessage(final DataChannel.Buffer buffer) {
                    onBufferReceived(buffer.wa);
                    Logging.d(LOG_TAG, "DataChannel onMessage, length:" + buffer.wa.remaining());
                    for (DataChannelListener listener: listeners) {
                        // Rewinding after each listener gives the next one the buffer from
                        // position 0, even if the previous listener consumed it. Calling rewind
                        // through java.nio.Buffer binds to Buffer.rewind(), which exists on every
                        // Java version.
                        listener.onMessage(buffer.wa, clientId);
                        ((Buffer) buffer.wa).rewind();
                    }
                    // Under prune signalling, messages go only to the data channel listeners and
                    // never to events.
                    if (connectOptions.enablePruneSignal) {
                        return;
                    }
                    if (events != null) {
                        events.onRemoteData(buffer.wa);
                    }
                }
            });

            return channel;
        }

        /**
         * Calls ke on each non-null channel field listed here and sets it to null, then removes
         * all listeners, so later messages reach nobody.
         */
        public void releaseChannels() {
            if (publisherSignalChannel != null) {
                publisherSignalChannel.ke();
                publisherSignalChannel = null;
            }
            if (p2pEventChannel != null) {
                p2pEventChannel.ke();
                p2pEventChannel = null;
            }
            if (publisherBroadcastChannel != null) {
                publisherBroadcastChannel.ke();
                publisherBroadcastChannel = null;
            }

            if (p2pMessageChannel != null) {
                p2pMessageChannel.ke();
                p2pMessageChannel = null;
            }
            if (messageChannel != null) {
                messageChannel.ke();
                messageChannel = null;
            }
            if (unreliableChannel != null) {
                unreliableChannel.ke();
                unreliableChannel = null;
            }

            if (subscriberSignalChannel != null) {
                subscriberSignalChannel.ke();
                subscriberSignalChannel = null;
            }

            listeners.clear();
        }

        /**
         * Gives a channel opened by the remote side the same message fan-out as createChannel,
         * reading listeners and events when each message arrives.
         */
        public void observeSubscriberChannel(final DataChannel channel) {
            channel.wa(new DataChannel.Observer() {
                @Override
                public void onMessage(DataChannel.Buffer buffer) {
                    onBufferReceived(buffer.wa);
                    Logging.d(LOG_TAG, "DataChannel onMessage, length:" + buffer.wa.remaining());
                    for (DataChannelListener listener: listeners) {
                        listener.onMessage(buffer.wa, clientId);
                        ((Buffer) buffer.wa).rewind();
                    }
                    if (connectOptions.enablePruneSignal) {
                        return;
                    }
                    if (events != null) {
                        events.onRemoteData(buffer.wa);
                    }
                }

                @Override
                public void onBufferedAmountChange(long previousAmount) {
                    Logging.d(LOG_TAG, "Data channel buffered amount changed: " + channel.when() + ": "
                            + channel.sep());
                }

                @Override
                public void onStateChange() {
                    Logging.d(LOG_TAG, "Data channel onStateChange: " + channel.when() + ": " + channel.sep());
                }
            });
        }
    }

    /**
     * Returns false once dispose has released the channel manager.
     */
    public boolean sendData(ByteBuffer buffer, boolean reliable) {
        if (dataChannels != null) {
            return dataChannels.sendData(buffer, reliable);
        }
        return false;
    }

    /**
     * Must be called once before anything else. It stores executor and events before factory.wa
     * receives this object as observer, because the observer callbacks use both. It also creates
     * the stats Timer, builds rtcConfig from connectOptions, and then sets up ndkPhoenix with its
     * callback and options.
     */
    public void initialize(PeerConnectionFactory factory,
            com.baidu.rtc.base.util.SerialExecutor executor, PeerConnectionEvents events) {
        this.executor = executor;
        this.events = events;

        // Create peer connection.
        final ArrayList<PeerConnection.IceServer> iceServers = new ArrayList<>();
        rtcConfig = new PeerConnection.RTCConfiguration(iceServers);

        timer = new Timer();

        // UNIFIED_PLAN is chosen only when settingsApplied is set, the same flag that onTrack
        // requires.
        if (connectOptions.settingsApplied) {
            rtcConfig.c = PeerConnection.SdpSemantics.UNIFIED_PLAN;
        }

        rtcConfig.sum = connectOptions.connectionPolicy;
        // a is true only when keyAgreementProto is 0, and i is left unchanged unless
        // connectionTimeout is positive.
        rtcConfig.a = connectOptions.keyAgreementProto == 0;
        if(connectOptions.connectionTimeout > 0) {
            rtcConfig.i = connectOptions.connectionTimeout;
        }

        ElapsedTimer createPcTimer = new ElapsedTimer();
        peerConnection = factory.wa(rtcConfig, this);
        Logging.d(LOG_TAG, "factory.createPeerConnection, isPublisher:" + isPublisher + "@" + createPcTimer.elapsedMs() + "ms");

        ndkPhoenix.setCallback(nativeCallback);
        ndkPhoenix.init(KeyAgreementProto.nameOf(connectOptions.keyAgreementProto), connectOptions.h264HighProfile);
    }

    /**
     * Unlike createOffer, nothing here applies the offer. The task's success hook only passes it
     * to events.onLocalDescription, and sdpInProgress stays true because no set-local success
     * follows from this task. On failure, the hook hands createError to handleSetFailure.
     */
    public void createLocalOffer(MediaConstraints constraints) {
        final SdpTask task = new SdpTask(SdpTask.SdpAction.CREATE_OFFER);

        task.onSuccess = new Runnable() {
            @Override
            public void run() {
                Logging.d(LOG_TAG, "createOffer2, succ");
                // isHighProfile is true only when the offer text contains the literal
                // profile-level-id=640c1f.
                final boolean isHighProfile = task.sdp.sep.contains("profile-level-id=640c1f");
                events.onLocalDescription(task.sdp, clientId, isHighProfile, RtcPeerConnection.this);
            }
        };
        task.onFailure = new Runnable() {
            @Override
            public void run() {
                handleSetFailure(task.createError);
            }
        };

        if (peerConnection != null) {
            sdpInProgress = true;
            peerConnection.ke(task,constraints);
        }
    }

    /**
     * Publisher round: offerObserver's create success posts SetLocalSdpTask, whose set success
     * posts SetLocalSuccessTask, which emits onLocalDescription and clears sdpInProgress. Without
     * a peerConnection the call does nothing, and sdpInProgress stays unchanged.
     */
    public void createOffer(MediaConstraints constraints) {
        if (peerConnection != null) {
            sdpInProgress = true;
            peerConnection.ke(offerObserver, constraints);
        }
    }

    /**
     * Needs peerConnection from initialize; initChannels ignores any call after the first.
     */
    public void createDataChannels() {
        dataChannels.initChannels();
    }

    /**
     * onConnection comes after addListener, so under prune signalling the listener already has its
     * onOpen calls when it receives this object. onConnection fires even for a listener that was
     * already registered.
     */
    public void addDataChannelListener(DataChannelListener listener) {
        dataChannels.addListener(listener);
        if (listener != null) {
            listener.onConnection(this);
        }
    }

    /**
     * Changes every sender whose end() is non-null and whose end().when() equals type, for example
     * "video" or "audio" as setPublisherRemoteSdp passes. Each encoding's ke is set to active
     * before wa applies the parameters. Uses peerConnection without a null check.
     */
    public void setRtpSenderActive(boolean active, String type) {
        for (RtpSender sender : peerConnection.mer()) {
            if (sender.end() != null && type.equals(sender.end().when())) {
                RtpParameters parameters = sender.up();
                for (RtpParameters.Encoding encoding : parameters.when) {
                    encoding.ke = active;
                }
                sender.wa(parameters);
                Logging.d(LOG_TAG, "setRtpSenderActive, " + active + ", encodings:"
                        + parameters.when.size() + ", type:" + type);
            }
        }
    }

    /**
     * Audio-level stats are skipped unless reportAudioLevel is set. Example: two calls for one
     * type with 1000 and then 500 ms reuse one StatsTimer and leave only the 500 ms task running.
     * Any exception while scheduling is logged, not thrown.
     */
    public void startStatsTimer(int intervalMs, PeerStats.StatsType eventsType) {
        try {
            if (eventsType == PeerStats.StatsType.GET_AUDIO_LEVEL_EVENT) {
                if (!connectOptions.reportAudioLevel) {
                    return;
                }
            }
            int value = eventsType.ordinal();
            if (!statsTimers.containsKey(value)) {
                statsTimers.put(value, new StatsTimer(eventsType));
            }
            statsTimers.get(value).start(intervalMs);
            Logging.d(LOG_TAG, "startStatsTimer, eventsType:" + eventsType);
        } catch (Exception e) {
            Logging.e(LOG_TAG, "Can not schedule statistics timer", e);
        }
    }

    /**
     * The entry stays in statsTimers, so a later start reuses it. An unknown type is only logged.
     */
    public void stopStatsTimer(PeerStats.StatsType eventsType) {
        int value = eventsType.ordinal();
        if (!statsTimers.containsKey(value)) {
            Logging.d(LOG_TAG, "stopStatsTimer not found PeerStat!");
            return;
        }
        StatsTimer timer = statsTimers.get(value);
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * The third argument becomes startKbps in setBitrateInternal; the same holds for
     * setVideoBitrate.
     */
    public void setScreenBitrate(Integer minBitrate, Integer maxBitrate, Integer max) {
        setBitrateInternal(screenSender, minBitrate, maxBitrate, max);
    }

    public void setVideoBitrate(Integer minBitrate, Integer maxBitrate, Integer max) {
        setBitrateInternal(videoSender, minBitrate, maxBitrate, max);
    }

    // 应用 Audio Option.
    private SessionDescription applyAudioOptions(SessionDescription sdp) {

        // Rewrites the text with SdpUtil using the configured codec, bitrate, CBR and stereo
        // choices, and returns a new description with the same when value.
        String sdpDescription = sdp.sep;

        final SdpUtil.AudioOptions op = new SdpUtil.AudioOptions();
        op.cbr = connectOptions.audioBitrateMode == RtcParameterSettings.RtcAudioBitrateMode.RTC_AUDIO_BITRATE_CBR;
        op.bitrate = connectOptions.audioBitrate;
        op.stereo = connectOptions.audioChannel == RtcParameterSettings.RtcAudioChannel.RTC_AUDIO_STEREO;

        sdpDescription = SdpUtil.applyAudioOptions(connectOptions.audioCodec, sdpDescription, op);

        return new SessionDescription(sdp.when, sdpDescription);
    }

    /**
     * Runs on the executor. When the connection is closed or in error, it sends a role-specific
     * failure report with code -2 and stops. Otherwise it applies the audio options, sets the
     * remote description through setDescription and reports the parsed media info.
     */
    public void setPublisherRemoteSdp(final SessionDescription sdp) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (isClosedOrError()) {
                    EventReporter.report(isPublisher
                            ? EventType.PUBLISHER_SET_REMOTE_SDP_FAILED
                            : EventType.SUBCRIBER_SET_REMOTE_SDP_FAILED,
                            new Object[]{"setPublisherRemoteSdp-Executor-run", Integer.valueOf(-2),
                            "peerConnection is null. or isError=true"});
                    return;
                }
                SessionDescription description = applyAudioOptions(sdp);
                EventReporter.report(isPublisher
                        ? EventType.PUBLISHER_SET_REMOTE_SDP_START
                        : EventType.SUBCRIBER_SET_REMOTE_SDP_START,
                        new Object[]{"setPublisherRemoteSdp-Executor-run", "PUBLISHER_SET_REMOTE_SDP_START"});
                Logging.d(LOG_TAG, "isPublisher:" + isPublisher + ",PC Set Remote Description:" + description.sep);
                ElapsedTimer setTimer = new ElapsedTimer();
                setDescription(SdpTask.SdpAction.SET_REMOTE, description);
                // setDescription reports success or failure through its task's hooks, not through
                // a return value, so this log only times the call.
                Logging.d(LOG_TAG, "isPublisher:" + isPublisher + ",PC Set Remote Description@" + setTimer.elapsedMs() + "ms");
                LogReporter.getInstance().reportRemoteSdp(clientId, SdpUtil.parseMediaInfo(description.sep));
                // Under prune signalling, a publisher without publishActive has its video and
                // audio senders switched off right after the remote description call.
                if (connectOptions.enablePruneSignal && !connectOptions.publishActive && isPublisher) {
                    setRtpSenderActive(false, "video");
                    setRtpSenderActive(false, "audio");
                }
            }
        });
    }

    /**
     * Applies a description on the executor, for example one obtained through createLocalOffer. It
     * is skipped quietly when the connection is closed or in error.
     */
    public void asyncSetLocalDescription(final SessionDescription sdp) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (isClosedOrError()) {
                    Logging.d(LOG_TAG, "asyncSetLocalDescription isError:" + hasError + ",isDestroy:" + destroyed);
                    return;
                }
                ElapsedTimer setTimer = new ElapsedTimer();
                setDescription(SdpTask.SdpAction.SET_LOCAL, sdp);
                Logging.d(LOG_TAG, "isPublisher:" + isPublisher + ",PC Set Local Description@" + setTimer.elapsedMs() + "ms");
            }
        });
    }

    /**
     * Subscriber round: the remote description is set and the answer is created in the same
     * executor task, then answerObserver posts the set-local step, whose success clears
     * sdpInProgress. waitTimer first measures the time spent queued and is then restarted so its
     * next lap covers the set call.
     */
    public void setSubscribeRemoteSdp(final SessionDescription sdp, final MediaConstraints constraints) {
        if (executor.isShutdown()) {
            Logging.w(LOG_TAG, "setSubscribeRemoteSdp，executor is already shutdown");
            EventReporter.report(EventType.SUBCRIBER_SET_REMOTE_SDP_FAILED,
                    new Object[]{"setSubscribeRemoteSdp", Integer.valueOf(-1), "executor is shutdown."});
            return;
        }
        final ElapsedTimer waitTimer = new ElapsedTimer();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Logging.d(LOG_TAG, "Remote Description Wait Execute@" + waitTimer.elapsedMs() + "ms");
                try {
                    if (isClosedOrError()) {
                        return;
                    }
                    EventReporter.report(EventType.SUBCRIBER_SET_REMOTE_SDP_START,
                            new Object[]{"setSubscribeRemoteSdp-Executor-run"});
                    waitTimer.elapsedMs();
                    Logging.d(LOG_TAG, "isPublisher:" + isPublisher + ",PC Set Remote Description duration start");
                    setDescription(SdpTask.SdpAction.SET_REMOTE, sdp);
                    LogReporter.getInstance().reportRemoteSdp(clientId, SdpUtil.parseMediaInfo(sdp.sep));
                    Logging.d(LOG_TAG, "isPublisher:" + isPublisher + ",PC Set Remote Description@" + waitTimer.elapsedMs() + "ms");
                    Logging.d(LOG_TAG, "isPublisher:" + isPublisher + " setRemoteSdp:" + sdp.sep);
                    EventReporter.report(EventType.SUBSCRIBER_CREATER_ANSWER_START,
                            new Object[]{"PeerConnectionClient-Executor-subscriberHandleRemoteJsep"});
                    // Checked again so that a dispose, or a failure recorded by the set call's
                    // hooks, stops the answer from being created.
                    if (isClosedOrError()) {
                        return;
                    }
                    createAnswer(constraints);
                } catch (Exception e) {
                    e.printStackTrace();
                    EventReporter.report(EventType.CREATE_SUBSCRIBER_PEERCONNECTION_FAILED,
                            new Object[]{"subscriberHandleRemoteJsep-Executor-run-Exception", "-1",
                            EventReporter.safeMessage(e.getMessage())});
                }
            }
        });
    }

    /**
     * Reached only from setSubscribeRemoteSdp after setDescription; answerObserver receives both
     * the create result and the later set result.
     */
    private void createAnswer(MediaConstraints constraints) {
        if (peerConnection != null) {
            sdpInProgress = true;
            peerConnection.wa(answerObserver, constraints);
        }
    }

    /**
     * Wraps one set step in its own SdpTask. On success it only records, for a subscriber under
     * prune signalling, when the remote or local description was set; on failure it passes
     * setError to handleSetFailure. Actions other than SET_REMOTE and SET_LOCAL issue nothing.
     */
    private void setDescription(final int action, final SessionDescription sdp) {
        final SdpTask task = new SdpTask(action);
        task.onSuccess = new Runnable() {
            @Override
            public void run() {
                Logging.d(LOG_TAG, isPublisher+",setDescription succ");
                if (connectOptions.enablePruneSignal) {
                    if (!isPublisher) {
                        if (connectOptions.peerEndpoint != null) {
                            if (action == SdpTask.SdpAction.SET_REMOTE) {
                                connectOptions.peerEndpoint.remoteSdpSetTime = System.currentTimeMillis();
                            } else if (action == SdpTask.SdpAction.SET_LOCAL) {
                                connectOptions.peerEndpoint.localSdpSetTime = System.currentTimeMillis();
                            }
                        }
                    }
                }
            }
        };
        task.onFailure = new Runnable() {
            @Override
            public void run() {
                handleSetFailure(task.setError);
                Logging.d(LOG_TAG, "onFail action:" + action + ", sdp:" + sdp.sep);
            }
        };
        // The hooks are built first, but nothing is issued when the connection is closed or in
        // error, so neither hook fires.
        if (isClosedOrError()) {
            return;
        }
        if (action == SdpTask.SdpAction.SET_REMOTE) {
            peerConnection.ke(task, sdp);
            Logging.d(LOG_TAG, isPublisher + ", set remote Description finish, sdp:" + sdp);
        } else if (action == SdpTask.SdpAction.SET_LOCAL) {
            peerConnection.wa(task, sdp);
            Logging.d(LOG_TAG, isPublisher + ", set local Description finish");
        }
    }

    /**
     * Chooses the local or remote failure event by whether sum() is null at the time of failure,
     * not by which action failed. It then fails any pending screen-share request with code -2. It
     * reads peerConnection without a null check.
     */
    final void handleSetFailure(String error) {
        reportError("setSDP error: " + error);
        if (isPublisher) {
            if (peerConnection.sum() == null) {
                EventReporter.report(EventType.PUBLISHER_SET_LOCAL_SDP_FAILED, new Object[]{"SDPObserver-onSetFailure", -1, EventReporter.safeMessage(error)});
            } else {
                EventReporter.report(EventType.PUBLISHER_SET_REMOTE_SDP_FAILED, new Object[]{"SDPObserver-onSetFailure", -1, EventReporter.safeMessage(error)});
            }
        } else {
            if (peerConnection.sum() == null) {
                EventReporter.report(EventType.SUBCRIBER_SET_LOCAL_SDP_FAILED, new Object[]{"SDPObserver-onSetFailure", -1, EventReporter.safeMessage(error)});
            } else {
                EventReporter.report(EventType.SUBCRIBER_SET_REMOTE_SDP_FAILED, new Object[]{"SDPObserver-onSetFailure", -1, EventReporter.safeMessage(error)});
            }
        }
        LogReporter.getInstance().reportError(LogReporter.ErrorType.PEERCONNECTION_CREATE_ERROR);
        if (events != null) {
            String errorText = "setSDP error : " + error;
            if (shareScreenState == 1) {
                events.onShareScreenStart(-2, errorText);
            } else if (shareScreenState == 2) {
                events.onShareScreenStop(-2, errorText);
            }
        }
    }

    /**
     * hasError is set at once on the calling thread, so queued tasks stop. The listener is told on
     * the executor, and only the first error reaches it, because errorReported is set afterwards.
     */
    private void reportError(final String errorText) {
        Logging.e(LOG_TAG, "PeerConnection error: " + errorText);
        hasError = true;
        if (executor.isShutdown()) {
            Logging.w(LOG_TAG, "reportError executor is already shutdown");
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final PeerConnectionEvents errorEvents = events;
                if (!errorReported && errorEvents != null) {
                    errorEvents.onPeerConnectionError(clientId, errorText);
                    errorReported = true;
                }
            }
        });
    }

    /**
     * RTC engine's native function implementations.
     */
    private NdkPhoenix ndkPhoenix = new NdkPhoenix();

    /**
     * Both parse helpers pass clientConfig's video codec name and options to ndkPhoenix, so
     * clientConfig must be set and dispose must not have cleared ndkPhoenix yet.
     */
    public String parseSubscriberAnswer(String sdp) {
        return ndkPhoenix.parseSubscriberOfferAnswerSdp(sdp, clientConfig.videoCodecName, clientConfig.codecOptions);
    }

    public String parsePublisherOffer(String sdp) {
        return ndkPhoenix.parsePublisherOfferSdp(sdp, clientConfig.videoCodecName, clientConfig.codecOptions);
    }

    /**
     * forceAllMedia forces audio and video to true; enableDataChannel is passed through in both
     * branches.
     */
    public String mockPublisherAnswer(String mediaSid, int ssrc, String fid, String username,
                                      String password, String fingerprint) {
        if (clientConfig.forceAllMedia) {
            return ndkPhoenix.mockPublisherAnswerSdp(mediaSid, ssrc, fid, username, password, fingerprint, true, true, clientConfig.enableDataChannel);
        }

        return ndkPhoenix.mockPublisherAnswerSdp(mediaSid, ssrc, fid, username, password, fingerprint, clientConfig.enableAudio, clientConfig.enableVideo, clientConfig.enableDataChannel);
    }

    public String mockSubscriberAnswer(String mediaSid, int ssrc, String fid, String username,
                                       String password, String fingerprint, int rtcEngineMediaMode) {
        // Same rule as mockPublisherAnswer, written as an OR: forceAllMedia switches on both audio
        // and video, whatever their own flags say.
        boolean audio = clientConfig.forceAllMedia || clientConfig.enableAudio;
        boolean video = clientConfig.forceAllMedia || clientConfig.enableVideo;
        return ndkPhoenix.mockSubscriberAnswerSdp(mediaSid, ssrc, fid, username, password, fingerprint, rtcEngineMediaMode, audio, video, clientConfig.enableDataChannel);
    }

    public String mockSubscriberOffer(String mediaSid, int ssrc, String fid, String username,
                                      String password, String fingerprint,
                                      ArrayList<Integer> audioSsrcs, ArrayList<Integer> cameraSsrcs,
                                      ArrayList<Integer> screenSsrcs) {
        // The three SSRC lists are converted to int arrays with Util.toIntArray before the native
        // call.
        return ndkPhoenix.mockSubscriberOfferSdp(mediaSid, ssrc, fid, username, password, fingerprint,
                Util.toIntArray(audioSsrcs), Util.toIntArray(cameraSsrcs), Util.toIntArray(screenSsrcs));
    }

    /**
     * Only logs messages coming from ndkPhoenix.
     */
    private NdkPhoenix.NativeCallback nativeCallback = new NdkPhoenix.NativeCallback() {
        @Override
        public void onMessage(String msg) {
            Logging.d(LOG_TAG, "onMessage" + msg);
        }
    };

    /**
     * Latch for reportError. Nothing here resets it, so each instance passes at most one error to
     * its listener.
     */
    private boolean errorReported = false;

    /**
     * Holds an explicit peer reference, so its follow-up steps can live in the top-level
     * SetLocalSdpTask and SetLocalSuccessTask classes, which reach the connection through this
     * observer.
     */
    static class OfferObserver extends SdpTask {
        final RtcPeerConnection peer;


        OfferObserver(RtcPeerConnection peer, int action) {
            super(action);
            this.peer = peer;
        }

        @Override
        public void onCreateFailure(String error) {
            super.onCreateFailure(error);
            peer.handleCreateFailure(error);
        }

        @Override
        public void onCreateSuccess(final SessionDescription sdp) {
            super.onCreateSuccess(sdp);
            // this.sdp was just stored by super.onCreateSuccess, so it equals sdp here.
            Logging.d(LOG_TAG, "isPublisher:" + peer.isPublisher + ",status:" + status + ", onCreateSuccess, sdp:" + this.sdp.sep);
            EventReporter.report(EventType.PUBLISHER_CREATER_OFFER_SUCCESS, new Object[]{"SDPObserver-onCreateSuccess"});
            final String sdpStr = sdp.sep;
            final SessionDescription offerSdp = new SessionDescription(sdp.when, sdpStr);
            if (peer.executor.isShutdown()) {
                Logging.w(LOG_TAG, "createOfferSdp onCreateSuccess:" + peer.isPublisher + " executor is already shutdown");
                return;
            }
            // Restarts this observer's lap timer so that SetLocalSdpTask logs only the time spent
            // waiting on the executor.
            timer.elapsedMs();
            // SetLocalSdpTask checks peerConnection and hasError again before making the set call.
            peer.executor.execute(new SetLocalSdpTask(this, offerSdp));
        }

        @Override
        public void onSetFailure(String error) {
            super.onSetFailure(error);

            peer.handleSetFailure(error);
        }

        @Override
        public void onSetSuccess() {
            super.onSetSuccess();
            if (peer.executor.isShutdown()) {
                Logging.w(LOG_TAG, "onSetSuccess onSetSuccess:" + peer.isPublisher + ",executor is already shutdown");
                return;
            }

            Logging.d(LOG_TAG, "isPublisher:" + peer.isPublisher + ",status:" + status + ", onSetSuccess");
            // SetLocalSuccessTask completes the publisher round on the executor, reading this
            // observer's stored sdp and timer.
            peer.executor.execute(new SetLocalSuccessTask(this));
        }
    }
}
