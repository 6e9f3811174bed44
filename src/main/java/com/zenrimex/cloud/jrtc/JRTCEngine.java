package com.zenrimex.cloud.jrtc;

import android.content.Context;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * JRTC Engine.
 */

@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class JRTCEngine {
    // Simple name of this class, for use as a log tag.
    static final String TAG = JRTCEngine.class.getSimpleName();

    /**
     * Engine singleton.
     */
    static JRTCEngine sJRTCEngine;

    // Android context held by the engine; the static engine keeps it reachable for as long as the
    // engine is stored.
    Context mContext;

    /**
     * Video capture type
     */
    public static final int VIDEO_SOURCE_PEER = 0;
    // Capture source values run from VIDEO_SOURCE_PEER 0 to VIDEO_SOURCE_FILE 2 and are grouped by
    // VideoSourceType.
    public static final int VIDEO_SOURCE_CAPTURE = 1;
    public static final int VIDEO_SOURCE_FILE = 2;

    /**
     * Channel state
     */
    public static final int STATE_IDLE = 0;
    // Channel states run in join order, IDLE 0 to LEAVING 3, and match MediaChannelState as
    // reported to the event handler.
    public static final int STATE_JOINING = 1;
    public static final int STATE_JOINED = 2;
    public static final int STATE_LEAVING = 3;

    /**
     * Video rendering type
     */
    public static final int RENDER_FULL_SCREEN = 0;
    // Rendering modes are grouped by RenderType.
    public static final int RENDER_FULL_CONTENT = 1;
    public static final int RENDER_FULL_AUTO = 2;

    /**
     * Mirror type
     */
    public static final int MIRROR_NONE = 0;
    // MIRROR_NONE to MIRROR_AUTO count up from 0 to 3, while the two flip values are the single
    // bits 4 and 8.
    public static final int MIRROR_HORIZONTAL = 1;
    public static final int MIRROR_VERTICAL = 2;
    public static final int MIRROR_AUTO = 3;
    public static final int MIRROR_FLIP_FROM_LEFT = 4;
    public static final int MIRROR_FLIP_FROM_TOP = 8;

    /**
     * Camera type
     */
    public static final int CAMERA_NONE = 0;
    // CAMERA_NONE is 0, and the known camera kinds follow it; CameraType lists all of them.
    public static final int CAMERA_FRONT = 1;
    public static final int CAMERA_BACK = 2;
    public static final int CAMERA_UNKNOWN = 3;
    public static final int CAMERA_EXTERAL = 4;

    /**
     * Audio route type
     */
    public static final int AUDIO_ROUTE_RECEIVER = 0;
    // Audio route values are grouped by AudioRouteType, which getAudioRoute and
    // onAudioOutputTypeChange both use.
    public static final int AUDIO_ROUTE_SPEAKER = 1;
    public static final int AUDIO_ROUTE_HEADSET = 2;
    public static final int AUDIO_ROUTE_BLUETOOTH = 3;

    /**
     * Video resolution.
     */
    public static final int MAX_RESOLUTION_360p = 0;
    // Each resolution cap is an index from 0 to 2, not a pixel height.
    public static final int MAX_RESOLUTION_720p = 1;
    public static final int MAX_RESOLUTION_1080p = 2;

    /**
     * Video picture size.
     */
    public static final int PICTURESIZE_NONE = 0;
    // Picture sizes go up from NONE 0 to MAX 4 and are passed as the type argument of
    // playRemoteVideoStream.
    public static final int PICTURESIZE_MIN = 1;
    public static final int PICTURESIZE_SMALL = 2;
    public static final int PICTURESIZE_LARGE = 3;
    public static final int PICTURESIZE_MAX = 4;

    /**
     * Volume level.
     */
    public static final int VOLUME_STATUS_ZERO = 0;
    // Volume levels go up from ZERO 0 to TOO_HIGH 4, as sent by onVolumeChange.
    public static final int VOLUME_STATUS_LOW = 1;
    public static final int VOLUME_STATUS_MID = 2;
    public static final int VOLUME_STATUS_HIGH = 3;
    public static final int VOLUME_STATUS_TOO_HIGH = 4;

    /**
     * Log levels.
     */
    public static final int LOG_LEVEL_DISABLE = 0;
    // Higher values mean more detail, from DISABLE 0 to DEBUG 3; the config default is INFO.
    public static final int LOG_LEVEL_ERROR = 1;
    public static final int LOG_LEVEL_INFO = 2;
    public static final int LOG_LEVEL_DEBUG = 3;

    /**
     * Participant type.
     */
    public static final int PARTICIPANT_TYPE_NORMAL = 0;
    // Participant kinds are grouped by ParticipantType.
    public static final int PARTICIPANT_TYPE_PSTN = 1;
    public static final int PARTICIPANT_TYPE_WEBRTC = 2;
    public static final int PARTICIPANT_TYPE_IRC = 3;

    /**
     * Network quality.
     */
    public static final int NET_STATUS_DISCONNECTED = 0;
    // Higher numbers mean better quality, from DISCONNECTED 0 to VERY_GOOD 5.
    public static final int NET_STATUS_VERY_BAD = 1;
    public static final int NET_STATUS_BAD = 2;
    public static final int NET_STATUS_NORMAL = 3;
    public static final int NET_STATUS_GOOD = 4;
    public static final int NET_STATUS_VERY_GOOD = 5;

    /**
     * Network type.
     */
    public static final int UNAVAILABLE = 0;
    // Network type values are what getNetType returns.
    public static final int WIFI = 1;
    public static final int MOBILE = 2;
    public static final int ETHERNET = 3;
    public static final int UNKNOWN = 4;

    /**
     * Create JRTC engine.
     *
     * @param context  android context.
     * @param appKey    JRTC appKey
     * @param handler   event handler
     * @param config    engine config object
     * @return JRTC Engine object.
     */
    public static JRTCEngine createEngine(Context context, String appKey, JRTCEventHandler handler, JRTCEngineConfig config) {
        // Only the first call builds the engine; later calls return that instance and ignore their
        // context, appKey, handler and config arguments.
        if (sJRTCEngine != null) {
            return sJRTCEngine;
        }

        // The instance is stored before it is returned, so a later createEngine call gets this
        // same object back.
        sJRTCEngine = new JRTCEngineImpl(context, appKey, handler, config);
        return sJRTCEngine;
    }

    /**
     * Destroy JRTC engine.
     */
    public abstract void destroy();


    /**
     * Log levels.
     */
    @IntDef({LOG_LEVEL_DISABLE, LOG_LEVEL_ERROR, LOG_LEVEL_INFO, LOG_LEVEL_DEBUG})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LogLevel {
    }

    /**
     * Video capture type.
     *
     * @see #muteLocalVideoStream
     * @see #publishLocalVideoStream
     */
    @IntDef({VIDEO_SOURCE_PEER, VIDEO_SOURCE_CAPTURE, VIDEO_SOURCE_FILE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoSourceType {
    }

    /**
     * Set calling parameters, called before join channel.
     *
     * @param mediaConfig configuration parameters.
     * @return error code.
     * @see com.zenrimex.cloud.jrtc.JRTCMediaConfig
     */
    public abstract int setMediaConfig(JRTCMediaConfig mediaConfig);

    /**
     * Join the audio and video channel. The result is reported by onSelfJoined in
     * JRTCEventHandler.
     *
     * @param channelName Channel name
     * @param uid         JRTC user ID.
     * @param token       channel token.
     * @param config      channel param.
     * @return error code.
     * @see #setMediaConfig
     * @see com.zenrimex.cloud.jrtc.JRTCEventHandler#onSelfJoined
     */
    public abstract int joinChannel(String channelName, String uid, String token, JRTCChannelConfig config);

    /**
     * Leave the channel. The result is reported by onSelfLeft in JRTCEventHandler.
     *
     * @param channelName Channel name
     * @return error code.
     * @see com.zenrimex.cloud.jrtc.JRTCEventHandler#onSelfLeft
     */
    public abstract int leaveChannel(String channelName);

    /**
     * Mute/unmute the local audio stream.
     *
     * @param channelName Channel name
     * @param stop                Stop or not
     * @return error code.
     * @see #publishLocalAudioStream
     */
    public abstract int muteLocalAudioStream(String channelName, boolean stop);

    /**
     * Start/stop playing audio.
     *
     * @param channelName Channel name
     * @param play        Play or not
     * @return error code.
     * @see #publishLocalAudioStream
     */
    public abstract int enableAudioOutput(String channelName, boolean play);

    /**
     * Enable or disable screen sharing.
     *
     * @param channelName Channel name
     * @param enable      Enable or not
     * @param param       screen share parameters
     * @return error code.
     */
    public abstract int enableScreenShare(String channelName, boolean enable, ScreenShareParam param);

    /**
     * Enabling speakers.
     *
     * @param open Whether open speaker.
     * @return error code.
     * @see #getAudioRoute()
     */
    public abstract int enableSpeaker(boolean open);

    /**
     * Query current audio route.
     *
     * @return the audio route which is being used.
     * @see #enableSpeaker
     */
    public abstract int getAudioRoute();

    /**
     * Start/stop publishing local audio.
     *
     * @param channelName Channel name
     * @param publish             Publish or not
     * @return error code.
     */
    public abstract int publishLocalAudioStream(String channelName, boolean publish);

    /**
     * Set the callback of audio frame data.
     *
     * @param callback audio frame callback.
     * @see com.zenrimex.cloud.jrtc.JRTCAudioFrameCallback
     */
    public abstract void setAudioFrameCallback(JRTCAudioFrameCallback callback);

    /**
     * Get the current SDK version.
     *
     * @return String
     */
    public abstract String getSdkVersion();

    /**
     * Get the version info.
     *
     * @return String
     */
    public abstract String getVersionInfo();

    /**
     * Get the current statistics.
     *
     * @param channelName Channel name
     * @return statistics string
     */
    public abstract String getStatistics(String channelName);

    /**
     * Get the channel by name.
     *
     * @param channelName Channel name
     * @return channel object
     */
    abstract JRTCChannel getChannel(String channelName);

    /**
     * Start rendering local video, the start is reported by onRenderStart in JRTCEventHandler
     *
     * @param cameraId     camera
     * @param maxResolution max video resolution
     * @param isFullScreen full screen or not.
     * @return JRTCVideoCanvas of the local video.
     * @see com.zenrimex.cloud.jrtc.JRTCVideoCanvas
     * @see com.zenrimex.cloud.jrtc.JRTCEventHandler#onRenderStart
     */
    public abstract JRTCVideoCanvas startLocalVideoDevice(JRTCMediaDeviceCamera cameraId, int maxResolution, boolean isFullScreen);

    /**
     * Start rendering screen share video, the start is reported by onRenderStart in JRTCEventHandler
     *
     * @param channelName   Channel name
     * @param maxResolution max video resolution
     * @param fps           frame rate
     * @param isFullScreen  full screen or not.
     * @return JRTCVideoCanvas of the screen share video.
     * @see com.zenrimex.cloud.jrtc.JRTCVideoCanvas
     * @see com.zenrimex.cloud.jrtc.JRTCEventHandler#onRenderStart
     */
    public abstract JRTCVideoCanvas startScreenShareVideo(String channelName, int maxResolution, int fps, boolean isFullScreen);

    /**
     * Stop/start playing remote video.
     *
     * @param channelName Channel name
     * @param userId      user id
     * @param stop        Stop or not
     * @param mirrorMode  mirror mode
     * @param type        picture size
     * @return JRTCVideoCanvas of the remote video.
     */
    public abstract JRTCVideoCanvas playRemoteVideoStream(String channelName, String userId, boolean stop, int mirrorMode, int type);

    /**
     * Stop/start remote audio by userId.
     *
     * @param channelName Channel name
     * @param userId      user id
     * @param stop        Stop or not
     * @return error code.
     */
    public abstract int playRemoteAudioStream(String channelName, String userId, boolean stop);

    /**
     * Mute/unmute the local video stream.
     *
     * @param channelName Channel name
     * @param stop                Stop or not
     * @return error code.
     */
    public abstract int muteLocalVideoStream(String channelName, boolean stop);

    /**
     * Start/stop publishing local video.
     *
     * @param channelName Channel name
     * @param publish             Publish or not
     * @return error code.
     */
    public abstract int publishLocalVideoStream(String channelName, boolean publish);

    /**
     * Send out the text message.
     *
     * @param channelName Channel name
     * @param userId      user id
     * @param message     The text message content.
     * @return error code.
     */
    public abstract int sendMessage(String channelName, String userId, String message);

    /**
     * Set the callback of video frame data.
     *
     * @param callback video frame callback.
     * @see com.zenrimex.cloud.jrtc.JRTCVideoFrameCallback
     */
    public abstract void setVideoFrameCallback(JRTCVideoFrameCallback callback);

    /**
     * Print JRTC sdk debug log
     *
     * @param tag  log tag.
     * @param log  log context.
     * @param args log args.
     * @see LogLevel
     */
    public abstract void debug(String tag, String log, Object... args);

    /**
     * Print JRTC sdk log
     *
     * @param tag  log tag.
     * @param log  log context.
     * @param args log args.
     * @see LogLevel
     * @see #debug
     */
    public abstract void info(String tag, String log, Object... args);

    /**
     * Print JRTC sdk log
     *
     * @param tag  log tag.
     * @param log  log context.
     * @param args log args.
     */
    public abstract void error(String tag, String log, Object... args);

    /**
     * Upload JRTC info.
     *
     * @param serverAddress server address
     * @return error code.
     */
    public abstract int uploadLog(String serverAddress);

    /**
     * Get JRTCAdvanced interface.
     *
     * @return JRTCAdvanced interface.
     */
    public abstract JRTCAdvanced getAdvanced();

    /**
     * Get available cameras.
     *
     * @return list of cameras.
     */
    public abstract List<JRTCMediaDeviceCamera> getAllCameras();

    /**
     * Get current camera.
     *
     * @return current open camera.
     */
    public abstract JRTCMediaDeviceCamera getCamera();

    /**
     * Get max zoom of current camera.
     *
     * @return max zoom of current camera, zero-base
     */
    public abstract int getCameraMaxZoom();

    /**
     * Switch current camera to any available camera.
     *
     * @param cameraId camera
     * @return error code.
     */
    public abstract int switchCamera(JRTCMediaDeviceCamera cameraId);

    /**
     * Camera zoom.
     *
     * @param index zoom level of current camera
     * @return error code.
     * @see #getCameraMaxZoom
     */
    public abstract int setCameraZoom(int index);

    /**
     * Camera zoom focus.
     *
     * @param x offset of ui layer, on Android, ui coordinates are upper left
     * @param y offset of ui layer, on Android, ui coordinates are upper left
     * @return error code.
     */
    public abstract int setCameraFocus(float x, float y);

    /**
     * Set exposure level of current camera.
     *
     * @param level exposure level
     * @return error code.
     */
    public abstract int setCameraExposureLevel(int level);


    // Check this before calling setCameraTorchOn.
    public abstract boolean isCameraTorchSupported();

    /**
     * Turn on/off flash on current camera.
     *
     * @param on on or off
     * @return error code.
     * @see #isCameraTorchSupported
     */
    public abstract int setCameraTorchOn(boolean on);

    /**
     *
     * @return UNAVAILABLE WIFI MOBILE ETHERNET UNKNOWN
     */
    public abstract int getNetType();

    /**
     * Is network available.
     *
     * @return true if network is available.
     */
    public abstract boolean hasNet();

    /**
     * VolumeStatus
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({VOLUME_STATUS_ZERO, VOLUME_STATUS_LOW, VOLUME_STATUS_MID, VOLUME_STATUS_HIGH, VOLUME_STATUS_TOO_HIGH})
    public @interface VolumeStatus {
    }

    /**
     * 网络状态
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({NET_STATUS_DISCONNECTED, NET_STATUS_VERY_BAD, NET_STATUS_BAD, NET_STATUS_NORMAL, NET_STATUS_GOOD, NET_STATUS_VERY_GOOD})
    public @interface NetStatus {
    }

    /**
     * Media channel state.
     */
    @IntDef({STATE_IDLE, STATE_JOINING, STATE_JOINED, STATE_LEAVING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MediaChannelState {
    }

    /**
     * JRTC engine config.
     */
    public static class JRTCEngineConfig {
        /**
         * Indicate whether to load libs manually.
         * Set it to false if application needs to load libs by itself.
         */
        public boolean needLoadLibrary;
        /**
         * The server address.
         */
        public String serverAddress;
        /**
         * The sdk info directory.
         */
        public String sdkInfoDir;
        /**
         * The sdk log directory.
         */
        public String sdkLogDir;
        /**
         * The sdk log level.
         */
        public int sdkLogLevel;
        /**
         * Whether encryption is enabled.
         */
        public boolean isEncrypt;

        /**
         * Defaults: the SDK loads its own libraries, logs at INFO and encryption is off; the log
         * directory sits under the info directory.
         */
        public JRTCEngineConfig(Context context) {
            needLoadLibrary = true;
            sdkInfoDir = JRTCUtils.getSdkInfoDir(context);
            // Derived once here, so a later change to sdkInfoDir does not move sdkLogDir.
            sdkLogDir = sdkInfoDir + "/log";
            // Placeholder server address; set serverAddress before passing the config to
            // createEngine.
            serverAddress = "http:media-server.example:8080";
            sdkLogLevel = LOG_LEVEL_INFO;
            isEncrypt = false;
        }
    }

    // Screen share settings passed to enableScreenShare.
    public static class ScreenShareParam {
        /**
         * These three fields have no initializer, so they start at 0.
         */
        public int resolution;
        public int frameRate;
        public int bitrate;
        // Screen capture parameters
        public int captureWidth = 1280;
        /**
         * Capture defaults to 1280x720 at 10 fps.
         */
        public int captureHeight = 720;
        public int captureFrameRate = 10;
    }

    /**
     * Camera type
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CAMERA_NONE, CAMERA_FRONT, CAMERA_BACK, CAMERA_UNKNOWN, CAMERA_EXTERAL})
    public @interface CameraType {
    }

    // Audio route values used by getAudioRoute and onAudioOutputTypeChange.
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({AUDIO_ROUTE_RECEIVER, AUDIO_ROUTE_SPEAKER, AUDIO_ROUTE_HEADSET, AUDIO_ROUTE_BLUETOOTH})
    public @interface AudioRouteType {
    }

    // Values returned by getNetType.
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({UNAVAILABLE, WIFI, MOBILE, ETHERNET, UNKNOWN})
    public @interface NetType {
    }

    // Values for the type argument of playRemoteVideoStream.
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PICTURESIZE_NONE, PICTURESIZE_MIN, PICTURESIZE_SMALL, PICTURESIZE_LARGE, PICTURESIZE_MAX})
    public @interface PictureSize {
    }

    // Kinds of participant.
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PARTICIPANT_TYPE_NORMAL, PARTICIPANT_TYPE_PSTN, PARTICIPANT_TYPE_WEBRTC, PARTICIPANT_TYPE_IRC})
    public @interface ParticipantType {
    }

    // Rendering modes.
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({RENDER_FULL_SCREEN, RENDER_FULL_CONTENT, RENDER_FULL_AUTO})
    public @interface RenderType {
    }

    // Resolution caps used by startLocalVideoDevice and startScreenShareVideo.
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MAX_RESOLUTION_360p, MAX_RESOLUTION_720p, MAX_RESOLUTION_1080p})
    public @interface MaxResolution {
    }

    // Includes the two flip bits 4 and 8 alongside the plain values 0 to 3.
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MIRROR_NONE, MIRROR_HORIZONTAL, MIRROR_VERTICAL, MIRROR_AUTO, MIRROR_FLIP_FROM_LEFT, MIRROR_FLIP_FROM_TOP})
    public @interface MirrorType {
    }

}
