/* Stand-in for the JRTC SDK's native video frames (not served here; a camera and a renderer): callbacks are kept under
 * a handle, but no camera or decoder here gives them a frame. */
package com.justalk.cloud.zmf;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ZmfVideo {
    public interface CaptureCallback {
        boolean onFrame(String id, int callbackId, int timestamp, int fmt, int[] size, ByteBuffer data);
    }

    public interface RenderCallback {
        boolean onFrame(String id, int callbackId, int timestamp, int fmt, int width, int height, ByteBuffer data, int rotation);
    }

    private static final AtomicInteger handles = new AtomicInteger();
    private static final Map<Integer, CaptureCallback> captures = new ConcurrentHashMap<>();
    private static final Map<Integer, RenderCallback> renders = new ConcurrentHashMap<>();

    public static int captureAddCallback(CaptureCallback callback) {
        int handle = handles.incrementAndGet();
        captures.put(handle, callback);
        return handle;
    }

    /** 0 when the handle was added, else -1. */
    public static int captureRemoveCallback(int handle) {
        return captures.remove(handle) != null ? 0 : -1;
    }

    public static int renderAddCallback(RenderCallback callback) {
        int handle = handles.incrementAndGet();
        renders.put(handle, callback);
        return handle;
    }

    public static int renderRemoveCallback(int handle) {
        return renders.remove(handle) != null ? 0 : -1;
    }
}
