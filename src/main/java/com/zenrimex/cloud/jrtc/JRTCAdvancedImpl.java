/*
 * Forwards advanced media calls (video file input, custom audio input and output, capture angle,
 * render mirror, effects, freeze, snapshots and exposure limits) to the JRTCMediaDevice supplied
 * at construction, mostly returning its result unchanged. The two audio methods turn the device's
 * boolean result into a status code. setRenderAngle is the one method that skips the device and
 * sends a render request straight to the ZmfEngine singleton.
 */
package com.zenrimex.cloud.jrtc;

import java.nio.ByteBuffer;

class JRTCAdvancedImpl extends JRTCAdvanced {
    static final String TAG = "JRTCAdvancedImpl";
    /**
     * Set once by the constructor and used by every method except setRenderAngle; a null device
     * makes those calls throw NullPointerException.
     */
    private JRTCMediaDevice mMediaDevice;

    public JRTCAdvancedImpl(JRTCMediaDevice mediaDevice) {
        mMediaDevice = mediaDevice;
    }

    @Override
    public int enableVideoFile(boolean enable) {
        // The flag only picks which device call runs, and that call's return code is passed back
        // as is.
        return enable ? mMediaDevice.startVideoFile() : mMediaDevice.stopVideoFile();
    }

    @Override
    public int inputVideoFileFrame(byte[] frameData, int width, int height, int format, int angle, int bufferSize, boolean mirror) {
        return mMediaDevice.setVideoFileFrame(frameData, width, height, format, angle, bufferSize, mirror);
    }

    @Override
    public int inputCustomAudioData(int sample, int channel, ByteBuffer buf, int bufSize, int bytesPerSample, int samplesPerSec) {
        // 0 on success, 7 on failure
        return mMediaDevice.inputCustomAudioData(sample, channel, buf, bufSize, bytesPerSample, samplesPerSec) ? 0 : 7;
    }

    @Override
    public int getAudioOutputData(int sample, int channel, ByteBuffer buf) {
        // 0 on success, 7 on failure
        return mMediaDevice.getAudioOutputData(sample, channel, buf) ? 0 : 7;
    }

    @Override
    public int setLocalCaptureAngle(int angle) {
        return mMediaDevice.setVideoAngle(angle);
    }

    @Override
    public int setRenderMirror(JRTCVideoCanvas videoView, RenderMirrorType type) {
        return mMediaDevice.renderMirror(videoView, type);
    }

    @Override
    public int setRenderEffect(JRTCVideoCanvas videoView, String keyForType, String keyForEffect, Object[] parameters) {
        return mMediaDevice.renderEffect(videoView, keyForType, keyForEffect, parameters);
    }

    @Override
    public int freezeRenderEffect(JRTCVideoCanvas videoView, boolean effectFreeze) {
        return mMediaDevice.renderFreeze(videoView, effectFreeze);
    }

    @Override
    public int takeOnceSnapshot(JRTCVideoCanvas videoView, int width, int height, String snapshotPath) {
        return mMediaDevice.takeSnapshot(videoView, width, height, snapshotPath);
    }

    @Override
    public int setRenderAngle(JRTCVideoCanvas videoView, int angle) {
        // A null canvas returns 2 without reaching the engine; otherwise 0 is returned once
        // dealRender returns, and its outcome is not checked.
        if (videoView != null) {
            JRTCParam.RenderDeal param = new JRTCParam.RenderDeal();
            // deal type 3: rotate the render by the given angle
            param.type = 3;
            // The engine receives the canvas's inner view object, not the JRTCVideoCanvas wrapper.
            param.view = videoView.getVideoView();
            param.angle = angle;
            ZmfEngine.getInstance().dealRender(param);
            return 0;
        }
        return 2;
    }

    @Override
    public int getMinExposureCompensation() {
        return mMediaDevice.getMinExposureCompensation();
    }

    @Override
    public int getMaxExposureCompensation() {
        return mMediaDevice.getMaxExposureCompensation();
    }

    @Override
    public float getExposureCompensationStep() {
        return mMediaDevice.getExposureCompensationStep();
    }
}
