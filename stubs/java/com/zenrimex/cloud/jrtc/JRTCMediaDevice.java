/* Stand-in for the JRTC SDK's media device (not served here; a camera, a microphone and a renderer): the device's own
 * cameras (android.hardware.Camera) and speakerphone (AudioManager); each stream shows as a plain dark view, and no
 * camera setting, file input, custom audio or render effect is taken, having no driver or renderer here. */
package com.zenrimex.cloud.jrtc;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.View;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.zenrimex.cloud.jrtc.JRTCErrorCode.ERR_INVALID_PARAMETE;
import static com.zenrimex.cloud.jrtc.JRTCErrorCode.ERR_NONE;
import static com.zenrimex.cloud.jrtc.JRTCErrorCode.ERR_NO_ABILITY;

abstract class JRTCMediaDevice {
    JRTCMediaConfig mediaConfig;
    private final Context context;
    private final JRTCEngineImpl engine;
    private final AudioManager audio;
    /** The canvas of each stream shown, by render id (a camera's id, a participant's uri). */
    private final Map<String, JRTCVideoCanvas> canvases = new ConcurrentHashMap<>();
    private JRTCMediaDeviceCamera camera;

    JRTCMediaDevice(Context context, JRTCEngineImpl engine) {
        this.context = context;
        this.engine = engine;
        audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @SuppressWarnings("deprecation")
    List<JRTCMediaDeviceCamera> getCameras() {
        List<JRTCMediaDeviceCamera> cameras = new ArrayList<>();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            JRTCMediaDeviceCamera camera = new JRTCMediaDeviceCamera();
            camera.cameraId = String.valueOf(id);
            camera.cameraType = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? JRTCEngine.CAMERA_FRONT : JRTCEngine.CAMERA_BACK;
            cameras.add(camera);
        }
        return cameras;
    }

    /** The camera in use, else the first front one, else the first; null on a device without a camera. */
    JRTCMediaDeviceCamera getCamera() {
        if (camera != null) {
            return camera;
        }
        List<JRTCMediaDeviceCamera> cameras = getCameras();
        for (JRTCMediaDeviceCamera each : cameras) {
            if (each.cameraType == JRTCEngine.CAMERA_FRONT) {
                return each;
            }
        }
        return cameras.isEmpty() ? null : cameras.get(0);
    }

    int switchCamera(JRTCMediaDeviceCamera camera) {
        if (camera == null) {
            return ERR_INVALID_PARAMETE;
        }
        this.camera = camera;
        engine.notifyCameraUpdate(false);
        return ERR_NONE;
    }

    /** The camera's preview; null without a camera. */
    JRTCVideoCanvas startCameraVideo(JRTCMediaDeviceCamera camera, int maxResolution) {
        if (camera == null) {
            return null;
        }
        this.camera = camera;
        return show(camera.cameraId);
    }

    /** A remote stream's view. */
    JRTCVideoCanvas startRemoteVideo(String renderId) {
        return show(renderId);
    }

    private JRTCVideoCanvas show(String renderId) {
        View view = new View(context);
        view.setBackgroundColor(Color.DKGRAY);
        JRTCVideoCanvas canvas = new JRTCVideoCanvas(renderId, view);
        canvases.put(renderId, canvas);
        return canvas;
    }

    void stopVideo(JRTCVideoCanvas canvas) {
        if (canvas != null) {
            canvases.remove(canvas.renderId, canvas);
        }
    }

    JRTCVideoCanvas getCanvasByRenderId(String renderId) {
        return renderId == null ? null : canvases.get(renderId);
    }

    int setVideoAngle(int angle) {
        return ERR_NO_ABILITY;
    }

    int enableSpeaker(boolean on) {
        audio.setSpeakerphoneOn(on);
        return ERR_NONE;
    }

    /** One of JRTCEngine's AudioRouteType values. */
    @SuppressWarnings("deprecation")
    int getAudioRouteType() {
        if (audio.isSpeakerphoneOn()) {
            return JRTCEngine.AUDIO_ROUTE_SPEAKER;
        } else if (audio.isWiredHeadsetOn()) {
            return JRTCEngine.AUDIO_ROUTE_HEADSET;
        } else if (audio.isBluetoothScoOn()) {
            return JRTCEngine.AUDIO_ROUTE_BLUETOOTH;
        }
        return JRTCEngine.AUDIO_ROUTE_RECEIVER;
    }

    void restartAudio() {
    }

    void destroy() {
        canvases.clear();
        camera = null;
    }

    int setCameraFocus(float x, float y) {
        return ERR_NO_ABILITY;
    }

    int getCameraMaxZoom() {
        return 0;
    }

    int setCameraZoom(int zoom) {
        return zoom == 0 ? ERR_NONE : ERR_INVALID_PARAMETE;
    }

    boolean isCameraTorchSupported() {
        return false;
    }

    int setCameraTorchOn(boolean on) {
        return ERR_NO_ABILITY;
    }

    int setCameraExposureLevel(int level) {
        return ERR_NO_ABILITY;
    }

    int getMinExposureCompensation() {
        return 0;
    }

    int getMaxExposureCompensation() {
        return 0;
    }

    float getExposureCompensationStep() {
        return 0f;
    }

    int startVideoFile() {
        return ERR_NO_ABILITY;
    }

    int stopVideoFile() {
        return ERR_NO_ABILITY;
    }

    int setVideoFileFrame(byte[] frameData, int width, int height, int format, int angle, int bufferSize, boolean mirror) {
        return ERR_NO_ABILITY;
    }

    boolean inputCustomAudioData(int sample, int channel, ByteBuffer buf, int bufSize, int bytesPerSample, int samplesPerSec) {
        return false;
    }

    boolean getAudioOutputData(int sample, int channel, ByteBuffer buf) {
        return false;
    }

    int renderMirror(JRTCVideoCanvas canvas, RenderMirrorType type) {
        return ERR_NO_ABILITY;
    }

    int renderEffect(JRTCVideoCanvas canvas, String keyForType, String keyForEffect, Object[] parameters) {
        return ERR_NO_ABILITY;
    }

    int renderFreeze(JRTCVideoCanvas canvas, boolean freeze) {
        return ERR_NO_ABILITY;
    }

    int takeSnapshot(JRTCVideoCanvas canvas, int width, int height, String path) {
        return ERR_NO_ABILITY;
    }
}
