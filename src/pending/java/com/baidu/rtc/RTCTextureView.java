/*
 * Shows video frames in a TextureView by forwarding each frame and each setting to an EglRenderer
 * held by a nested SurfaceTextureListener. On each frame, onFrame first runs reportFrameState,
 * which under lock reports the first frame and any size or rotation change unless paused. If a
 * layout change was flagged, onFrame then hands frameDrawer either a scaled quad for aspect fit or
 * fill, or the full quad, and finally passes the frame on. Surface creation, surface size changes,
 * scale type changes and reported frame changes all set needsVertexUpdate.
 */
package com.baidu.rtc;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

import com.baidu.rtc.video.IRTCVideoView;
import com.quavito.EglBase;
import com.quavito.EglRenderer;
import com.quavito.IRenderCallback;
import com.quavito.Logging;
import com.quavito.RendererCommon;
import com.quavito.ThreadUtils;
import com.quavito.VideoFrame;
import com.quavito.cent;
import com.quavito.like;

import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

class RTCTextureView extends TextureView implements IRTCVideoView {

    private static final String logTag = "brtc_RTCTextureView";
    private final EglSurfaceListener eglSurfaceListener;
    /**
     * Guards paused, renderedFirstFrame and the last size and rotation, which reportFrameState
     * reads and the pause, fps and init methods write.
     */
    private final Object lock = new Object();
    private RendererCommon.RendererEvents rendererEvents;
    private String userId;
    private boolean renderedFirstFrame;
    /**
     * Set by pauseVideo or a zero fps, and cleared by disableFpsReduction or a nonzero fps; while
     * it is set, reportFrameState skips all reporting.
     */
    private boolean paused;
    private int lastWidth;
    private int lastHeight;
    private int lastRotation;

    private String viewName;
    /**
     * Ordinal of the last type given to setVideoScaleType; -1 until then, which matches no type,
     * so onFrame uses the full quad.
     */
    private int scaleTypeOrdinal = -1;
    /**
     * Set whenever the quad may be stale and cleared by onFrame once it has rebuilt the quad, so
     * the quad is recomputed once per change rather than on every frame.
     */
    private boolean needsVertexUpdate = false;
    /**
     * Full-range quad used for any scale type other than fit or fill; buildVertexBuffer fills the
     * same corner order with scaled values.
     */
    private FloatBuffer defaultVertexBuffer = like.wa(new float[]{
            -1, -1,
            1, -1,
            -1, 1,
            1, 1
    });
    private cent frameDrawer;

    public RTCTextureView(Context context, String viewName) {
        super(context);

        this.viewName = viewName;
        // textureListener is already set here, because field initializers run before the
        // constructor body wherever they sit in the source.
        eglSurfaceListener = new EglSurfaceListener(viewName, textureListener);
        setSurfaceTextureListener(eglSurfaceListener);

        frameDrawer = new cent();
    }

    public RTCTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // getId here returns the android:id from attrs, read by the View constructor; with no id,
        // getResourceEntryName throws and the name is empty.
        this.viewName = getResourceName();
        eglSurfaceListener = new EglSurfaceListener(viewName, textureListener);
        setSurfaceTextureListener(eglSurfaceListener);

        frameDrawer = new cent();
    }


    /**
     * Anonymous inner class, so it can set needsVertexUpdate on this view; surface destruction
     * needs no quad change.
     */
    private TextureListener textureListener = new TextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            needsVertexUpdate = true;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            needsVertexUpdate = true;
        }

        @Override
        public void onSurfaceTextureDestroyed(SurfaceTexture surface) {

        }
    };

    private FloatBuffer buildVertexBuffer(VideoFrame frame) {
        int frameWidth = frame.getRotatedWidth();
        int frameHeight = frame.getRotatedHeight();

        float[] canvasPoints = new float[]{
                -1, -1,
                1, -1,
                -1, 1,
                1, 1
        };

        boolean isFitView = scaleTypeOrdinal == RendererCommon.ScalingType.SCALE_ASPECT_FIT.ordinal();
        // Example with a 1080x1920 view and a rotated 640x480 frame. Fit takes min(1920/480,
        // 1080/640) = 1.6875, giving half-width 640*1.6875/1080 = 1 and half-height
        // 480*1.6875/1920 ≈ 0.42, a band across the middle. Fill takes max = 4, giving half-height
        // 1 and half-width ≈ 2.37, so the sides fall outside the view and are cropped.
        float scale = isFitView ?
                Math.min((float) getHeight() / frameHeight, (float) getWidth() / frameWidth)
                : Math.max((float) getHeight() / frameHeight, (float) getWidth() / frameWidth);

        // Dividing by the view size turns pixels into normalized half-extents: 1 fills the view
        // along that axis, less than 1 leaves bars, and more than 1 overflows.
        float scaledHeight = frameHeight * scale / getHeight();
        float scaledWidth = frameWidth * scale / getWidth();

        canvasPoints[0] = -scaledWidth;
        canvasPoints[1] = -scaledHeight;
        canvasPoints[2] = scaledWidth;
        canvasPoints[3] = -scaledHeight;
        canvasPoints[4] = -scaledWidth;
        canvasPoints[5] = scaledHeight;
        canvasPoints[6] = scaledWidth;
        canvasPoints[7] = scaledHeight;

        Logging.d(logTag, "updateVertexBuffer points:" + Arrays.toString(canvasPoints));
        return like.wa(canvasPoints);
    }

    @Override
    public void addFrameListener(EglRenderer.FrameListener listener, float scale, RendererCommon.GlDrawer drawerParam) {
        eglSurfaceListener.addFrameListener2(listener, scale, drawerParam);
    }

    @Override
    public void clearImage() {
        eglSurfaceListener.clearImage2();
    }

    @Override
    public void disableFpsReduction() {
        synchronized (lock) {
            paused = false;
        }

        eglSurfaceListener.disableFpsReduction2();
    }

    @Override
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        // Uses EglBase.CONFIG_PLAIN and frameDrawer, the drawer whose quad onFrame updates; the
        // four-argument overload accepts any drawer.
        init(sharedContext, rendererEvents, EglBase.CONFIG_PLAIN, frameDrawer);
    }

    /**
     * Public forwarders for IRTCVideoView; they do nothing until init sets rendererEvents.
     */
    @Override
    public void onFirstFrameRendered() {
        if (rendererEvents != null) {
            rendererEvents.onFirstFrameRendered();
        }
    }

    @Override
    public void onFrame(VideoFrame frame) {
        // Runs before the frame is passed on, so onFirstFrameRendered fires before the renderer
        // gets the first frame.
        reportFrameState(frame);
        // Rebuilt here rather than in the event that set the flag, because the quad needs the
        // frame's rotated size.
        if (needsVertexUpdate) {
            // Only fit and fill get a computed quad; any other type, or none set, uses the full
            // quad.
            if (scaleTypeOrdinal == RendererCommon.ScalingType.SCALE_ASPECT_FIT.ordinal()
                    || scaleTypeOrdinal == RendererCommon.ScalingType.SCALE_ASPECT_FILL.ordinal()) {
                frameDrawer.wa(buildVertexBuffer(frame));
            } else {
                frameDrawer.wa(defaultVertexBuffer);
            }
            needsVertexUpdate = false;
        }

        eglSurfaceListener.onFrame2(frame);
    }

    @Override
    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
        if (rendererEvents != null) {
            rendererEvents.onFrameResolutionChanged(videoWidth, videoHeight, rotation);
        }
    }

    @Override
    public void pauseVideo() {
        synchronized (lock) {
            paused = true;
        }

        eglSurfaceListener.pauseVideo2();
    }

    @Override
    public void release() {
        eglSurfaceListener.release2();
    }

    @Override
    public void removeFrameListener(EglRenderer.FrameListener listener) {
        eglSurfaceListener.removeFrameListener2(listener);
    }

    @Override
    public void resetFakeBufferStats() {
        if (eglSurfaceListener != null) {
            eglSurfaceListener.resetFakeBufferStats2();
        }
    }

    @Override
    public void setEglRenderListener(IRenderCallback renderCallback, long clientRenderTime) {
        if (eglSurfaceListener != null) {
            eglSurfaceListener.setEglRenderListener2(renderCallback, clientRenderTime);
        }
    }

    @Override
    public void setFpsReduction(float fps) {
        synchronized (lock) {
            // Exactly 0.0 counts as paused; any other value, however small, resumes event
            // reporting.
            paused = fps == 0.0f;
        }

        eglSurfaceListener.setFpsReduction2(fps);
    }

    @Override
    public void setLayoutAspectRatio(float aspectRatio) {
        eglSurfaceListener.setLayoutAspectRatio2(aspectRatio);
    }

    @Override
    public void setMirror(boolean mirror) {
        eglSurfaceListener.setMirror2(mirror);
    }

    /**
     * Kept for the log prefix in logMessage, which prints "null" until this is called, and also
     * forwarded to the renderer.
     */
    @Override
    public void setUserId(String userId) {
        this.userId = userId;
        if (eglSurfaceListener != null) {
            eglSurfaceListener.setUserId2(userId);
        }
    }

    @Override
    public void setVideoFramePreDrawListener(EglRenderer.VideoFramePreDrawListener listener) {
        eglSurfaceListener.setVideoFramePreDrawListener2(listener);
    }

    @Override
    public void setVideoScaleType(RendererCommon.ScalingType scalingType) {
        eglSurfaceListener.setVideoScaleType2(scalingType);

        // Recorded after forwarding, so that onFrame rebuilds the quad for the new type on its
        // next frame.
        scaleTypeOrdinal = scalingType.ordinal();
        needsVertexUpdate = true;
        Logging.d(logTag, "setVideoScaleType, scaleType:" + scalingType);
    }

    /**
     * Compares rotated size and rotation with the last reported ones. Example: a 640x480 buffer at
     * rotation 90 is compared as 480x640, but is reported to rendererEvents as 640, 480, 90.
     */
    private void reportFrameState(VideoFrame frame) {
        synchronized (lock) {
            // Returns before the last size is updated, so a change that happens while paused is
            // reported on the first frame after resuming.
            if (paused) {
                return;
            }

            if (!renderedFirstFrame) {
                renderedFirstFrame = true;
                logMessage("Reporting first rendered frame.");
                if (rendererEvents != null) {
                    rendererEvents.onFirstFrameRendered();
                }
                // onFrame checks the flag after this method returns, so the quad is rebuilt within
                // the same call that shows the first frame.
                needsVertexUpdate = true;
            }

            if (lastWidth != frame.getRotatedWidth() ||
                    lastHeight != frame.getRotatedHeight() ||
                    lastRotation != frame.getRotation()) {
                logMessage("Reporting frame resolution changed to " +
                        frame.getBuffer().getWidth() +
                        "x" +
                        frame.getBuffer().getHeight() +
                        " with rotation " +
                        frame.getRotation());
                if (rendererEvents != null) {
                    rendererEvents.onFrameResolutionChanged(frame.getBuffer().getWidth(), frame.getBuffer().getHeight(), frame.getRotation());
                }

                lastWidth = frame.getRotatedWidth();
                lastHeight = frame.getRotatedHeight();
                lastRotation = frame.getRotation();
                needsVertexUpdate = true;
            }
        }
    }

    private String getResourceName() {
        try {
            return getResources().getResourceEntryName(getId());
        } catch (Exception e) {
            return "";
        }
    }

    private void logMessage(String string) {
        Logging.d(logTag, userId + "/" + viewName + ": " + string);
    }

    @Override
    public void addFrameListener(EglRenderer.FrameListener listener, float scale) {
        eglSurfaceListener.addFrameListenerWithoutDrawer(listener, scale);
    }

    @Override
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents,
                     final int[] configAttributes, RendererCommon.GlDrawer drawer) {
        ThreadUtils.wa();
        this.rendererEvents = rendererEvents;
        // Cleared so that the first frame and the resolution are reported again to the new
        // rendererEvents, even if frames were already shown.
        synchronized (lock) {
            renderedFirstFrame = false;
            lastWidth = 0;
            lastHeight = 0;
            lastRotation = 0;
        }
        eglSurfaceListener.init2(sharedContext, configAttributes, drawer);
    }

    /**
     * Static, so it holds no hidden reference to the view and reaches it only through the
     * TextureListener it is given. Each method ending in 2 forwards its arguments to one renderer
     * method.
     */
    private static class EglSurfaceListener implements TextureView.SurfaceTextureListener {
        private final EglRenderer renderer;
        private final TextureListener textureListener;

        public EglSurfaceListener(String viewName, TextureListener textureListener) {
            this.renderer = new EglRenderer(viewName);
            this.textureListener = textureListener;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            android.util.Log.d(logTag, "onSurfaceTextureAvailable(" + width + "x" + height + ")");
            renderer.wa(texture);
            if (textureListener != null) {
                textureListener.onSurfaceTextureAvailable(texture, width, height);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            android.util.Log.d(logTag, "onSurfaceTextureSizeChanged(" + width + "x" + height + ")");
            if (textureListener != null) {
                textureListener.onSurfaceTextureSizeChanged(texture, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            android.util.Log.d(logTag, "onSurfaceTextureDestroyed");
            // Only the lambda passed to renderer.wa counts this latch down, and the latch goes to
            // ThreadUtils.wa before the view's listener is told.
            final CountDownLatch completionLatch = new CountDownLatch(1);
            renderer.wa(() -> completionLatch.countDown());
            ThreadUtils.wa(completionLatch);
            if (textureListener != null) {
                textureListener.onSurfaceTextureDestroyed(texture);
            }
            // Returning true tells TextureView to release the SurfaceTexture itself once this
            // returns.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            // no-op
        }

        public void pauseVideo2() {
            renderer.pauseVideo();
        }

        public void disableFpsReduction2() {
            renderer.disableFpsReduction();
        }

        public void addFrameListener2(EglRenderer.FrameListener listener, float scale, RendererCommon.GlDrawer drawer) {
            renderer.addFrameListener(listener, scale, drawer);
        }

        public void removeFrameListener2(EglRenderer.FrameListener listener) {
            renderer.removeFrameListener(listener);
        }

        public void clearImage2() {
            renderer.clearImage();
        }

        public void release2() {
            renderer.release();
        }

        public void init2(EglBase.Context sharedContext, final int[] configAttributes, RendererCommon.GlDrawer drawer) {
            renderer.wa(sharedContext, configAttributes, drawer);
        }

        public void setFpsReduction2(float fps) {
            renderer.setFpsReduction(fps);
        }

        public void addFrameListenerWithoutDrawer(EglRenderer.FrameListener listener, float scale) {
            renderer.addFrameListener(listener, scale);
        }

        public void onFrame2(VideoFrame frame) {
            renderer.onFrame(frame);
        }

        public void setMirror2(boolean mirror) {
            renderer.setMirror(mirror);
        }

        public void setVideoScaleType2(RendererCommon.ScalingType scalingType) {
            renderer.setVideoScaleType(scalingType);
        }

        public void setVideoFramePreDrawListener2(EglRenderer.VideoFramePreDrawListener videoFramePreDrawListener) {
            renderer.setVideoFramePreDrawListener(videoFramePreDrawListener);
        }

        public void setUserId2(String userId) {
            renderer.setUserId(userId);
        }

        public void setLayoutAspectRatio2(float aspectRatio) {
            renderer.setLayoutAspectRatio(aspectRatio);
        }

        public void resetFakeBufferStats2() {
            if (renderer != null) {
                renderer.resetFakeBufferStats();
            }
        }

        public void setEglRenderListener2(IRenderCallback renderCallback, long clientRenderTime) {
            if (renderer != null) {
                renderer.wa(renderCallback, clientRenderTime);
            }
        }
    }

    /**
     * Lets the outer view hear surface events; EglSurfaceListener calls it only after its own
     * renderer calls for that event.
     */
    interface TextureListener {
        void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height);

        void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height);

        void onSurfaceTextureDestroyed(SurfaceTexture texture);
    }
}
