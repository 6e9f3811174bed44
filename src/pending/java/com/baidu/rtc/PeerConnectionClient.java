/*
 * Keeps a set of peer connections keyed by BigInteger handle, one of them the publisher, together
 * with the shared connection factory, audio device module and local media tracks held in an
 * RtcClient. Most public methods first check that the serial executor is still running and then
 * queue their work on it. Factory creation, connection creation, offers, screen-share changes and
 * teardown therefore run one at a time in the order they were submitted. initialize must come
 * first: it stores params and events and queues factory creation. createPublisherConnection and
 * setVideoSources then build the publisher connection and attach its tracks, and remote SDP calls
 * create subscriber connections on demand. close marks the client as destroyed, closes every
 * connection asynchronously and, once those futures finish, releases the sources and the factory.
 */
package com.baidu.rtc;

import android.content.Context;
import android.os.Handler;

import com.baidu.rtc.audio.AudioStreamInfo;
import com.baidu.rtc.base.util.SerialExecutor;
import com.baidu.rtc.base.util.UrlEncoder;
import com.baidu.rtc.config.BRTCScreenShareParams;
import com.baidu.rtc.listener.PeerConnectionEvents;
import com.baidu.rtc.logreport.LogReporter;
import com.baidu.rtc.logreport.ReportEvent;
import com.baidu.rtc.logreport.ReportUtil;
import com.baidu.rtc.logreport.SLIReportInterface;
import com.baidu.rtc.model.BrtcModel2;
import com.baidu.rtc.model.Constants;
import com.baidu.rtc.model.FeedInfo;
import com.baidu.rtc.model.MediaTrackManager;
import com.baidu.rtc.model.SeiHandler;
import com.baidu.rtc.model.has.PeerConnectionParams;
import com.baidu.rtc.model.has.RtcClient;
import com.baidu.rtc.ndk.NdkPhoenix;
import com.baidu.rtc.recorder.RtcAudioRecordListener;
import com.baidu.rtc.recorder.RtcAudioTrackListener;
import com.quavito.AudioTrack;
import com.quavito.CapturerObserver;
import com.quavito.EglBase;
import com.quavito.Loggable;
import com.quavito.Logging;
import com.quavito.MediaConstraints;
import com.quavito.MediaStreamTrack;
import com.quavito.PeerConnection;
import com.quavito.PeerConnectionFactory;
import com.quavito.RtpSender;
import com.quavito.RtpTransceiver;
import com.quavito.SessionDescription;
import com.quavito.VideoCapturer;
import com.quavito.VideoDecoder;
import com.quavito.VideoDecoderFactory;
import com.quavito.VideoEncoderFactory;
import com.quavito.VideoProcessor;
import com.quavito.VideoSink;
import com.quavito.VideoTrack;
import com.quavito.are;
import com.quavito.audio.AudioDeviceModule;
import com.quavito.audio.JavaAudioDeviceModule;
import com.quavito.we;

import java.io.File;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

public class PeerConnectionClient {
    private static final String LOG_TAG = "brtc_peerConnection";
    /**
     * Live connections keyed by signalling handle. createConnection adds entries;
     * releaseConnection, closePeerConnection and close remove them; the mock SDP methods move an
     * entry from a fixed placeholder key to the real handle.
     */
    private ConcurrentHashMap<BigInteger, RtcPeerConnection> peerConnections;
    /**
     * Main serial executor that runs nearly all work in this class. Publisher connections also run
     * their own work on it, while subscriber connections are handed signalingExecutor instead (see
     * createConnection).
     */
    private SerialExecutor executor;
    private SerialExecutor signalingExecutor;

    /**
     * Set to null by initialize and filled only when createPeerConnectionFactory runs on the
     * executor, which is before createAudioDeviceModule reads it in that same task.
     */
    private Context context;
    private EglBase eglBase;
    private PeerConnectionFactory peerConnectionFactory;
    /**
     * offerConstraints is built once per factory creation and used when answering subscriber
     * offers. publisherConstraints is rebuilt on every publisher creation from RtcClient flags and
     * used by createOffer.
     */
    private MediaConstraints offerConstraints;
    private MediaConstraints publisherConstraints;
    private PeerConnectionParams params;
    /**
     * Set by the first error that reportError delivers, after which later errors are not
     * delivered. createOffer, createOfferForAllTracks, createPublisherConnection and
     * changeCaptureFormat skip their work while it is true. initialize and
     * createPeerConnectionFactory clear it.
     */
    private boolean errorOccurred;
    /**
     * Copy-on-write list, so the sample callback can iterate a snapshot from whichever thread
     * delivers samples while add and remove run on the executor.
     */
    private final List<RtcAudioTrackListener> audioTrackListeners = new CopyOnWriteArrayList<>();
    /**
     * Handed to the audio device module builder in createAudioDeviceModule. Each sample batch goes
     * first to the RtcClient observer, if one is set, and then to every registered track listener
     * in registration order.
     */
    private JavaAudioDeviceModule.AudioSamplesCallback audioSamplesListener =
            new JavaAudioDeviceModule.AudioSamplesCallback() {
                @Override
                public void onAudioSamples(JavaAudioDeviceModule.me audioSample) {
                    if (rtcClient != null && rtcClient.audioSamplesObserver != null) {
                        rtcClient.audioSamplesObserver.onAudioSamples(audioSample);
                    }
                    for (RtcAudioTrackListener listener : audioTrackListeners) {
                        listener.onAudioTrack(audioSample);
                    }
                }
            };
    private JavaAudioDeviceModule audioDeviceModule = null;
    private PeerConnectionEvents events;
    private RtcClient rtcClient = null;
    private MediaTrackManager mediaTrackManager = null;
    /**
     * Changed only inside executor tasks by addAudioRecordListener and removeAudioRecordListener,
     * and read by audioRecordForwarder on whatever thread the module calls it.
     */
    List<RtcAudioRecordListener> audioRecordListeners = new ArrayList<>();
    /**
     * Registered once with the audio device module. Listeners can then be added or removed later
     * without rebuilding the module, because this forwarder reads the current list on each call.
     */
    RtcAudioRecordListener audioRecordForwarder = new RtcAudioRecordListener() {
        @Override
        public void onAudioRecord(ByteBuffer audioByteBuffer, int bufferSize) {
            for (RtcAudioRecordListener listener : audioRecordListeners) {
                listener.onAudioRecord(audioByteBuffer, bufferSize);
            }
        }
    };

    /**
     * Shared by the software encoder factory, sendEncodedImage and sendSei. close and
     * releaseConnection reset it.
     */
    private SeiHandler seiHandler = new SeiHandler();
    /**
     * Registered on the decoder factory only in the software-encoder branch of
     * createPeerConnectionFactory, so received SEI is reported only on that path.
     */
    VideoDecoder.VideoDecoderCallback decoderCallback = new VideoDecoder.VideoDecoderCallback() {
        @Override
        public void onSEIRecv(ByteBuffer seiData, String codecId, long timeStamp) {

            // When ignoreUnknownSei is set, any buffer with capacity below 17 is dropped before
            // parsing; a 16-byte buffer returns here, while a 17-byte one goes on to extraction.
            if (params.ignoreUnknownSei && (seiData.capacity() < 17)
                    )  {
                return;
            }

            // extractSei picks the payload by codec id. A null result means nothing is forwarded;
            // otherwise the bytes reach the events listener with the frame timestamp.
            byte[] data = SeiHandler.extractSei(codecId, seiData);
            if (null != data) {
                events.onRecvSEI(data, timeStamp);
            }
        }

        @Override
        public void onFirstFrameDecoded(int i, long timeStamp) {

        }

        @Override
        public void onDecoderOpened(int decoderId, int signalDelayMs) {

        }
    };

    /**
     * Selector passed to enableStatsEvents, which forwards it to the connection to turn one kind
     * of periodic stats on or off.
     */
    public enum StatsEvent {
        GET_AUDIO_LEVEL_EVENT, // 音量
        GET_QUALITY_MONITOR_EVENT, // 质量
        GET_BWE_EVENT,
        GET_SLI_EVENT,
        GET_ANTI_WEAK_EVENT, //抗弱网
        GET_NETWORK_DOWN_STATE //抗断网
    }

    /**
     * The caller supplies both executors. The RtcClient created here shares the main executor.
     * Nothing else is usable until initialize has stored params and events.
     */
    public PeerConnectionClient(SerialExecutor exec, SerialExecutor signalingExec) {
        executor = exec;
        signalingExecutor = signalingExec;
        peerConnections = new ConcurrentHashMap<>();
        rtcClient = new RtcClient(executor);
        mediaTrackManager = new MediaTrackManager();
    }

    /**
     * Stores the sinks, capturers and processor right away, then queues addLocalTracks on the
     * publisher's peer connection. That task needs rtcClient.publisherConnection, so this call
     * must come after createPublisherConnection; the serial executor then runs creation first. If
     * the publisher connection is missing, the exception is caught and logged, and no tracks are
     * added.
     */
    public void setVideoSources(VideoSink masterVideoSink, VideoSink secondSink, VideoCapturer capturer, ScreenCapturer screenCapturer, VideoProcessor videoProcessor) {
        rtcClient.mainVideo.sink = masterVideoSink;
        rtcClient.screenVideo.sink = secondSink;
        rtcClient.mainVideo.capturer = capturer;
        rtcClient.screenVideo.screenCapturer = screenCapturer;
        rtcClient.mainVideo.processor = videoProcessor;

        // The sources above are stored even when the executor has shut down; only the track
        // attachment is skipped.
        if (executor.isShutdown()) {
            Logging.w(LOG_TAG, "executor is already shutdown");
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    addLocalTracks(rtcClient.publisherConnection.peerConnection);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logging.w(LOG_TAG, "createMediaTrackAndAttach fail");
                }
            }
        });
    }

    /**
     * Applies params to rtcClient before anything else, so the logged capture and encode sizes and
     * the flags read below reflect the current params. Each receive key is added only when its
     * flag is set. With audio on and video and data off, for example, the constraints hold just
     * OfferToReceiveAudio.
     */
    private void createOfferConstraints() {
        rtcClient.applyParams(params);
        Logging.d(LOG_TAG, "Capturing format: " + rtcClient.captureWidth + "x" + rtcClient.captureHeight + "@" + rtcClient.captureFps
                + ", Encode format:" + rtcClient.videoWidth + "x" + rtcClient.videoHeight);

        this.publisherConstraints = new MediaConstraints();
        if (rtcClient.disableBuiltInAgcFlag) {
            this.publisherConstraints.wa.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        }
        if (rtcClient.recvVideo) {
            this.publisherConstraints.wa.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        }
        if (rtcClient.dataChannelEnabled) {
            this.publisherConstraints.wa.add(new MediaConstraints.KeyValuePair("data", "true"));
        }
    }

    public void startCapture() {
        rtcClient.startCapture();
    }

    public void stopCapture() {
        rtcClient.stopCapture();
    }

    /**
     * Stops and drops the capturer of the main track and of every extra track. Any exception is
     * printed and swallowed, so one failing capturer ends the loop without reaching the caller.
     */
    public void stopDummyVideo() {
        try {
            Logging.d(LOG_TAG, "stopDummyVideo");
            if (rtcClient == null) return;
            if (rtcClient.mainVideo != null) {
                if (rtcClient.mainVideo.capturer != null) {
                    rtcClient.mainVideo.capturer.stopCapture();
                    rtcClient.mainVideo.capturer = null;
                }
            }
            if (rtcClient.extraVideos != null) {
                for (MediaTrackManager.TrackHolder holder : rtcClient.extraVideos) {
                    if (holder.capturer != null) {
                        holder.capturer.stopCapture();
                        holder.capturer = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopVideoCapture() {
        rtcClient.stopVideoCapture();
    }

    /**
     * Runs on the executor, whether called from createOfferAsync or from the screen-share tasks.
     * It does nothing when the handle has no connection or an error has already been reported, and
     * it uses publisherConstraints from the last createOfferConstraints.
     */
    private void createOffer(final BigInteger handle_id) {
        final RtcPeerConnection janusConnection = peerConnections.get(handle_id);
        if (janusConnection != null && !errorOccurred) {
            Logging.d(LOG_TAG, "PC Create OFFER");
            ReportUtil.report(ReportEvent.PUBLISHER_CREATER_OFFER_START, "createOffer-Executor-run");
            janusConnection.createOffer(publisherConstraints);
        }
    }

    public void pauseAudioTrack() {
        rtcClient.pauseAudioTrack(audioDeviceModule);
    }


    public void startScreenTrack() {
        rtcClient.startScreenTrack();
    }

    public VideoTrack getVideoTrack() {
        return rtcClient.mainVideo.videoTrack;
    }

    /**
     * Builds the audio device module that createPeerConnectionFactory hands to the factory. The
     * record and playback error callbacks log, report through reportError with the publisher
     * connection's clientId, and in some cases notify events and LogReporter. The builder receives
     * the sample callbacks, audio source and stream type, both error callbacks, flags computed as
     * videoFpsSetting > 1 and videoMode > 1, the channel count, device flag, buffer option and the
     * record forwarder.
     */
    AudioDeviceModule createAudioDeviceModule() {
        final JavaAudioDeviceModule.AudioRecordErrorCallback audioRecordErrorCallback = new JavaAudioDeviceModule.AudioRecordErrorCallback() {
            @Override
            public void onWebRtcAudioRecordInitError(String errorMessage) {
                Logging.e(LOG_TAG, "onWebRtcAudioRecordInitError: " + errorMessage);
                reportError(rtcClient.publisherConnection.clientId, errorMessage);
                if (events != null) {
                    // The init error carries the ordinal of AUDIO_RECORD_INIT_EXCEPTION, so
                    // listeners see the same numeric scheme as the start-error path below.
                    events.onAudioRecordError(JavaAudioDeviceModule.ke.AUDIO_RECORD_INIT_EXCEPTION.ordinal(), errorMessage);
                }
                LogReporter.getInstance().reportError(LogReporter.ReportErrorCode.PEERCONNECTION_CREATE_ERROR);
            }

            @Override
            public void onWebRtcAudioRecordStartError(
                    JavaAudioDeviceModule.ke errorCode, String errorMessage) {
                Logging.e(LOG_TAG, "onWebRtcAudioRecordStartError: " + errorCode + ". " + errorMessage);
                LogReporter.getInstance().reportError(LogReporter.ReportErrorCode.AUDIO_RECORD_START_ERROR);
                if (events != null) {
                    events.onAudioRecordError(errorCode.ordinal(), errorMessage);
                }
            }

            @Override
            public void onWebRtcAudioRecordError(String errorMessage) {
                Logging.e(LOG_TAG, "onWebRtcAudioRecordError: " + errorMessage);
                reportError(rtcClient.publisherConnection.clientId, errorMessage);
                LogReporter.getInstance().reportError(LogReporter.ReportErrorCode.AUDIO_RECORD_ERROR);
            }
        };

        final JavaAudioDeviceModule.AudioTrackErrorCallback audioTrackErrorCallback = new JavaAudioDeviceModule.AudioTrackErrorCallback() {
            @Override
            public void onWebRtcAudioTrackInitError(String errorMessage) {
                Logging.e(LOG_TAG, "onWebRtcAudioTrackInitError: " + errorMessage);
                reportError(rtcClient.publisherConnection.clientId, errorMessage);
            }

            @Override
            public void onWebRtcAudioTrackStartError(
                    JavaAudioDeviceModule.up errorCode, String errorMessage) {
                Logging.e(LOG_TAG, "onWebRtcAudioTrackStartError: " + errorCode + ". " + errorMessage);
                reportError(rtcClient.publisherConnection.clientId, errorMessage);
            }

            @Override
            public void onWebRtcAudioTrackError(String errorMessage) {
                Logging.e(LOG_TAG, "onWebRtcAudioTrackError: " + errorMessage);
                reportError(rtcClient.publisherConnection.clientId, errorMessage);
            }
        };

        // A builder failure is printed and reported as INIT_ADM_FAILED, which leaves adm null. In
        // that case the method returns null and the factory is built with that null module.
        AudioDeviceModule adm = null;
        try {
            adm = JavaAudioDeviceModule.wa(context)
                    .me(rtcClient.primarySamplesCallback)
                    .wa(rtcClient.secondarySamplesCallback)
                    .ke(audioSamplesListener)
                    .ke(rtcClient.disableBuiltInAgc)
                    .wa(rtcClient.disableBuiltInAec2)
                    .up(params.audioSource)
                    .when(params.audioStreamType)
                    .wa(audioRecordErrorCallback)
                    .wa(audioTrackErrorCallback)
                    .when(rtcClient.audioSampleMode)
                    .sep(rtcClient.videoFpsSetting > 1)
                    .end(rtcClient.videoMode > 1)
                    .me(rtcClient.audioChannelCount)
                    .ke(params.audioDeviceFlag)
                    .wa(params.audioBufferOption)
                    .wa(audioRecordForwarder)
                    .wa();
        } catch (Exception e) {
            e.printStackTrace();
            ReportUtil.report(ReportEvent.INIT_ADM_FAILED,
                    "PCRTCClient-createJavaAudioDevice", ReportUtil.formatMessage(e.getMessage()));
        }
        if (adm != null)
            ReportUtil.report(ReportEvent.INIT_ADM_SUCCESS, "PCRTCClient-createJavaAudioDevice");
        // Applied only when pruneSignal is on and autoPublish is off, and only to a
        // JavaAudioDeviceModule.
        if (rtcClient.pruneSignal && !rtcClient.autoPublish && adm instanceof JavaAudioDeviceModule)
            ((JavaAudioDeviceModule) adm).wa(false);
        // rtcClient receives the module's samples callback only when at least one of the two
        // built-in disable flags is set; otherwise its audioSamplesCallback is left unchanged.
        if ((rtcClient.disableBuiltInAec2 || rtcClient.disableBuiltInAgc) && adm instanceof JavaAudioDeviceModule) {
            rtcClient.audioSamplesCallback = ((JavaAudioDeviceModule) adm).wa();
        }

        return adm;
    }

    public void detachAudioDeviceModule() {
        rtcClient.detachAudioDeviceModule(audioDeviceModule);
    }

    public RtcClient getRtcClient() {
        return rtcClient;
    }

    /**
     * Queues one pass over the map that calls wa() on each connection's underlying peer
     * connection. The entries stay in the map. The log line below runs before the queued task
     * does.
     */
    public void resetPeerConnections() {
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (peerConnections == null) {
                        return;
                    }
                    for (Map.Entry<BigInteger, RtcPeerConnection> entry : peerConnections.entrySet()) {
                        RtcPeerConnection janusConnection = entry.getValue();
                        if (janusConnection != null) {
                            janusConnection.peerConnection.wa();
                            Logging.d(LOG_TAG, "reset conn handlId:" + entry.getKey() + " close");
                        }
                    }

                }
            });
            Logging.d(LOG_TAG, "reset PeerConnectionClient");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the caller's thread. It calls prepareClose on every connection and leaves the map
     * untouched; close calls it before starting the asynchronous closes.
     */
    public void closeAllConnections() {
        for (Map.Entry<BigInteger, RtcPeerConnection> entry : peerConnections.entrySet()) {
            RtcPeerConnection janusConnection = entry.getValue();
            if (janusConnection != null) {
                janusConnection.prepareClose();
            }
        }
    }

    /**
     * Requires initialize to have stored params. Factory creation was queued before this task on
     * the same serial executor, so the factory exists here unless its creation failed. Any
     * exception is reported once through reportError, logged to both reporters and rethrown inside
     * the executor task.
     */
    public void createPublisherConnection(final BigInteger handle_id) {
        if (params == null) {
            Logging.e(LOG_TAG, "Creating peer connection without initializing factory.");
            return;
        }

        if (executor.isShutdown()) {
            Logging.w(LOG_TAG, "executor is already shutdown");
            return;
        }

        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    createOfferConstraints();
                    if (peerConnectionFactory != null && !errorOccurred) {
                        // Marked pending before the connection is created and stored as
                        // rtcClient.publisherConnection.
                        rtcClient.publisherCreatePending = true;
                        createConnection(handle_id, true);
                    } else {
                        Logging.e(LOG_TAG, "Peerconnection factory is not created");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reportError(handle_id, "Failed to create peer connection: " + e.getMessage());
                    ReportUtil.report(ReportEvent.CREATE_PUBLISHER_PEERCONNECTION_FAILED,
                            "createPeerConnection-catch", -1, ReportUtil.formatMessage(e.getMessage()));
                    LogReporter.getInstance().reportError(LogReporter.ReportErrorCode.PEERCONNECTION_CREATE_ERROR);
                    throw e;
                }
            }
        });
    }

    /**
     * Creates a subscriber connection, opens a data channel on it and sends an offer that asks to
     * receive audio, video and data, whatever the local flags say.
     */
    private void createOfferForAllTracks(final BigInteger handle_id) {
        RtcPeerConnection janusConnection = createConnection(handle_id, false);
        if (janusConnection != null && !errorOccurred) {
            janusConnection.createDataChannel();
            MediaConstraints mediaConstraints = new MediaConstraints();
            mediaConstraints.wa.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
            mediaConstraints.wa.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
            mediaConstraints.wa.add(new MediaConstraints.KeyValuePair("data", "true"));
            janusConnection.createSubscriberOffer(mediaConstraints);
        }
    }


    /**
     * Returns an empty list for an unknown handle, never null.
     */
    public ArrayList<FeedInfo> getFeedInfos(final BigInteger handle_id) {
        ArrayList<FeedInfo> feedInfos = new ArrayList<>();
        final RtcPeerConnection janusConnection = peerConnections.get(handle_id);
        if (janusConnection != null) {
            feedInfos = janusConnection.getFeedInfos();
        }
        return feedInfos;
    }

    /**
     * A null handle returns null instead of being passed to the concurrent map, which rejects null
     * keys.
     */
    public RtcPeerConnection getConnection(final BigInteger handle) {
        if (handle == null) return null;
        return peerConnections.get(handle);
    }

    public void setVideoCapturerState(int state) {
        rtcClient.requiredAlignment = state;
        Logging.d(LOG_TAG, "setVideoCapturerState, state:" + state);
    }

    /**
     * Flag 8 marks the client as destroyed, so setSubscriberRemoteSdp tasks that run later return
     * early. On the caller's thread it releases tracks, prepares every connection, resets SEI,
     * collects the futures that are not null and clears the map. The executor then waits for those
     * closes before it releases resources. Exceptions are only logged.
     */
    public void close() {
        try {
            rtcClient.setFlags(8);
            mediaTrackManager.release();
            closeAllConnections();
            if (seiHandler != null)
                seiHandler.reset();
            final List<Future<?>> futures = new ArrayList<>();
            if (peerConnections != null) {
                for (Map.Entry<BigInteger, RtcPeerConnection> entry : peerConnections.entrySet()) {
                    RtcPeerConnection janusConnection = entry.getValue();
                    if (janusConnection != null) {
                        Future<?> future = janusConnection.closeAsync();
                        if (future != null) {
                            futures.add(future);
                        }
                    }
                }
                peerConnections.clear();
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Blocking here holds back every later executor task until all connections
                    // have closed, so the factory is never disposed while a connection is still
                    // closing.
                    SerialExecutor.waitAll(futures);

                    Logging.d(LOG_TAG, "wait all Feature end!");

                    releaseResources();
                }
            });
        } catch (Exception e) {
            Logging.d(LOG_TAG, "pc close exception:" + e.getMessage());
        }
    }

    /**
     * Releases in order: audio source, capture, video source, then the factory, which is nulled so
     * later checks see it as gone. The closed event follows, so events must already be set by
     * initialize. The two static factory calls run last.
     */
    private void releaseResources() {
        Logging.d(LOG_TAG, "Closing audio source.");
        rtcClient.closeAudioSource();

        Logging.d(LOG_TAG, "Stopping capture.");
        rtcClient.disposeCapture();

        Logging.d(LOG_TAG, "Closing video source.");
        rtcClient.closeVideoSource();

        Logging.d(LOG_TAG, "Closing peer connection factory.");
        if (peerConnectionFactory != null) {
            peerConnectionFactory.wa();
            peerConnectionFactory = null;
        }
        events.onPeerConnectionClosed();

        PeerConnectionFactory.pass();
        PeerConnectionFactory.and();

        Logging.d(LOG_TAG, "Closing peer connection done.");
    }

    /**
     * Builds the audio track from rtcClient's shared audio resources, so both the screen path and
     * the microphone path in addLocalTracks go through the same holder.
     */
    private AudioTrack getAudioTrack() {
        return mediaTrackManager.createAudioTrack(rtcClient, rtcClient.audioResources);
    }

    public void setAudioEnabled(final boolean enable) {
        rtcClient.setAudioEnabled(enable);
    }

    /**
     * Queues createOffer so it runs after any pending connection creation on the same serial
     * executor.
     */
    public void createOfferAsync(final BigInteger handle_id) {
        if (executor.isShutdown()) {
            Logging.w(LOG_TAG, "executor is already shutdown");
            return;
        }
        executor.execute(new Runnable() {
            public void run() {
                createOffer(handle_id);
            }
        });
    }

    public void startVideoSource() {
        rtcClient.startVideoSource();
    }

    /**
     * A null settings object is ignored, but audioStreamInfo must not be null. Some settings feed
     * two fields at once; HasAudio, for example, sets both disableBuiltInAgcFlag and hasAudio.
     * Codec names are lowercased, so "H264" becomes "h264". These values must be in place before
     * createPublisherConnection runs, and before the factory task if the audio module is to see
     * audioSampleMode, videoFpsSetting and videoMode.
     */
    public void applySettings(RtcParameterSettings settings, AudioStreamInfo audioStreamInfo) {
        if (settings == null) return;
        seiHandler.setExtEncoderCount(settings.numExtVideoEncoder);
        rtcClient.numExtVideoEncoder = settings.numExtVideoEncoder;
        rtcClient.autoPublish = settings.AutoPublish;
        rtcClient.pruneSignal = settings.enablePruneSignal;
        rtcClient.disableBuiltInAgcFlag = rtcClient.hasAudio = settings.HasAudio;
        rtcClient.recvVideo = rtcClient.hasVideo = settings.HasVideo;
        rtcClient.hasScreen = settings.HasScreen;
        rtcClient.dataChannelEnabled = rtcClient.dataEnabledFlag = settings.HasData;
        rtcClient.audioSampleMode = audioStreamInfo.getAudioSampleMode();
        rtcClient.videoFpsSetting = audioStreamInfo.getVideoFpsSetting();
        rtcClient.videoMode = audioStreamInfo.getVideoMode();
        rtcClient.videoCodecName = settings.VideoCodec.toLowerCase();
        rtcClient.audioCodecName = settings.AudioCodec.toLowerCase();
    }

    /**
     * Returns null until the main track holder has a source. Otherwise it returns that source's
     * when() result.
     */
    public CapturerObserver getCapturerObserver(){
        if (rtcClient.mainVideo.audioSource != null){
            return rtcClient.mainVideo.audioSource.when();
        }
        return null;
    }

    /**
     * Does nothing for an unknown handle. The entry is removed first so new lookups miss it, then
     * the connection is prepared and closed asynchronously. A queued task waits for that close and
     * then closes the audio source, capture and video source, but leaves the factory alive, unlike
     * close.
     */
    public void releaseConnection(final BigInteger handle_id) {
        if (!peerConnections.containsKey(handle_id)) return;

        final RtcPeerConnection janusConnection = peerConnections.get(handle_id);
        peerConnections.remove(handle_id);
        janusConnection.prepareClose();
        if (seiHandler != null)
            seiHandler.reset();

        final List<Future<?>> futures = new ArrayList<>();
        Future<?> future = janusConnection.closeAsync();
        if (future != null) {
            futures.add(future);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                SerialExecutor.waitAll(futures);

                Logging.d(LOG_TAG, "close2 wait all Feature end!");

                rtcClient.closeAudioSource();

                Logging.d(LOG_TAG, "close2 Stopping capture.");
                rtcClient.disposeCapture();

                Logging.d(LOG_TAG, "close2 Closing video source.");
                rtcClient.closeVideoSource();
            }
        });
    }

    /**
     * Adds flag 2 for a publisher and flag 4 for a subscriber. The connection goes into the map
     * before it is initialized and replaces any entry under the same handle. Publishers run on the
     * main executor and subscribers on signalingExecutor.
     */
    private RtcPeerConnection createConnection(final BigInteger handle_id, boolean isPublisher) {
        Logging.d(LOG_TAG, "Create peer connection.");
        if (isPublisher) {
            rtcClient.addFlags(2);
        } else {
            rtcClient.addFlags(4);
        }
        if (isPublisher)
            ReportUtil.report(ReportEvent.CREATE_PUBLISHER_PEERCONNECTION_START, "createPeerConnection", "true");
        else
            ReportUtil.report(ReportEvent.CREATE_SUBSCRIBER_PEERCONNECTION_START, "createPeerConnection", "true");
        RtcPeerConnection junsibConnection = new RtcPeerConnection(isPublisher, params);
        junsibConnection.clientId = handle_id;
        junsibConnection.clientConfig = rtcClient;
        peerConnections.put(handle_id, junsibConnection);
        if (isPublisher) {
            rtcClient.publisherConnection = junsibConnection;
        }

        junsibConnection.initialize(peerConnectionFactory, isPublisher ? executor: signalingExecutor, events);

        // With pruneSignal every connection gets a data channel. Without it only a publisher with
        // dataEnabledFlag does: with pruneSignal off and HasData on, a publisher gets a channel
        // and a subscriber does not.
        if (rtcClient.pruneSignal) {
            junsibConnection.createDataChannel();
        } else {
            if (rtcClient.dataEnabledFlag && isPublisher) {
                junsibConnection.createDataChannel();
            }
        }

        Logging.d(LOG_TAG, "Peer connection created, isPublisher:" + isPublisher);
        if (isPublisher)
            ReportUtil.report(ReportEvent.CREATE_PUBLISHER_PEERCONNECTION_SUCCESS, "createPeerConnection ",
                    params.settingsApplied);
        else
            ReportUtil.report(ReportEvent.CREATE_SUBSCRIBER_PEERCONNECTION_SUCCESS, "createPeerConnection ",
                    params.settingsApplied);
        return junsibConnection;
    }

    /**
     * Casts the main capturer and every extra capturer to DummyVideoCapturer and asks each to post
     * frames on the given handler. Holders from addSecondVideoSource always hold that type.
     */
    public void sendDummyVideoFrame(Handler handler) {
        MediaTrackManager.DummyVideoCapturer masterSource = ((MediaTrackManager.DummyVideoCapturer) rtcClient.mainVideo.capturer);
        masterSource.postDummyFrames(handler);
        Logging.d(LOG_TAG, "sendDummyVideoFrame masterVideoSource capture:" + masterSource);
        if (rtcClient.extraVideos.size() > 0) {
            for (MediaTrackManager.TrackHolder holder : rtcClient.extraVideos) {
                MediaTrackManager.DummyVideoCapturer secondSource = ((MediaTrackManager.DummyVideoCapturer) holder.capturer);
                secondSource.postDummyFrames(handler);
                Logging.d(LOG_TAG, "sendDummyVideoFrame secondVideoSource capture:" + secondSource);
            }
        }
    }

    /**
     * Delivers the frame to the main dummy capturer only, then releases the frame, so the caller
     * must not use it afterwards.
     */
    public void sendVideoFrame(RTCVideoFrame videofram) {
        MediaTrackManager.DummyVideoCapturer masterSource = ((MediaTrackManager.DummyVideoCapturer) rtcClient.mainVideo.capturer);
        masterSource.deliverFrame(videofram);
        videofram.release();
    }

    /**
     * The holder joins extraVideos at once with the default sink and a new dummy capturer, while
     * the track is attached later on the executor through addVideoTrack. Failures there are logged
     * and swallowed.
     */
    public void addSecondVideoSource() {
        final MediaTrackManager.TrackHolder holder = new MediaTrackManager.TrackHolder();
        holder.sink = MediaTrackManager.DEFAULT_SINK;
        holder.capturer = new MediaTrackManager.DummyVideoCapturer();
        holder.processor = null;

        rtcClient.extraVideos.add(holder);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    addVideoTrack(rtcClient.publisherConnection.peerConnection, holder);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logging.w(LOG_TAG, "createMediaTrackAndAttach fail");
                }
            }
        });
    }

    public void addVideoSink(VideoSink sink) {
        rtcClient.addVideoSink(sink);
    }

    public void removeVideoSink(VideoSink sink) {
        rtcClient.removeVideoSink(sink);
    }

    /**
     * Both SEI paths go through the shared handler that was given to the software encoder factory,
     * and they do nothing if that handler is null.
     */
    public void sendEncodedImage(Constants.RtcEncodedImage image) {
        if (seiHandler != null)
            seiHandler.onEncodedImage(image);
    }

    public void sendSei(byte[] buffer, int ssrc) {
        if (seiHandler != null)
            seiHandler.sendSei(buffer, ssrc);
    }

    /**
     * Runs on the executor, queued by initialize. Steps in order: optional trace file, error
     * reset, params.prepare, context, offer constraints, global initialization with field trials
     * and optional logging, then the audio device module and codec factories, because the factory
     * builder takes all of them. Last it sets log levels, reports the result and initializes
     * mediaTrackManager.
     */
    private void createPeerConnectionFactory(Context context) {
        if (params.traceEnabled) {
            PeerConnectionFactory.up(UrlEncoder.getStoragePath(context) + File.separator + "webrtc-trace.txt");
        }

        errorOccurred = false;

        params.prepare();

        this.context = context;

        offerConstraints = new MediaConstraints();
        offerConstraints.wa.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        offerConstraints.wa.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));

        String fieldTrials = params.getFieldTrials();

        ReportUtil.report(ReportEvent.SET_PEERECONNECTION_FACTORY_PARAM,
                "createPeerConnectionFactoryInternal", rtcClient.useExtEncoder);

        long startTime = System.currentTimeMillis();
        PeerConnectionFactory.me.wa initOptionsBuilder = PeerConnectionFactory.me.wa(context)
                .wa(fieldTrials);

        // The logger is applied only if setLogging ran before this task did.
        if (rtcClient.loggable != null) {
            initOptionsBuilder.wa(rtcClient.loggable, rtcClient.logSeverity);
        }

        PeerConnectionFactory.wa(initOptionsBuilder.wa());

        Logging.d(LOG_TAG, "peerconnection fieldTrials:" + fieldTrials);
        Logging.d(LOG_TAG, "peerconnection initialize@" + (System.currentTimeMillis() - startTime) + "ms");

        AudioDeviceModule adm = null;
        adm = createAudioDeviceModule();
        // Stays null when module creation failed. setMicMute, setSpeakerMute and setSliReporter
        // check for null before using it.
        audioDeviceModule = (JavaAudioDeviceModule) adm;

        VideoEncoderFactory videoEncoderFactory;
        VideoDecoderFactory videoDecoderFactory;
        Logging.d(LOG_TAG, "DefaultVideoEncoderFactory, new DefaultVideoEncoderFactory , enable-encoder:" +
                params.encoderEnabled + ", enable-decoder:" + params.decoderEnabled + ", rootEglBase:" +
                eglBase);

        // The software branch reads the EGL context, so eglBase must not be null here. Only in
        // this branch does the decoder factory receive decoderCallback, and the encoder factory
        // receive seiHandler.
        if (params.useSoftwareEncoder) {
            videoEncoderFactory = new com.quavito.sum(
                    eglBase.getEglBaseContext(),true, params.h264HighProfile, params.encoderEnabled, seiHandler);

            com.quavito.end defVideoDecoderFactory = new com.quavito.end(
                    eglBase.getEglBaseContext(),params.decoderEnabled);
            videoDecoderFactory = defVideoDecoderFactory;
            defVideoDecoderFactory.wa(decoderCallback);
        } else {
            videoEncoderFactory = new are();
            videoDecoderFactory = new we();
        }

        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        // True only when keyAgreementProto equals 2; a value of 1, for example, gives false.
        options.ke = params.keyAgreementProto == 2;

        long startTime2 = System.currentTimeMillis();
        peerConnectionFactory = PeerConnectionFactory.sep()
                .wa(options)
                .wa(adm)
                .wa(videoDecoderFactory)
                .wa(videoEncoderFactory)
                .wa();
        Logging.d(LOG_TAG, "Peer connection factory created@"
                + (System.currentTimeMillis() - startTime2) + "ms");

        // release is called on this local reference once the factory has been built with it; the
        // audioDeviceModule field still points at the same object.
        if (adm != null)
            adm.release();

        // audioMode selects verbose Java logging plus native logging. Otherwise only errors reach
        // debug output.
        if (rtcClient.audioMode) {
            Logging.enableLogThreads();
            Logging.enableLogTimeStamps();
            Logging.enableLogToDebugOutput(Logging.Severity.LS_VERBOSE);
            NdkPhoenix.enableNativeLogging(true);
        } else {
            Logging.enableLogToDebugOutput(Logging.Severity.LS_ERROR);
        }

        if (peerConnectionFactory != null)
            ReportUtil.report(ReportEvent.CREATE_PEERCONNECTION_FACTORY_SUCCESS,
                    "createPeerConnectionFactoryInternal");
        else
            ReportUtil.report(ReportEvent.CREATE_PEERCONNECTION_FACTORY_FAILED,
                    "createPeerConnectionFactoryInternal",
                    -1,
                    "create PeerConnectionFactory is null.");

        // Runs even when the factory is null, so mediaTrackManager is initialized with whatever
        // the builder returned.
        mediaTrackManager.initialize(context, peerConnectionFactory, eglBase.getEglBaseContext(), params);
    }

    /**
     * Removes the entry and starts an asynchronous close, but unlike releaseConnection it neither
     * prepares the connection, waits for the close nor releases any sources. The returned future
     * is ignored.
     */
    public void closePeerConnection(BigInteger handleId) {
        if (executor == null) return;
        if (executor.isShutdown()) return;
        final RtcPeerConnection janusConnection = peerConnections.get(handleId);
        if (janusConnection != null) {
            janusConnection.closeAsync();
            peerConnections.remove(handleId);
            Logging.d(LOG_TAG, "Closing peer connection done.");
        }
    }

    /**
     * Reports a failure and stops if the executor has shut down. Otherwise a queued task returns
     * early once destroy flag 8 is set, creates a subscriber connection if the handle is new, and
     * answers the remote offer using offerConstraints.
     */
    public void setSubscriberRemoteSdp(final BigInteger handleId, final SessionDescription remoteSdp) {
        if (executor.isShutdown()) {
            Logging.w(LOG_TAG, "executor is already shutdown");
            ReportUtil.report(ReportEvent.SUBSCRIBER_CREATER_OFFER_FAILED, "PeerConnectionClient-subscriberHandleRemoteJsep", -1, "executor is shutdown.");
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (rtcClient != null && rtcClient.hasFlags(8)) {
                    Logging.w(LOG_TAG, "subscriberHandleRemoteJsep, has set destroy clientState!");
                    return;
                }
                if (!peerConnections.containsKey(handleId)) {
                    createConnection(handleId,false);
                    Logging.d(LOG_TAG, "multiStream ,create PeerConnection");
                }

                RtcPeerConnection connection = peerConnections.get(handleId);
                if (connection == null) {
                    Logging.e(LOG_TAG, "not found JanusConnection!");
                    return;
                }

                connection.handleRemoteOffer(remoteSdp, offerConstraints);


            }
        });
    }

    /**
     * Applies the answer right away on the caller's thread instead of queuing it. The shutdown
     * check acts only as a guard, and an unknown handle is ignored.
     */
    public void setPublisherRemoteSdp(final BigInteger handleId, final SessionDescription remoteSdp) {
        if (executor.isShutdown()) {
            Logging.w(LOG_TAG, "executor is already shutdown");
            ReportUtil.report(ReportEvent.PUBLISHER_CREATE_REMOTE_SDP_FAILED, "onPublisherRemoteJsep", -1, "Executor is null");
            return;
        }

        final RtcPeerConnection connection = peerConnections.get(handleId);
        if (connection != null) {
            connection.setRemoteDescription(remoteSdp);
        }
    }

    /**
     * Returns the first video transceiver whose sep() result is not null and whose sep().sep()
     * equals "ARDAMSv1". As a side effect it stores that sender as the publisher's screenSender.
     * Returns null when no transceiver matches.
     */
    private RtpTransceiver findScreenTransceiver(PeerConnection pc) {
        for (RtpTransceiver transceiver : pc.has()) {
            if (transceiver.sep() != null
                    && transceiver.me() == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO && "ARDAMSv1".equals(
                    transceiver.sep().sep())) {
                rtcClient.publisherConnection.screenSender = transceiver.sep();
                return transceiver;
            }
        }
        return null;
    }

    /**
     * The loop never breaks, so when several senders report "video" the last one becomes
     * videoSender; with a main and a second video track, the second one wins.
     */
    private void findVideoSender(PeerConnection pc) {
        for (final RtpSender sender : pc.mer()) {
            if (sender.end() != null) {
                final String trackType = sender.end().when();

                if (trackType.equals("video")) {
                    Logging.d(LOG_TAG, "Found video sender, size:" + sender.up().when.size());
                    rtcClient.publisherConnection.videoSender = sender;
                }
            }
        }
    }

    /**
     * Queued on the executor; nothing happens if the audio device module was never created.
     */
    public void setSpeakerMute(final boolean mute) {
        if (executor.isShutdown()) {
            Logging.w(LOG_TAG, "executor is already shutdown");
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (audioDeviceModule != null)
                    audioDeviceModule.setSpeakerMute(mute);
            }
        });
    }

    /**
     * Runs inside executor tasks. It needs rtcClient.publisherConnection to be set.
     */
    private void notifyTrackEnabled(boolean enabled, String kind) {
        rtcClient.publisherConnection.setTrackEnabled(enabled, kind);
    }

    /**
     * Runs on the caller's thread and needs rtcClient.publisherConnection to be set.
     */
    public void setSenderBitrate(Integer minBitrate, Integer maxBitrate, Integer currentBitrate) {
        rtcClient.publisherConnection.setSenderBitrate(minBitrate, maxBitrate, currentBitrate);
    }

    /**
     * Applies the new format only when no error has been reported and a main capturer exists;
     * otherwise it logs the error state.
     */
    private void changeCaptureFormat(int width, int height, int framerate) {
        if (!errorOccurred && rtcClient.mainVideo.capturer != null) {
            Logging.d(LOG_TAG, "changeCaptureFormat: " + width + "x" + height + "@" + framerate);
            rtcClient.mainVideo.audioSource.wa(width, height, framerate);
        } else {
            Logging.e(LOG_TAG, "Failed to change capture format. Video: true. Error : "
                    + errorOccurred);
        }
    }

    public void setMicMute(final boolean mute) {
        if (executor.isShutdown()) {
            Logging.w(LOG_TAG, "executor is already shutdown");
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (audioDeviceModule != null)
                    audioDeviceModule.ke(mute);
            }
        });
    }

    /**
     * Returns the value stored under ssrc in the connection's trackIds map, or "" when the
     * connection or the key is missing. getKeyByValue is the reverse lookup.
     */
    public String getStat(BigInteger handle, String ssrc) {
        RtcPeerConnection connection = peerConnections.get(handle);
        if (connection == null) {
            return "";
        } else {
            if (connection.trackIds.containsKey(ssrc)) {
                return connection.trackIds.get(ssrc);
            }
        }

        return "";
    }

    /**
     * Must be called before the factory task runs, because createPeerConnectionFactory reads
     * loggable only once.
     */
    public void setLogging(Loggable loggable, Logging.Severity severity) {
        rtcClient.loggable = loggable;
        rtcClient.logSeverity = severity;
    }

    /**
     * Resets state on the caller's thread: it stores params and events, clears the factory and
     * error, and gives rtcClient new audio resources and new main and screen holders.
     * setVideoSources must therefore come after this call, or its sources land in holders that are
     * replaced here. Flag 1 is set. If the executor has shut down, the state is reset but no
     * factory is created.
     */
    public void initialize(final Context context, EglBase eglBase,
                           final PeerConnectionParams params, final PeerConnectionEvents events) {
        this.params = params;
        this.events = events;
        this.context = null;
        this.eglBase = eglBase;
        this.peerConnectionFactory = null;
        this.rtcClient.disposed = false;
        this.rtcClient.useExtEncoder = params.useExtEncoder;
        this.errorOccurred = false;
        this.rtcClient.audioResources = new MediaTrackManager.AudioResources();
        this.rtcClient.mainVideo = new MediaTrackManager.TrackHolder();
        this.rtcClient.screenVideo = new MediaTrackManager.TrackHolder();
        rtcClient.videoEnabled = !params.videoDisabled;
        rtcClient.micEnabled = !params.videoCodecFlag;
        this.rtcClient.setFlags(1);
        if (executor.isShutdown()) {
            Logging.w(LOG_TAG, "executor is already shutdown");
            return;
        }

        ReportUtil.report(ReportEvent.CREATE_PEERCONNECTION_FACTORY_START, "createPeerConnectionFactory");

        executor.execute(new Runnable() {
            @Override
            public void run() {
                createPeerConnectionFactory(context);
            }
        });
    }

    /**
     * With no audio, video or screen flag it adds receive-only audio and video transceivers and
     * returns without looking for a sender. Otherwise tracks are added only when settingsApplied
     * is true, in the order video, screen, audio, and findVideoSender always runs at the end.
     */
    private void addLocalTracks(final PeerConnection peerConnection) {
        if (!rtcClient.hasAudio && !rtcClient.hasVideo && !rtcClient.hasScreen) {
            peerConnection.wa(MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO, new RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY));
            peerConnection.wa(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO, new RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY));
            return;
        }
        if (params.settingsApplied) {
            List<String> mediaStreamLabels = Collections.singletonList("ARDAMS");

            if (rtcClient.hasVideo) {
                Logging.d(LOG_TAG, "createPeerConnectionInternal  addVideoTrack");
                peerConnection.wa(mediaTrackManager.createVideoTrack(rtcClient, rtcClient.mainVideo), mediaStreamLabels);
            }
            if (rtcClient.hasScreen) {
                Logging.d(LOG_TAG, "createPeerConnectionInternal  addScreenTrack");
                mediaTrackManager.createScreenTrack(rtcClient, rtcClient.screenVideo);
                // The screen track uses a send-only transceiver, and its sender is recorded so
                // screen-share start and stop can reach it later.
                RtpTransceiver transceiver = peerConnection.wa(rtcClient.screenVideo.videoTrack, new RtpTransceiver.RtpTransceiverInit(
                        RtpTransceiver.RtpTransceiverDirection.SEND_ONLY, mediaStreamLabels));
                rtcClient.publisherConnection.screenSender = transceiver.sep();
                // With screen on and audio off, an audio track is still added here; with both on,
                // it is added once, in the audio block below.
                if (!rtcClient.hasAudio)
                    peerConnection.wa(getAudioTrack(), mediaStreamLabels);
                rtcClient.screenStopped = false;
            }
            if (rtcClient.hasAudio) {
                Logging.d(LOG_TAG, "createPeerConnectionInternal  addAudioTrack");
                peerConnection.wa(getAudioTrack(), mediaStreamLabels);
            }
        }

        findVideoSender(peerConnection);
    }

    /**
     * Adds a track for an extra holder only when the encoder is enabled, settingsApplied is true
     * and the video flag is on; the audio and screen flags alone lead to nothing being added.
     */
    private void addVideoTrack(final PeerConnection peerConnection, MediaTrackManager.TrackHolder trackHolder) {
        if (!params.encoderEnabled) {
            return;
        }
        if (!(rtcClient.hasAudio || rtcClient.hasVideo || rtcClient.hasScreen) || !params.settingsApplied) {
            return;
        }
        List<String> mediaStreamLabels = Collections.singletonList("ARDAMS");

        if (rtcClient.hasVideo) {
            Logging.d(LOG_TAG, "createMediaTrackAndAttach2  addVideoTrack");
            peerConnection.wa(mediaTrackManager.createVideoTrack(rtcClient, trackHolder), mediaStreamLabels);
        }
    }

    /**
     * Queues the subscriber offer so it runs in order with other connection work.
     */
    public void createOfferForAllTracksAsync(final BigInteger handle_id) {
        if (executor.isShutdown()) {
            Logging.w(LOG_TAG, "executor is already shutdown");
            return;
        }
        executor.execute(new Runnable() {
            public void run() {
                createOfferForAllTracks(handle_id);
            }
        });
    }

    /**
     * The publisher connection waits in the map under PUBLISHER_USER_ID until this call moves it
     * to the real handle and updates its clientId. An answer SDP is then built from the candidate
     * fields and set as the remote description. A second call finds nothing under the placeholder
     * and does nothing.
     */
    public void setPublisherMockAnswer(BigInteger handle, BrtcModel2.ParticipantInfo candidate) {
        final RtcPeerConnection janusConnection = peerConnections.get(RtcPeerConnection.PUBLISHER_USER_ID);
        if (janusConnection != null) {
            janusConnection.clientId = handle;
            peerConnections.remove(RtcPeerConnection.PUBLISHER_USER_ID);
            peerConnections.put(handle, janusConnection);

            String sdp = janusConnection.buildPublisherAnswerSdp(candidate.address, candidate.port,
                    candidate.iceUfrag, candidate.icePwd, candidate.fingerprint, candidate.candidateType);

            Logging.d(LOG_TAG, "publisherMockSetAnswer, answer:" + sdp);

            SessionDescription answerSdp = new SessionDescription(SessionDescription.Type.ANSWER, sdp);
            janusConnection.setRemoteDescription(answerSdp);
        }
    }

    /**
     * The subscriber connection is moved from SUBSCRIBER_USER_ID to the real handle before the
     * empty-stream check, so the move happens even when the call then stops with an error log.
     */
    public void setSubscriberMockOffer(BigInteger handle,
                                       ArrayList<BrtcModel2.StreamInfo> streams,
                                       BrtcModel2.ParticipantInfo candidate) {
        final RtcPeerConnection janusConnection = peerConnections.get(RtcPeerConnection.SUBSCRIBER_USER_ID);
        if (janusConnection != null) {
            janusConnection.clientId = handle;
            peerConnections.remove(RtcPeerConnection.SUBSCRIBER_USER_ID);
            peerConnections.put(handle, janusConnection);

            if (streams.isEmpty()) {
                Logging.e(LOG_TAG, "subscriberMockOfferAnswer failed, stream empty!");
                return;
            }

            ArrayList<Integer> videoSsrcList = new ArrayList<>();
            ArrayList<Integer> audioSsrcList = new ArrayList<>();
            ArrayList<Integer> videoRtxSsrcList = new ArrayList<>();
            for (BrtcModel2.StreamInfo stream : streams) {
                // Type 1 streams count as video and type 2 as audio; any other type is skipped.
                // RTX SSRCs are collected only when useExtEncoder is set.
                if (stream.type == 1) {
                    // The narrowing cast keeps the low 32 bits, so an ssrc of 3000000000 becomes
                    // -1294967296 in the list.
                    videoSsrcList.add((int) stream.ssrc);
                    if (rtcClient.useExtEncoder)
                        videoRtxSsrcList.add((int) stream.rtxSsrc);
                } else if (stream.type == 2) {
                    audioSsrcList.add((int) stream.ssrc);
                }
            }

            // The built offer uses role "actpass" and is applied as the remote description before
            // the local answer below uses "active".
            String sub_role = "actpass";
            String sdp = janusConnection.buildSubscriberOfferSdp(candidate.address, candidate.port, candidate.iceUfrag, candidate.icePwd, sub_role,
                    candidate.candidateType, audioSsrcList, videoSsrcList, videoRtxSsrcList);

            Logging.d(LOG_TAG, "subscriberMockOfferAnswer, offer:" + sdp);

            SessionDescription offerSdp = new SessionDescription(SessionDescription.Type.OFFER, sdp);
            janusConnection.setRemoteDescription(offerSdp);

            // Takes the larger of the two counts; for example, 2 video and 1 audio stream give 2.
            // The answer uses the address, port and candidate type of the first stream only.
            int mediaStreamLabel = Math.max(videoSsrcList.size(), audioSsrcList.size());
            sub_role = "active";
            sdp = janusConnection.buildSubscriberAnswerSdp(candidate.address,
                    candidate.port, streams.get(0).address, streams.get(0).port, sub_role, streams.get(0).candidateType,
                    mediaStreamLabel);

            Logging.d(LOG_TAG, "subscriberMockOfferAnswer, answer:" + sdp);
            SessionDescription answerSdp = new SessionDescription(SessionDescription.Type.ANSWER, sdp);
            janusConnection.setLocalDescription(answerSdp);
        }

    }

    /**
     * Replaces the main holder's sink and also registers the same sink through addVideoSink.
     */
    public void setRemoteVideoSink(final VideoSink remoteSink) {
        rtcClient.mainVideo.sink = remoteSink;
        addVideoSink(remoteSink);
    }

    /**
     * Returns false when there is no publisher connection; otherwise it returns the connection's
     * own send result.
     */
    public boolean sendData(ByteBuffer buffer) {
        RtcPeerConnection pc = rtcClient.publisherConnection;
        if (pc == null) return false;
        return pc.sendData(buffer, true);
    }

    /**
     * Queued; an unknown handle or a missing peer connection leaves everything unchanged.
     */
    public void setRemoteAudioEnabled(final BigInteger handle, final boolean enabled) {
        if (executor.isShutdown()) {
            Logging.w(LOG_TAG, "executor is already shutdown");
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RtcPeerConnection connection = peerConnections.get(handle);
                if (connection == null) {
                    return;
                }
                PeerConnection peerConnection = connection.peerConnection;
                if (peerConnection != null) {
                    peerConnection.ke(enabled);
                }
            }
        });
    }

    /**
     * The percentage is stored in rtcClient and, if an audio track exists, passed on as a
     * fraction: 50 becomes 0.5 and 150 becomes 1.5.
     */
    public void setRemoteVolume(int rate) {
        rtcClient.remoteVolume = rate;
        if (rtcClient.audioResources.audioTrack != null) {
            rtcClient.audioResources.audioTrack.wa(rate * 1.0 / 100);
        }
    }

    /**
     * Queued, and a listener that is already registered is not added again.
     */
    public void addAudioRecordListener(final RtcAudioRecordListener listener) {
        if (executor.isShutdown()) {
            Logging.w(LOG_TAG, "executor is already shutdown");
            return;
        }
        executor.execute(new Runnable() {
            public void run() {
                if (!audioRecordListeners.contains(listener)) {
                    audioRecordListeners.add(listener);
                }
            }
        });
    }

    public void removeAudioRecordListener(final RtcAudioRecordListener listener) {
        if (executor.isShutdown()) {
            Logging.w(LOG_TAG, "executor is already shutdown");
            return;
        }
        executor.execute(new Runnable() {
            public void run() {
                audioRecordListeners.remove(listener);
            }
        });
    }

    /**
     * Logs at once, then delivers on the executor only the first error since errorOccurred was
     * last cleared. If the executor has shut down, the error is logged but not delivered.
     */
    private void reportError(final BigInteger handle, final String errorMessage) {
        Logging.e(LOG_TAG, "Peerconnection error: " + errorMessage);
        if (executor.isShutdown()) {
            Logging.w(LOG_TAG, "executor is already shutdown");
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!errorOccurred) {
                    events.onPeerConnectionError(handle, errorMessage);
                    errorOccurred = true;
                }
            }
        });
    }

    /**
     * Queued, and a listener that is already registered is not added again; delivery happens
     * through audioSamplesListener.
     */
    public void addAudioTrackListener(final RtcAudioTrackListener listener) {
        if (executor.isShutdown()) {
            Logging.w(LOG_TAG, "executor is already shutdown");
            return;
        }
        executor.execute(new Runnable() {
            public void run() {
                if (!audioTrackListeners.contains(listener)) {
                    audioTrackListeners.add(listener);
                }
            }
        });
    }

    public void removeAudioTrackListener(final RtcAudioTrackListener listener) {
        if (executor.isShutdown()) {
            Logging.w(LOG_TAG, "executor is already shutdown");
            return;
        }
        executor.execute(new Runnable() {
            public void run() {
                audioTrackListeners.remove(listener);
            }
        });
    }

    /**
     * The queued task does nothing without a screen capturer or when the screen is already
     * stopped. While an offer/answer is in progress it reports onShareScreenStop with -1 instead.
     */
    public void stopShareScreen(final BigInteger handle_id) {
        if (executor.isShutdown()) {
            Logging.w(LOG_TAG, "executor is already shutdown");
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (rtcClient.screenVideo.screenCapturer == null || rtcClient.screenStopped || peerConnections == null) {
                    return;
                }
                final RtcPeerConnection janusConnection = peerConnections.get(handle_id);
                if (janusConnection == null) {
                    Logging.e(LOG_TAG, "stopShareScreen handle : " + String.valueOf(handle_id) + " janusConnection is null");
                    return;
                } else if (janusConnection.isOfferAnswering()) {
                    Logging.e(LOG_TAG, "stopShareScreen handle : " + String.valueOf(handle_id) + " offerAnswering");
                    String errorMsg = "stopShareScreen handle : " + String.valueOf(handle_id) + " offerAnswering";
                    if (events != null) {
                        events.onShareScreenStop(-1, errorMsg);
                    }
                    return;
                }

                Logging.d(LOG_TAG, "stop share screen");

                // Stops capture first. If the microphone is off but screen audio capture was on,
                // the shared audio track is turned off too.
                rtcClient.screenVideo.screenCapturer.stop();
                // 如果用户没有开启麦克风,屏幕共享相关的audio trackSource并没有设置true
                // 此时只需要设置屏幕共享相关的audio track enabled即可
                if (!rtcClient.hasAudio && params.screenShareParams != null &&
                        params.screenShareParams.mEnableAudioCapture && rtcClient.audioResources.audioTrack != null) {
                    rtcClient.audioResources.audioTrack.wa(false);
                }

                PeerConnection peerConnection = janusConnection.peerConnection;
                RtpTransceiver vTransceiver = findScreenTransceiver(peerConnection);
                // Detaches the track from the screen transceiver and makes it inactive instead of
                // removing it, so startShareScreen can reuse the same transceiver later.
                if (vTransceiver != null) {
                    vTransceiver.sep().wa(null, true);
                    vTransceiver.wa(RtpTransceiver.RtpTransceiverDirection.INACTIVE);
                    rtcClient.publisherConnection.screenSender = vTransceiver.sep();
                }
                // The video source is closed and share state 2 is set before renegotiating, so the
                // new offer reflects the stopped screen.
                rtcClient.closeVideoSource();
                janusConnection.setScreenShareState(2);
                createOffer(handle_id);
                rtcClient.screenStopped = true;

            }
        });
    }

    public void setBitrate(Integer minBitrate, Integer maxBitrate, Integer currentBitrate) {
        rtcClient.publisherConnection.setBitrate(minBitrate, maxBitrate, currentBitrate);
    }

    public void setTrackVolume(BigInteger peerId, String labelId, int rate) {
        RtcPeerConnection pc = peerConnections.get(peerId);
        if (pc != null) {
            Map<String, AudioTrack> audioTracks = pc.audioTracks;
            for (Map.Entry<String, AudioTrack> entry : audioTracks.entrySet()) {
                if (entry.getKey().equals(labelId)) {
                    entry.getValue().wa(rate * 1.0 / 100);
                }
            }
        }
    }

    /**
     * The capturer is stored on the caller's thread even if the queued task later returns early.
     * The task runs only when screenStopped is true, so a share that is already running is left
     * alone. A busy offer/answer reports onShareScreenStart with -1.
     */
    public void startShareScreen(final ScreenCapturer screenCapturer, final BigInteger handle) {
        if (executor.isShutdown()) {
            Logging.w(LOG_TAG, "executor is already shutdown");
            return;
        }
        rtcClient.screenVideo.screenCapturer = screenCapturer;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (screenCapturer == null || !rtcClient.screenStopped || peerConnections == null) {
                    return;
                }
                final RtcPeerConnection janusConnection = peerConnections.get(handle);
                if (janusConnection == null) {
                    Logging.e(LOG_TAG, "startShareScreen handle : " + String.valueOf(handle) + " janusConnection is null");
                    return;
                } else if (janusConnection.isOfferAnswering()) {
                    Logging.e(LOG_TAG, "startShareScreen handle : " + String.valueOf(handle) + " offerAnswering");
                    String errorMsg = "startShareScreen handle : " + String.valueOf(handle) + " offerAnswering";
                    if (events != null) {
                        events.onShareScreenStart(-1, errorMsg);
                    }
                    return;
                }

                PeerConnection peerConnection = janusConnection.peerConnection;
                RtpTransceiver vTransceiver = findScreenTransceiver(peerConnection);
                // Adds a new send-only transceiver when none is labelled for the screen, otherwise
                // reuses the one found, attaching the new track and setting it back to send-only.
                if (vTransceiver == null) {
                    List<String> mediaStreamLabels = Collections.singletonList("ARDAMS");
                    mediaTrackManager.createScreenTrack(rtcClient, rtcClient.screenVideo);
                    vTransceiver = peerConnection.wa(rtcClient.screenVideo.videoTrack, new RtpTransceiver.RtpTransceiverInit(
                            RtpTransceiver.RtpTransceiverDirection.SEND_ONLY, mediaStreamLabels));
                } else {
                    mediaTrackManager.createScreenTrack(rtcClient, rtcClient.screenVideo);
                    vTransceiver.sep().wa(rtcClient.screenVideo.videoTrack, true);
                    vTransceiver.wa(RtpTransceiver.RtpTransceiverDirection.SEND_ONLY);
                }
                rtcClient.publisherConnection.screenSender = vTransceiver.sep();

                Logging.d(LOG_TAG, "start screen source. ");
                //如果用户没有开启麦克风也要开启audioTrack
                if (!rtcClient.hasAudio && params.screenShareParams != null &&
                        params.screenShareParams.mEnableAudioCapture && rtcClient.audioResources.audioTrack != null) {
                    rtcClient.audioResources.audioTrack.wa(true);
                }

                // Share state 1 is set and a new offer is sent before screenStopped is cleared,
                // all inside the same executor task.
                janusConnection.setScreenShareState(1);

                createOffer(handle);

                rtcClient.screenStopped = false;

            }
        });
    }

    /**
     * When there is no screen capturer or no previous params, the new params are only stored.
     * Otherwise audio and video capture flags that changed are applied to the existing tracks and
     * the capturer receives the new params.
     */
    public void updateScreenShareParams(final BRTCScreenShareParams screenShareParams) {
        if (executor.isShutdown()) {
            Logging.w(LOG_TAG, "executor is already shutdown");
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // 1. 更新Track和Parameters
                if (rtcClient.screenVideo.screenCapturer == null || params.screenShareParams == null) {
                    params.screenShareParams = screenShareParams;
                    return;
                }
                BRTCScreenShareParams oldScreenShareParams = params.screenShareParams;

                if (rtcClient.audioResources.audioTrack != null &&
                        oldScreenShareParams.mEnableAudioCapture != screenShareParams.mEnableAudioCapture) {
                    rtcClient.audioResources.audioTrack.wa(screenShareParams.mEnableAudioCapture);
                }

                if (rtcClient.screenVideo.videoTrack != null &&
                        oldScreenShareParams.mEnableVideoCapture != screenShareParams.mEnableVideoCapture) {
                    rtcClient.screenVideo.videoTrack.wa(screenShareParams.mEnableVideoCapture);
                }

                rtcClient.screenVideo.screenCapturer.updateParams(screenShareParams);

                // 2. 改变码率
                if (screenShareParams.mEnableVideoCapture == true) {
                    // 改变参数前视频轨是有效的
                    if (oldScreenShareParams.mEnableVideoCapture == true) {
                        // Bitrate changes only when video capture is on. If video was already on,
                        // setBitrate runs only when the minimum or maximum changed: old 300–1000
                        // and new 300–1500 gives setBitrate(300, 1500, null). If video was off
                        // before, both limits are always set.
                        if (oldScreenShareParams.mVideoCaptureParams.videoMaxkbps
                                != screenShareParams.mVideoCaptureParams.videoMaxkbps ||
                                oldScreenShareParams.mVideoCaptureParams.videoMinkbps
                                        != screenShareParams.mVideoCaptureParams.videoMinkbps) {
                            setBitrate(screenShareParams.mVideoCaptureParams.videoMinkbps,
                                    screenShareParams.mVideoCaptureParams.videoMaxkbps,
                                    null);
                            Logging.d(LOG_TAG, "updateScreenShareParams Bitrate ");
                        }
                    }
                    // 改变参数前视频轨是无效的，则最大码率和最小码率一定要更新
                    else {
                        setBitrate(screenShareParams.mVideoCaptureParams.videoMinkbps,
                                screenShareParams.mVideoCaptureParams.videoMaxkbps,
                                null);
                        Logging.d(LOG_TAG, "updateScreenShareParams Bitrate ");
                    }
                }

                // 3. 重新设置params中的用户参数
                params.screenShareParams = screenShareParams;
            }
        });
    }

    /**
     * Queued so the format change runs in order with track creation on the executor.
     */
    public void changeCaptureFormatAsync(final int width, final int height, final int framerate) {
        if (executor.isShutdown()) {
            Logging.w(LOG_TAG, "executor is already shutdown");
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                changeCaptureFormat(width, height, framerate);
            }
        });
    }

    /**
     * Queued; the reporter is set only if the audio device module exists.
     */
    public void setSliReporter(final SLIReportInterface reporter) {
        if (executor.isShutdown()) {
            Logging.w(LOG_TAG, "executor is already shutdown");
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (audioDeviceModule != null) {
                    audioDeviceModule.wa(reporter);
                }
            }
        });
    }

    /**
     * Unlike most methods it queues without a shutdown check. An unknown handle is logged and
     * ignored; otherwise periodic stats for the chosen event type are enabled with the given
     * period or disabled.
     */
    public void enableStatsEvents(final boolean enable, final int periodMs, final BigInteger handle, final StatsEvent types) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!peerConnections.containsKey(handle)) {
                    Logging.d(LOG_TAG, "enableStatsEvents not found connection, handler:" +
                            String.valueOf(handle) + ",types:" + String.valueOf(types));
                    return;
                }

                RtcPeerConnection janusConnection = peerConnections.get(handle);
                if (janusConnection == null) {
                    Logging.w(LOG_TAG, "enableStatsEvents connection is null!");
                    return;
                }

                if (enable) {
                    janusConnection.enableStatsEvents(periodMs, types);
                } else {
                    janusConnection.disableStatsEvents(types);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread and passes the current audio device module, which may be null.
     */
    public void setAudioMuteState(boolean mute) {
        rtcClient.setAudioMuteState(mute, audioDeviceModule);
    }

    /**
     * "video" goes through mediaTrackManager for the main track and "audio" through the audio
     * device module. Every kind, including any other string, is then passed to the publisher
     * connection, which must exist.
     */
    public void setTrackEnabled(final boolean isOpen, final String kind) {
        if (executor.isShutdown()) {
            Logging.w(LOG_TAG, "executor is already shutdown");
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {

                if (kind.equals("video")) {
                    mediaTrackManager.setVideoEnabled(isOpen, rtcClient, rtcClient.mainVideo);
                } else if (kind.equals("audio")) {
                    audioDeviceModule.wa(isOpen);
                }
                notifyTrackEnabled(isOpen, kind);
            }
        });
    }

    /**
     * Returns the first key, in the map's iteration order, whose value equals value, or "" when
     * the connection or a match is missing.
     */
    public String getKeyByValue(BigInteger peerId, String value) {
        RtcPeerConnection pc = peerConnections.get(peerId);
        if (pc == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : pc.trackIds.entrySet()) {
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return "";
    }
}
