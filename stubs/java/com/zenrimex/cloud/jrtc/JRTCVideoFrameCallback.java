/* Stand-in for the JRTC SDK's video frame callback (not served here). */
package com.zenrimex.cloud.jrtc;

import java.nio.ByteBuffer;

public interface JRTCVideoFrameCallback {
    void onVideoCaptureFrame(String id, int callbackId, int timestamp, int fmt, int[] size, ByteBuffer data);

    void onVideoRenderFrame(String id, int callbackId, int timestamp, int fmt, int width, int height, ByteBuffer data, int rotation);
}
