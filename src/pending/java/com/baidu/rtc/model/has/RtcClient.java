/*
 * Holds the local capture and track state of one RTC session and funnels most changes to it
 * through a SerialExecutor. Capture start and stop, camera switching, sink changes, mute and
 * enable toggles and the queued audio-source release each post a Runnable that reads or writes the
 * shared fields (videoStopped, screenStopped, micEnabled, videoEnabled, the track holders) on that
 * executor. Once the executor is shut down those calls only log a warning. disposeAudioSource, the
 * track disposals, applyCaptureParams and the flag methods run on the caller's thread instead.
 * applyCaptureParams copies sizes and frame rate from PeerConnectionParams with defaults, which
 * startVideoSource later uses to restart capture.
 */
package com.baidu.rtc.model.has;

import com.baidu.rtc.RtcPeerConnection;
import com.baidu.rtc.base.util.SerialExecutor;
import com.baidu.rtc.camera.CameraCapturer;
import com.baidu.rtc.logreport.LogReporter;
import com.baidu.rtc.logreport.ReportEvent;
import com.baidu.rtc.model.AudioResources;
import com.baidu.rtc.model.when.MediaResources;
import com.quavito.Loggable;
import com.quavito.Logging;
import com.quavito.VideoSink;
import com.quavito.audio.JavaAudioDeviceModule;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class RtcClient {

    private static final String LOG_TAG = "end";
    public static final String MEDIA_STREAM_ID_V0 = "ARDAMSv0";
    public static final String MEDIA_STREAM_ID_V1 = "ARDAMSv1";
    public static final String AUDIO_STREAM_ID_V0 = "ARDAMSa0";
    public static final String VIDEO_TRACK_LABEL = "video";
    /**
     * Fallback size that applyCaptureParams uses when either video dimension is 0.
     */
    public static final int DEFAULT_WIDTH = 1280;
    public static final int DEFAULT_HEIGHT = 720;
    public Loggable logger;
    public Logging.Severity logSeverity;
    public boolean videoEnabled;
    public boolean micEnabled;
    public int videoWidth;
    public int videoHeight;
    public int captureWidth;
    public int captureHeight;
    public int videoFps;
    public int audioSampleRate = 48000;
    public int channelCount = 1;
    public int videoFpsSetting = 1;
    public boolean enableNoiseSuppression = true;
    public boolean enableEchoCancellation = true;
    public boolean enableHighpassFilter = true;
    public boolean audioMode = false;
    public boolean useOpenSlEs = false;
    public boolean forceSoftwareAec = false;
    public boolean disableBuiltInAec;
    public boolean disableBuiltInAec2;
    public boolean disableBuiltInAgcFlag = true;
    public boolean disableBuiltInAgc;
    public JavaAudioDeviceModule.AudioSamplesCallback audioSamplesCallbackD;
    public JavaAudioDeviceModule.AudioSamplesCallback audioSamplesCallbackE;
    public JavaAudioDeviceModule.AudioSamplesCallback audioSamplesCallbackF;
    public boolean enableOpusDtx = true;
    public boolean enableRecording = false;
    public boolean enableAudioDump = false;
    public boolean enableStats = false;
    public boolean enableFrameDrop = false;
    /**
     * Starts false, so startVideoSource does nothing until stopVideoSource has set it true.
     */
    public boolean videoStopped;
    /**
     * Starts true, so stopScreenSource does nothing until other code clears it when screen capture
     * begins.
     */
    public boolean screenStopped = true;
    public int bitrateLimit = 100;
    public String videoCodecName = "h264";
    public String audioCodecName = "opus";
    public int videoRotation = 0;
    public int requiredAlignment;
    public MediaResources videoTrackHolder = new MediaResources();
    public ArrayList<MediaResources> videoTrackHolders = new ArrayList<>();
    public MediaResources screenTrackHolder = new MediaResources();
    public AudioResources audioTrackHolder = new AudioResources();
    public JavaAudioDeviceModule.AudioSamplesCallback audioSamplesCallback = null;
    public RtcPeerConnection parameters = null;
    /**
     * Bit set managed by setFlags, addFlags, clearFlag and hasFlag, with bit values taken from
     * FeatureFlag.
     */
    public int featureFlags = 0x00;
    private SerialExecutor executor;

    /**
     * Every Runnable this class posts goes to this executor, and its isShutdown state decides
     * whether a call has any effect.
     */
    public RtcClient(SerialExecutor executor) {
        // 初始化线程池
        this.executor = executor;
    }

    private void switchCameraInternal() {
        // Only a CameraCapturer can switch; any other capturer type, or a null capturer, fails
        // instanceof and is just logged.
        if (videoTrackHolder.capturer instanceof CameraCapturer) {
            Logging.d(LOG_TAG, "Switch camera");
            CameraCapturer cameraCapturer = (CameraCapturer) videoTrackHolder.capturer;
            cameraCapturer.switchCamera();
        } else {
            Logging.d(LOG_TAG, "Will not switch camera, video caputurer is not a camera");
        }
    }


    // 停止视频的采集
    public void stopVideoSource() {
        // The shutdown check runs on the caller, but the state check runs later on the executor;
        // because videoStopped is set after the first stop, repeated calls stop capture only once.
        // An InterruptedException is swallowed and the flag is still set.
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (videoTrackHolder.capturer != null && !videoStopped) {
                        Logging.d(LOG_TAG, "Stop video source.");
                        try {
                            videoTrackHolder.capturer.stopCapture();
                        } catch (InterruptedException e) {
                        }
                        videoStopped = true;
                    }
                }
            });
        } else {
            Logging.w(LOG_TAG, "executor is already shutdown");
        }
    }

    // audioSource内存收回
    public void disposeAudioSource() {
        // Runs on the caller's thread; nulling the handle after release makes a second call a
        // no-op.
        if (audioTrackHolder.audioSourceHandle != null) {
            audioTrackHolder.audioSourceHandle.wa();
            audioTrackHolder.audioSourceHandle = null;
        }
    }

    // 线程池中audioSource内存收回
    public void disposeAudioSourceOnExecutor() {
        // Same release as disposeAudioSource but queued, so it happens after any work posted
        // earlier to the executor.
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (audioTrackHolder.audioSourceHandle != null) {
                        audioTrackHolder.audioSourceHandle.wa();
                        audioTrackHolder.audioSourceHandle = null;
                    }
                }
            });
        } else {
            Logging.w(LOG_TAG, "executor is already shutdown");
        }
    }

    /**
     * Disposes the main holder and then each entry of videoTrackHolders; the list keeps its
     * entries afterwards.
     */
    public void disposeVideoTracks() {
        if (videoTrackHolder != null) {
            videoTrackHolder.dispose2();
        }

        if (videoTrackHolders != null && videoTrackHolders.size() > 0) {
            for (MediaResources m : videoTrackHolders) {
                m.dispose2();
            }
        }
    }

    public void switchCamera() {
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    switchCameraInternal();
                }
            });
        } else {
            Logging.w(LOG_TAG, "executor is already shutdown");
        }
    }

    public void disposeScreenTrack() {
        if (screenTrackHolder != null) {
            screenTrackHolder.dispose2();
        }
    }


    // 停止屏幕共享视频的采集
    public void stopScreenSource() {
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The guard makes the stop happen only while screen capture is marked running,
                    // and only once per run.
                    if (screenTrackHolder.screenCapturer != null && !screenStopped) {
                        Logging.d(LOG_TAG, "Stop video source.");
                        screenTrackHolder.screenCapturer.stopCapture();
                        screenStopped = true;
                    }
                }
            });
        } else {
            Logging.w(LOG_TAG, "executor is already shutdown");
        }
    }

    /**
     * Example: width 0 with height 480 gives 1280x720, since a zero in either dimension replaces
     * both; an fps of 0 becomes 30.
     */
    public void applyCaptureParams(PeerConnectionParams peerConnectionParams) {
        videoWidth = peerConnectionParams.videoWidthParam;
        videoHeight = peerConnectionParams.videoHeightParam;
        videoFps = peerConnectionParams.videoFpsParam;

        if (videoWidth == 0 || videoHeight == 0) {
            videoWidth = DEFAULT_WIDTH;
            videoHeight = DEFAULT_HEIGHT;
        }
        if (videoFps == 0) {
            videoFps = 30;
        }

        // Capture size is copied without defaults, so zero values reach startCapture unchanged.
        captureWidth = peerConnectionParams.captureWidthParam;
        captureHeight = peerConnectionParams.captureHeightParam;
    }

    /**
     * Flag enum used to specify what features need to be enabled.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FeatureFlag {
        /**
         * Each value is a single bit, so flags combine with | and are tested with hasFlag.
         */
        int FLAG_NONE = 0;

        int FLAG_ONE = 1;

        int FLAG_TWO = 2;

        int FLAG_FOUR = 4;

        int FLAG_EIGHT = 8;
    }

    /**
     * True if any bit of toTestFlag is set; example: featureFlags 0b0101 with toTestFlag 0b0110
     * gives true through bit 0b0100, and 0 always gives false.
     */
    public boolean hasFlag(final int toTestFlag) {
        return (featureFlags & toTestFlag) != 0;
    }

    /**
     * micEnabled is cleared even when no audio track exists yet, so a track created later can read
     * the muted state.
     */
    public void disableAudioTrack(final JavaAudioDeviceModule audioDeviceModule) {
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    micEnabled = false;
                    if (audioTrackHolder.audioTrack != null) {
                        audioTrackHolder.audioTrack.wa(false);
                    }
                    if(audioDeviceModule != null){
                        audioDeviceModule.me();
                    }
                }
            });
        } else {
            Logging.w(LOG_TAG, "executor is already shutdown");
        }
    }

    public void clearFlag(int toClearFlag) {

        // Example: flags 0b1011 with toClearFlag 0b0010 leave 0b1001; clearing a bit that is not
        // set changes nothing.
        this.featureFlags &= ~toClearFlag;
    }

    public void removeVideoSink(final VideoSink videoSink) {
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The sink is detached through videoTrackHolder.audioSource; while that is
                    // null the request is dropped without error.
                    if (videoTrackHolder.audioSource == null) {
                        return;
                    }
                    videoTrackHolder.audioSource.ke(videoSink);
                }
            });
        } else {
            Logging.w(LOG_TAG, "executor is already shutdown");
        }
    }

    public void setFlags(final int flags) {
        // Replaces every bit at once, unlike addFlags and clearFlag, which change only the given
        // bits.
        featureFlags = flags;
    }

    // 重新开启采集
    public void startVideoSource() {
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Restarts only after stopVideoSource set videoStopped, using the capture size
                    // and defaulted fps from applyCaptureParams; if that never ran, all three are
                    // 0.
                    if (videoTrackHolder.capturer != null && videoStopped) {
                        Logging.d(LOG_TAG, "Restart video source.");
                        // The camera-open event is reported before capture starts, with the frame
                        // rate and output size.
                        LogReporter.report(ReportEvent.OPEN_CAMERA_START,
                                new Object[]{"PCRTCClient-createVideoTrack", videoFps, videoWidth, videoHeight});
                        videoTrackHolder.capturer.startCapture(captureWidth, captureHeight, videoFps);
                        videoStopped = false;
                    }
                }
            });
        } else {
            Logging.w(LOG_TAG, "executor is already shutdown");
        }
    }

    /**
     * Besides the track, this toggles the device-level microphone mute through
     * setMicrophoneMute(!enable), so enable true unmutes.
     */
    public void setAudioEnabled(final boolean enable, final JavaAudioDeviceModule audioDeviceModule) {
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    micEnabled = enable;
                    if (audioTrackHolder.audioTrack != null) {
                        audioTrackHolder.audioTrack.wa(micEnabled);
                    }
                    if (audioDeviceModule != null) {
                        audioDeviceModule.setMicrophoneMute(!enable);
                    }
                }
            });
        } else {
            Logging.w(LOG_TAG, "executor is already shutdown");
        }
    }

    public void setVideoEnabled(final boolean enable) {
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The field is updated even without a video track, so the state is kept for
                    // later.
                    videoEnabled = enable;
                    if (videoTrackHolder.videoTrack != null) {
                        videoTrackHolder.videoTrack.wa(videoEnabled);
                    }
                }
            });
        } else {
            Logging.w(LOG_TAG, "executor is already shutdown");
        }
    }

    public void enableAudioTrack(final JavaAudioDeviceModule audioDeviceModule) {
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Mirrors disableAudioTrack: the flag and the track are set to true and the
                    // device module is notified through its own call.
                    micEnabled = true;
                    if (audioTrackHolder.audioTrack != null) {
                        audioTrackHolder.audioTrack.wa(true);
                    }
                    if (audioDeviceModule != null) {
                        audioDeviceModule.ke();
                    }
                }
            });
        } else {
            Logging.w(LOG_TAG, "executor is already shutdown");
        }
    }

    public void addVideoSink(final VideoSink videoSink) {
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Attaches through the same holder as removeVideoSink; a null audioSource
                    // drops the sink silently.
                    if (videoTrackHolder.audioSource == null) {
                        return;
                    }
                    videoTrackHolder.audioSource.wa(videoSink);
                }
            });
        } else {
            Logging.w(LOG_TAG, "executor is already shutdown");
        }
    }

    public void addFlags(final int toAddFlag) {

        // Example: flags 0b0001 with toAddFlag 0b0100 give 0b0101; adding a bit that is already
        // set changes nothing.
        this.featureFlags |= toAddFlag;
    }

}
