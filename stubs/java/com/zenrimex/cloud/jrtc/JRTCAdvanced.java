/* Stand-in for the JRTC SDK's advanced API (not served here): the members its implementation overrides. */
package com.zenrimex.cloud.jrtc;

import java.nio.ByteBuffer;

public abstract class JRTCAdvanced {
    public abstract int enableVideoFile(boolean enable);

    public abstract int inputVideoFileFrame(byte[] frameData, int width, int height, int format, int angle, int bufferSize, boolean mirror);

    public abstract int inputCustomAudioData(int sample, int channel, ByteBuffer buf, int bufSize, int bytesPerSample, int samplesPerSec);

    public abstract int getAudioOutputData(int sample, int channel, ByteBuffer buf);

    public abstract int setLocalCaptureAngle(int angle);

    public abstract int setRenderMirror(JRTCVideoCanvas videoView, RenderMirrorType type);

    public abstract int setRenderEffect(JRTCVideoCanvas videoView, String keyForType, String keyForEffect, Object[] parameters);

    public abstract int freezeRenderEffect(JRTCVideoCanvas videoView, boolean effectFreeze);

    public abstract int takeOnceSnapshot(JRTCVideoCanvas videoView, int width, int height, String snapshotPath);

    public abstract int setRenderAngle(JRTCVideoCanvas videoView, int angle);

    public abstract int getMinExposureCompensation();

    public abstract int getMaxExposureCompensation();

    public abstract float getExposureCompensationStep();

    /** Nothing is held apart from the device, which the engine releases itself. */
    void destroy() {
    }
}
