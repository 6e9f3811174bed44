/*
 * Adds nothing to NV21Buffer; the constructor forwards data, size and release callback.
 */
package com.baidu.rtc;

import com.quavito.NV21Buffer;

public class RTCNV21Buffer extends NV21Buffer {

    public RTCNV21Buffer(byte[] data, int width, int height, Runnable releaseCallback) {
        super(data, width, height, releaseCallback);
    }
}
