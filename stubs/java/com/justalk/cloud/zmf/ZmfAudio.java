/* Stand-in for the JRTC SDK's native audio frames (not served here; a device): callbacks are kept, but no microphone
 * or speaker here gives them a frame. */
package com.justalk.cloud.zmf;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ZmfAudio {
    public interface InputCallback {
        void onAudioInputFrame(String name, int cookie, int timestamp, ByteBuffer data, int size, int channelCount, int bitsPerSample);
    }

    public interface OutputCallback {
        void onAudioOutputFrame(String name, int cookie, int timestamp, ByteBuffer data);
    }

    private static final List<InputCallback> inputs = new CopyOnWriteArrayList<>();
    private static final List<OutputCallback> outputs = new CopyOnWriteArrayList<>();

    public static void inputAddCallback(InputCallback callback) {
        inputs.add(callback);
    }

    public static void inputRemoveCallback(InputCallback callback) {
        inputs.remove(callback);
    }

    public static void outputAddCallback(OutputCallback callback) {
        outputs.add(callback);
    }

    public static void outputRemoveCallback(OutputCallback callback) {
        outputs.remove(callback);
    }
}
