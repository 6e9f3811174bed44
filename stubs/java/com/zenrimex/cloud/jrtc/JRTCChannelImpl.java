/* Stand-in for the JRTC SDK's channel (not served here; it runs on the vendor's media servers): one channel's state
 * and participants. Joins and leaves go through the stand-in signalling (MtcEngine), whose notices the engine turns
 * into this state; each stream shows as a plain view of the media device. No audio is played or captured, no screen
 * is shared and no message is carried here. */
package com.zenrimex.cloud.jrtc;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import static com.zenrimex.cloud.jrtc.JRTCErrorCode.ERR_INVALID_PARAMETE;
import static com.zenrimex.cloud.jrtc.JRTCErrorCode.ERR_NONE;
import static com.zenrimex.cloud.jrtc.JRTCErrorCode.ERR_NO_ABILITY;
import static com.zenrimex.cloud.jrtc.JRTCErrorCode.ERR_PRECONDITION;

class JRTCChannelImpl extends JRTCChannel {
    final String mToken;
    final String mUid;
    final String mChannelId;
    private final JRTCEngineImpl mEngine;
    private final JRTCMediaDevice mMediaDevice;
    JRTCChannelConfig mChannelConfig = new JRTCChannelConfig();
    /** One of JRTCEngine's MediaChannelState values. */
    int mState = JRTCEngine.STATE_IDLE;
    long mConfId;
    int mChannelNumber;
    String mScreenUserId;
    String mScreenRenderId;
    String mTitle;
    String mSessionId;
    int mMaxResolution;
    String mDeliveryUri;
    String mCustomProperty;
    final ChannelInfo mChannelInfo = new ChannelInfo();
    final List<JRTCChannelParticipant> mParticipants = new ArrayList<>();
    JRTCChannelParticipant mSelfParticipant;

    JRTCChannelImpl(String token, String uid, String channelId, JRTCEngineImpl engine, JRTCMediaDevice mediaDevice) {
        mToken = token;
        mUid = uid;
        mChannelId = channelId;
        mEngine = engine;
        mMediaDevice = mediaDevice;
    }

    void setState(int state, boolean notify) {
        int oldState = mState;
        mState = state;
        if (notify && oldState != state) {
            mEngine.notifySelfJoinStateChange(this, state, oldState, false);
        }
    }

    @Override
    int joinChannel(JRTCChannelConfig config) {
        if (mState != JRTCEngine.STATE_IDLE) {
            return ERR_PRECONDITION;
        }
        if (config != null) {
            mChannelConfig = config;
        }
        setState(JRTCEngine.STATE_JOINING, true);
        mConfId = MtcEngine.getInstance().joinConf(mChannelId, mUid, mChannelConfig.publishLocalAudio, mChannelConfig.publishLocalVideo);
        return ERR_NONE;
    }

    @Override
    int leaveChannel() {
        if (mState == JRTCEngine.STATE_IDLE || mState == JRTCEngine.STATE_LEAVING) {
            return ERR_PRECONDITION;
        }
        setState(JRTCEngine.STATE_LEAVING, true);
        MtcEngine.getInstance().leaveConf(mChannelId);
        return ERR_NONE;
    }

    JRTCChannelParticipant getParticipant(String userId) {
        for (JRTCChannelParticipant participant : mParticipants) {
            if (participant.getUserId() != null && participant.getUserId().equals(userId)) {
                return participant;
            }
        }
        return null;
    }

    UserInfo getSelfUser() {
        return mSelfParticipant == null ? null : getUserInfo(mSelfParticipant);
    }

    UserInfo getUserInfo(JRTCChannelParticipant participant) {
        UserInfo user = new UserInfo();
        user.userId = participant.getUserId();
        return user;
    }

    /** The camera feeds no stream here, so there is nothing to bind. */
    void bindCameraIfNeed() {
    }

    int enableScreenShare(boolean enable) {
        return enableScreenShare(enable, null);
    }

    @Override
    int enableScreenShare(boolean enable, JRTCEngine.ScreenShareParam param) {
        return enable ? ERR_NO_ABILITY : ERR_NONE;
    }

    @Override
    int subscribeParticipantAudio(String userId, boolean subscribe) {
        return getParticipant(userId) == null ? ERR_INVALID_PARAMETE : ERR_NONE;
    }

    @Override
    int publishAudioStream(boolean publish) {
        mChannelConfig.publishLocalAudio = publish;
        if (mSelfParticipant != null) {
            mSelfParticipant.setAudio(publish);
        }
        return ERR_NONE;
    }

    @Override
    int publishVideoStream(boolean publish) {
        mChannelConfig.publishLocalVideo = publish;
        if (mSelfParticipant != null) {
            mSelfParticipant.setVideo(publish);
        }
        return ERR_NONE;
    }

    @Override
    int muteLocalAudioStream(boolean muted) {
        return mState == JRTCEngine.STATE_JOINED ? ERR_NONE : ERR_PRECONDITION;
    }

    @Override
    int enableAudioOutput(boolean enable) {
        return mState == JRTCEngine.STATE_JOINED ? ERR_NONE : ERR_PRECONDITION;
    }

    @Override
    int sendMessage(String userId, String message) {
        return ERR_NO_ABILITY;
    }

    /** The participant's stream as a view while played; stopping it returns its last view. Null for an unknown user. */
    @Override
    JRTCVideoCanvas playVideoStream(String userId, boolean play, int width, int height) {
        JRTCChannelParticipant participant = getParticipant(userId);
        if (participant == null) {
            return null;
        }
        if (play) {
            return mMediaDevice.startRemoteVideo(participant.getRenderId());
        }
        JRTCVideoCanvas canvas = mMediaDevice.getCanvasByRenderId(participant.getRenderId());
        mMediaDevice.stopVideo(canvas);
        return canvas;
    }

    @Override
    int requestVideo(JRTCChannelParticipant participant, int code) {
        return mParticipants.contains(participant) ? ERR_NONE : ERR_INVALID_PARAMETE;
    }

    @Override
    JRTCVideoCanvas startScreenShareVideo(int width, int height) {
        return null;
    }

    @Override
    void stopScreenShareVideo() {
    }

    @Override
    String getStatistics() {
        try {
            return new JSONObject().put("channelId", mChannelId).put("state", mState).put("participants", mParticipants.size()).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
