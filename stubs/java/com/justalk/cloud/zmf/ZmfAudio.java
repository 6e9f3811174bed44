/* Stand-in for the JRTC SDK's native audio frames (not served here; a device): no microphone or speaker here gives a
 * frame, so a callback has nothing to hear. */
package com.justalk.cloud.zmf;

import java.nio.ByteBuffer;

public class ZmfAudio {
    public interface InputCallback {
        void onAudioInputFrame(String name, int cookie, int timestamp, ByteBuffer data, int size, int channelCount, int bitsPerSample);
    }

    public interface OutputCallback {
        void onAudioOutputFrame(String name, int cookie, int timestamp, ByteBuffer data);
    }

    public static void inputAddCallback(InputCallback callback) {
    }

    public static void inputRemoveCallback(InputCallback callback) {
    }

    public static void outputAddCallback(OutputCallback callback) {
    }

    public static void outputRemoveCallback(OutputCallback callback) {
    }
}
