/*
 * Declares the package-private per-channel operations: joining and leaving, publishing and muting
 * local audio and video, subscribing to a participant's audio, screen sharing, messaging, playing
 * streams and reading statistics. Most return an int status code, while the video methods return a
 * JRTCVideoCanvas.
 */
package com.zenrimex.cloud.jrtc;

abstract class JRTCChannel {
    /**
     * Shares the engine's log tag rather than naming this class.
     */
    static final String TAG = "JRTCEngine";

    abstract int joinChannel(JRTCChannelConfig config);

    abstract int leaveChannel();

    abstract int subscribeParticipantAudio(String userId, boolean subscribe);

    abstract int enableScreenShare(boolean enable, JRTCEngine.ScreenShareParam param);

    abstract int publishAudioStream(boolean publish);

    abstract int publishVideoStream(boolean publish);

    abstract int muteLocalAudioStream(boolean muted);

    abstract int enableAudioOutput(boolean enable);

    abstract int sendMessage(String userId, String message);

    abstract JRTCVideoCanvas playVideoStream(String streamId, boolean isOpenMirror, int width, int height);

    abstract int requestVideo(JRTCChannelParticipant participant, int code);

    abstract JRTCVideoCanvas startScreenShareVideo(int width, int height);

    abstract void stopScreenShareVideo();

    abstract String getStatistics();
}
