/* Stand-in for the JRTC SDK's audio frame callback (not served here). */
package com.zenrimex.cloud.jrtc;

import java.nio.ByteBuffer;

public interface JRTCAudioFrameCallback {
    void onAudioInputFrame(String name, int cookie, int timestamp, ByteBuffer data, int size, int channelCount, int bitsPerSample);

    void onAudioOutputFrame(String name, int cookie, int timestamp, ByteBuffer data);
}
