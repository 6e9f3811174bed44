/*
 * Builds local camera, screen-share and audio tracks on a shared peer-connection factory and
 * manages the capturers that feed them. init must run before any create call, because the create
 * methods read the factory, EGL context, application context and config that init stores. init
 * also starts a background thread that syncs NTP time. createVideoTrack and createScreenTrack fill
 * a caller-owned VideoResources holder with a source, texture helper and track, and
 * VideoResources.dispose2 later stops and clears those members; createAudioTrack fills
 * AudioResources the same way. toggleCapture starts or stops the camera capturer using the
 * client's capture size and frame rate, and DummyVideoCapturer lets code push frames into the
 * capture pipeline without a camera.
 */
package com.baidu.rtc.model;

import android.content.Context;
import android.os.Handler;

import com.baidu.rtc.RTCVideoFrame;
import com.baidu.rtc.ScreenShareCapturer;
import com.baidu.rtc.logreport.ReportStage;
import com.baidu.rtc.logreport.ReportTracker;
import com.baidu.rtc.model.has.PeerConnectionParams;
import com.baidu.rtc.model.has.RtcClient;
import com.quavito.AudioTrack;
import com.quavito.BRTCSetting;
import com.quavito.CapturerObserver;
import com.quavito.EglBase;
import com.quavito.Logging;
import com.quavito.MediaConstraints;
import com.quavito.NV21Buffer;
import com.quavito.PeerConnectionFactory;
import com.quavito.SurfaceTextureHelper;
import com.quavito.VideoCapturer;
import com.quavito.VideoFrame;
import com.quavito.VideoProcessor;
import com.quavito.VideoSink;
import com.quavito.VideoTrack;
import com.quavito.e;
import com.quavito.ke;

public class PeerFactoryModel {

    private static final String LOG_TAG = "brtc_peerConnection";
    private EglBase.Context eglContext;
    private Context appContext;

    private PeerConnectionFactory peerFactory;
    private PeerConnectionParams mediaConfig;

    /**
     * A shared sink that discards every frame, for places that need a VideoSink but want no
     * output.
     */
    public static VideoSink noopSink = new VideoSink() {
        @Override
        public void onFrame(VideoFrame videoFrame) {
        }
    };

    public void init(Context applicationContext, PeerConnectionFactory peerConnectionFactory,
            EglBase.Context eglContext, PeerConnectionParams config) {
        this.appContext = applicationContext;
        this.peerFactory = peerConnectionFactory;
        this.eglContext = eglContext;
        this.mediaConfig = config;
        // The sync runs on its own thread so init returns without waiting for it; nothing in this
        // class waits for the thread or checks its result.
        new Thread(new Runnable(){
            @Override
            public void run(){
                BRTCSetting.syncNTPTime();
            }
        }).start();
        Logging.d(LOG_TAG, "PeerFactoryModel New");
    }

    /**
     * Does nothing; the resources made by the create methods are released through
     * VideoResources.dispose2.
     */
    public void release() {

    }

    /**
     * Mutable holder for one video track's resources, written by createVideoTrack or
     * createScreenTrack and torn down by dispose2. The caller must set capturer or screenCapturer
     * before the matching create call, since those methods call initialize on it without a null
     * check.
     */
    public static class VideoResources {
        public e audioSource;
        public VideoCapturer capturer;
        public ScreenShareCapturer screenCapturer;
        public SurfaceTextureHelper textureHelper;
        public VideoSink sink;
        public VideoTrack videoTrack;
        public VideoProcessor videoProcessor;

        /**
         * Each member is released in its own try block and set to null in finally, so an exception
         * from one member does not stop later ones from being released, and a second call skips
         * members that are already null. The capturers are stopped before the source and texture
         * helper they were initialized with are disposed. videoTrack and videoProcessor are left
         * as they are.
         */
        public void dispose2() {
            if (this.capturer != null) {
                try {
                    this.capturer.stopCapture();
                    this.capturer.dispose();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    this.capturer = null;
                }
                Logging.d(LOG_TAG, "videoCapturer stop");
            }
            if (this.screenCapturer != null) {
                try {
                    this.screenCapturer.stopCapture();
                    this.screenCapturer.dispose();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    this.screenCapturer = null;
                }
                Logging.d(LOG_TAG, "screenCapturer dispose");
            }
            if (this.audioSource != null) {
                try {
                    this.audioSource.wa();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    this.audioSource = null;
                }
            }
            if (this.textureHelper != null) {
                try {
                    this.textureHelper.dispose();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    this.textureHelper = null;
                }
            }
            // The sink is only dropped; no method is called on it.
            if (this.sink != null) {
                this.sink = null;
            }
        }
    }

    public static class AudioResources {
        public ke audioSourceHandle;
        public AudioTrack audioTrack;
    }


    // 虚拟capturer，纯数据回调
    public static class DummyVideoCapturer implements VideoCapturer {
        /**
         * Set only by initialize. startCapture and postDummyFrames use it without a null check, so
         * initialize must come first, while deliverFrame drops frames while it is null.
         */
        private CapturerObserver observer;
        private int width;
        private int height;

        @Override
        public void dispose() {
            Logging.d(LOG_TAG, "DummyVideoCapture dispose");
        }

        @Override
        public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver) {
            observer = capturerObserver;
        }

        @Override
        public void startCapture(int width, int height, int fps) {
            Logging.d(LOG_TAG, "DummyVideoCapture width:" + width + " height:" + height + " framerate:" + fps);
            // Kept only so postDummyFrames can size its blank frames; before startCapture both are
            // 0 and the frame buffer is empty.
            this.width = width;
            this.height = height;
            // Reports success at once, since there is no device to open.
            this.observer.onCapturerStarted(true);
        }

        @Override
        public void stopCapture() throws InterruptedException {
            Logging.d(LOG_TAG, "DummyVideoCapture stopCapture");
        }

        @Override
        public void changeCaptureFormat(int i, int i1, int i2) {

        }

        @Override
        public boolean isScreencast() {
            return false;
        }


        /**
         * Each call posts exactly one blank frame to the handler's thread; producing a stream of
         * frames needs repeated calls.
         */
        public void postDummyFrames(Handler mRendererHandler) {
            mRendererHandler.post(new Runnable() {
                @Override
                public void run() {
                    // blank NV21 frame: width * height luma plus half as much chroma
                    byte [] buffer = new byte[width*height*3/2];
                    // For 640x480 the buffer holds 307200 luma bytes plus 153600 chroma bytes,
                    // 460800 in total, all zero. The frame gets rotation 0 and the current
                    // System.nanoTime timestamp.
                    NV21Buffer nv21Buffer = new NV21Buffer(buffer, width, height, null);
                    VideoFrame videoFrame = new VideoFrame(nv21Buffer, 0, System.nanoTime());
                    observer.onFrameCaptured(videoFrame);
                    // Drops this method's reference to the frame once onFrameCaptured has
                    // returned.
                    videoFrame.release();
                    Logging.d(LOG_TAG, "dummy startCapture post Delay task!");
                }
            });
        }

        /**
         * Passes a caller-built frame straight to the observer without releasing it, so the caller
         * keeps its own reference.
         */
        public void deliverFrame(RTCVideoFrame frame) {

            if (observer != null) {
                observer.onFrameCaptured(frame);
            }
        }
    }


    /**
     * The steps run in a fixed order: store peerFactory.wa(false) in resources.audioSource, give
     * it the processor and the client's output width, height and fps, and only then initialize and
     * start the capturer with the CapturerObserver returned by when(). The track is created last
     * and wraps that same object.
     */
    public VideoTrack createVideoTrack(final RtcClient client, VideoResources resources) {
        // Create the video source and adapt it to the desired output format.
        resources.audioSource = peerFactory.wa(false);
        resources.audioSource.wa(resources.videoProcessor);

        resources.audioSource.wa(client.videoWidth, client.videoHeight, client.videoFpsSetting);

        // Only requiredAlignment 0 creates a texture helper and initializes the capturer here.
        // With 1 the capturer is started without being initialized in this call, so it must
        // already be initialized; any other value neither initializes nor starts it.
        if (client.requiredAlignment == 0) {
            resources.textureHelper = SurfaceTextureHelper.create("video renderer", eglContext, false);
            resources.capturer.initialize(resources.textureHelper, appContext, resources.audioSource.when());
        }


        ReportTracker.trace(ReportStage.OPEN_CAMERA_START, new Object[]{"PCRTCClient-createVideoTrack",
                client.videoFpsSetting, client.videoWidth, client.videoHeight,
                client.captureWidth, client.captureHeight});

        // The start is skipped when the client reports capture running and not paused, so a live
        // capturer does not get a second startCapture. Otherwise capture starts at captureWidth by
        // captureHeight, which may differ from the output size set above.
        if (client.requiredAlignment == 0 || client.requiredAlignment == 1) {
            if (client.captureRunning && !client.capturePaused) {
                Logging.d(LOG_TAG, "videoCapture startCapture skip, state: " + client.requiredAlignment);
            } else {
                resources.capturer.startCapture(client.captureWidth, client.captureHeight, client.videoFpsSetting);
            }
        }


        // The track ids differ per kind: ARDAMSv0 for camera, ARDAMSv1 for screen share and
        // ARDAMSa0 for audio.
        resources.videoTrack = peerFactory.wa("ARDAMSv0", resources.audioSource);
        resources.videoTrack.wa(client.videoEnabled);
        // The sink is attached only when the caller supplied one before this call.
        if (resources.sink != null) {
            resources.audioSource.wa(resources.sink);
        }

        Logging.d(LOG_TAG, "createVideoTrack is null " + (resources.videoTrack == null));

        return resources.videoTrack;
    }


    /**
     * Follows the same pattern as createVideoTrack but with wa(true), always creating a texture
     * helper and initializing resources.screenCapturer, which the caller must set. The track's
     * initial enabled state comes from screenShareParams.mEnableVideoCapture, or is true when no
     * params are configured. The capturer is not started here.
     */
    public VideoTrack createScreenTrack(final RtcClient client, VideoResources resources) {
        resources.audioSource = peerFactory.wa(true);
        resources.textureHelper = SurfaceTextureHelper.create("share screen renderer", eglContext);
        resources.screenCapturer.initialize(resources.textureHelper, appContext, resources.audioSource.when());
        resources.screenCapturer.setShareParams(this.mediaConfig.screenShareParams);

        resources.videoTrack = peerFactory.wa("ARDAMSv1", resources.audioSource);
        if (this.mediaConfig.screenShareParams != null) {
            resources.videoTrack.wa(this.mediaConfig.screenShareParams.mEnableVideoCapture);
        } else {
            resources.videoTrack.wa(true);
        }
        return resources.videoTrack;
    }


    /**
     * The track's initial enabled state comes from screenShareParams.mEnableAudioCapture when
     * screen-share params exist, otherwise from client.micEnabled. volumeGain is a percentage
     * turned into a factor: 100 gives 1.0 and 50 gives 0.5. Multiplying by 1.0 first makes the
     * division floating point, so 50 does not become 0.
     */
    public AudioTrack createAudioTrack(RtcClient client, AudioResources resources) {
        MediaConstraints audioConstraints = mediaConfig.getAudioConstraints();
        resources.audioSourceHandle = peerFactory.wa(audioConstraints);
        resources.audioTrack = peerFactory.wa("ARDAMSa0", resources.audioSourceHandle);
        if (this.mediaConfig.screenShareParams != null) {
            resources.audioTrack.wa(this.mediaConfig.screenShareParams.mEnableAudioCapture);
        } else {
            resources.audioTrack.wa(client.micEnabled);
        }

        if (resources.audioTrack != null) {
            resources.audioTrack.wa(1.0 * client.volumeGain / 100);
        }

        return resources.audioTrack;
    }

    /**
     * Does nothing when resources or its camera capturer is null, and never touches
     * screenCapturer. Any exception, including InterruptedException from stopCapture, is printed
     * and swallowed, so callers get no failure signal.
     */
    public void toggleCapture(boolean start, RtcClient client, VideoResources resources) {
        try {
            if (resources != null && resources.capturer != null) {
                if (start) {
                    Logging.d(LOG_TAG, "videoCaptureStart");
                    resources.capturer.startCapture(client.captureWidth, client.captureHeight, client.videoFpsSetting);
                } else {
                    Logging.d(LOG_TAG, "videoCapturePause");
                    resources.capturer.stopCapture();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
