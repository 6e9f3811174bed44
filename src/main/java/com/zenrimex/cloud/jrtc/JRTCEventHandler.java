package com.zenrimex.cloud.jrtc;

/**
 * JRTC Event Handler.
 */

public interface JRTCEventHandler {
    /**
     * Triggered when JRTC engine has an error.
     *
     * @param errCode error code refer JRTCErrorCode
     * @see JRTCErrorCode
     */
    void onError(int errCode);

    /**
     * Triggered when user joins a channel.
     *
     * @param channelName Channel name
     * @param success Whether the join succeeded.
     * @param state Join channel state as MediaChannelState.
     * @param user User info.
     * @see JRTCEngine#leaveChannel
     * @see JRTCEngine#joinChannel
     * @see JRTCEngine.MediaChannelState
     */
    void onSelfJoined(String channelName, boolean success, int state, UserInfo user);

    /**
     * Triggered when the join state of the channel changes.
     *
     * @param channelName Channel name
     * @param oldState Previous state as MediaChannelState.
     * @param state Join channel state as MediaChannelState.
     * @see JRTCEngine#leaveChannel
     * @see JRTCEngine#joinChannel
     * @see JRTCEngine.MediaChannelState
     */
    void onSelfJoinStateChange(String channelName, int oldState, int state);

    /**
     * Triggered when user leaves a channel.
     *
     * @param channelName Channel name
     * @param reason Leave channel reason.
     * @see JRTCEngine#leaveChannel
     */
    void onSelfLeft(String channelName, int reason);

    /**
     * Triggered when another user joined the channel.
     *
     * @param channelName Channel name
     * @param user user info
     * @see JRTCEventHandler#onOtherJoined
     * @see JRTCEventHandler#onOtherLeft
     */
    void onOtherJoined(String channelName, UserInfo user);

    /**
     * Triggered when another user left the channel.
     *
     * @param channelName Channel name
     * @param user User info
     * @see JRTCEventHandler#onOtherJoined
     * @see JRTCEventHandler#onOtherLeft
     */
    void onOtherLeft(String channelName, UserInfo user);

    /**
     * Triggered when video rendering starts.
     *
     * @param videoSource Video canvas which started.
     * @see JRTCVideoCanvas
     */
    void onRenderStart(JRTCVideoCanvas videoSource);

    /**
     * Triggered when video stream is received.
     *
     * @param videoSource Video canvas which received the stream.
     * @see JRTCVideoCanvas
     */
    void onRenderReceived(JRTCVideoCanvas videoSource);

    /**
     * Volume level change in channel.
     *
     * @param channelName Channel name
     * @param userId user id
     * @param volumeStatus Volume level as VolumeStatus
     * @see JRTCEngine.VolumeStatus
     */
    void onVolumeChange(String channelName, String userId, int volumeStatus);

    /**
     * Triggered when audio output type changes.
     *
     * @param outputType Audio route as AudioRouteType
     * @see JRTCEngine#enableSpeaker
     * @see JRTCEngine.AudioRouteType
     */
    void onAudioOutputTypeChange(int outputType);

    /**
     * Message received in the channel.
     *
     * @param context Message content.
     */
    void onMessageReceived(String channelName, String userId, String context);

    /**
     * Triggered with the client init result.
     *
     * @param success init result.
     */
    void onClientInitResult(boolean success);

    /**
     * Event with no arguments.
     */
    void onNeedKeyFrame();
    /**
     * Raised with the canvas whose video failed.
     */
    void onVideoError(JRTCVideoCanvas videoSource);
    /**
     * Event with no arguments.
     */
    void onCameraUpdate();
    /**
     * Carries the channel id and its channel info.
     */
    void onChannelUpdate(String channelId, ChannelInfo channelInfo);
    /**
     * Carries the user id and its user info.
     */
    void onUserUpdate(String userId, UserInfo userInfo);
}
