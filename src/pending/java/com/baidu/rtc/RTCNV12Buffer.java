/*
 * Adds nothing to NV12Buffer; the constructor forwards size, stride, slice height, data and
 * release callback unchanged.
 */
package com.baidu.rtc;

import com.quavito.NV12Buffer;

import java.nio.ByteBuffer;

public class RTCNV12Buffer extends NV12Buffer {

    public RTCNV12Buffer(int width, int height, int stride, int sliceHeight, ByteBuffer data, Runnable releaseCallback) {
        super(width, height, stride, sliceHeight, data, releaseCallback);
    }
}
