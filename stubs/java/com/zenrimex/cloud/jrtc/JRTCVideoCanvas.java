/* Stand-in for the JRTC SDK's video canvas (not served here; a renderer): the view where one stream would show. */
package com.zenrimex.cloud.jrtc;

import android.view.View;

public class JRTCVideoCanvas {
    final String renderId;
    private final View videoView;

    JRTCVideoCanvas(String renderId, View videoView) {
        this.renderId = renderId;
        this.videoView = videoView;
    }

    public View getVideoView() {
        return videoView;
    }
}
