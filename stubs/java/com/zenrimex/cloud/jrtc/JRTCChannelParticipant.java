/* Stand-in for the JRTC SDK's channel participant (not served here): one user in a channel, as the notices tell. */
package com.zenrimex.cloud.jrtc;

class JRTCChannelParticipant {
    private final boolean self;
    private String userId;
    private String renderId;
    private boolean audio;
    private boolean video;
    private int type;
    private int volumeStatus;
    private int netStatus;

    JRTCChannelParticipant(boolean self, JRTCChannelImpl channel, JRTCMediaDevice mediaDevice) {
        this.self = self;
    }

    boolean isSelf() {
        return self;
    }

    String getUserId() {
        return userId;
    }

    void setUserId(String userId) {
        this.userId = userId;
    }

    /** The uri its stream renders under. */
    String getRenderId() {
        return renderId;
    }

    void setRenderId(String renderId) {
        this.renderId = renderId;
    }

    void setAudio(boolean audio) {
        this.audio = audio;
    }

    void setVideo(boolean video) {
        this.video = video;
    }

    void setType(int type) {
        this.type = type;
    }

    int getVolumeStatus() {
        return volumeStatus;
    }

    void setVolumeStatus(int volumeStatus) {
        this.volumeStatus = volumeStatus;
    }

    void setNetStatus(int netStatus) {
        this.netStatus = netStatus;
    }
}
