/*
 * Encodes video frames as JPEG. encode draws each frame with GL onto an ImageReader surface and
 * queues a builder holding its timestamp, size and rotation. An image-thread callback then reads
 * the RGBA pixels back, converts them into a Bitmap and compresses it at a quality steered by
 * JpegQualityController. It strips an APP2 segment that directly follows APP0 and delivers the
 * result through the callback as a key frame, taking the oldest queued builder so metadata pairs
 * with output in first-in-first-out order. initEncode must succeed before encode produces output,
 * and release tears down the reader, EGL and drawers.
 */
package com.quavito;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 将GL绘制的帧经ImageReader读回，再用Bitmap压缩为JPEG的编码器
 */
public class JpegEncoder implements VideoEncoder {
    private static final String TAG = "JPEGEncoder";

    /**
     * Measures the output bitrate over windows of just over one second and nudges the JPEG quality
     * toward a target, keeping it within 10 to 60.
     */
    public static class JpegQualityController {
        private long windowStartMs = 0;
        private long windowBytes = 0;
        private int bitrate = 0;
        private int quality = 15;
        private static final int MAX_QUALITY = 60;
        private static final int MIN_QUALITY = 10;
        private long lastAdjustMs = 0;

        /**
         * 根据目标码率调整JPEG质量，每秒最多一次
         */
        public void adjustQuality(int bps) {
            // No adjustment happens until reportEncodedFrame has completed at least one
            // measurement window.
            if(bitrate <= 0) return;
            long now = System.currentTimeMillis();
            if(now < lastAdjustMs + 1000) return;
            lastAdjustMs = now;
            // Quality drops unless the target exceeds the measured rate by more than 20 percent.
            // From quality 15, a decrease gives (int)(11.25) - 1 = 10, and an increase gives
            // (int)(16.5) + 1 = 17.
            if (bps < bitrate * 1.2F) {
                quality = (int) (quality * 0.75F) - 1;
                Logging.d(TAG, "updateBitrate dec target:" + bps + ",bps:" + bitrate + ",q:" + quality);
            } else {
                quality = (int) (quality * 1.1F) + 1;
                Logging.d(TAG, "updateBitrate inc target:" + bps + ",bps:" + bitrate + ",q:" + quality);
            }
            if (quality < MIN_QUALITY) quality = MIN_QUALITY;
            if (quality > MAX_QUALITY) quality = MAX_QUALITY;
        }

        /**
         * 报告已编码帧信息，统计码率
         */
        public void reportEncodedFrame(int size) {
            long now = System.currentTimeMillis();
            // A zero start marks an open slot, so the next frame starts a new window.
            if (windowStartMs == 0) {
                windowStartMs = now;
            }
            windowBytes += size;
            // Once more than 1000 ms have passed since the window started, the accumulated bytes
            // become the bitrate: for example, 50000 bytes gives 400000. The window then resets.
            if (windowStartMs + 1000 < now) {
                bitrate = (int) windowBytes * 8;
                windowBytes = 0;
                windowStartMs = 0;
            }
        }

        public int getBitrate() {
            return bitrate;
        }

        public int getQuality() {
            return quality;
        }
    }

    /**
     * encode refuses a frame once more than three builders are waiting, that is, once four are
     * queued.
     */
    private static final int MAX_QUEUE_SIZE = 3;
    private static final int DEFAULT_FPS = 30;

    private final BitrateAdjuster bitrateAdjuster;
    private final Map<String, String> params;
    private final EglBase14.Context sharedContext;

    /**
     * Detached in the constructor and in release, so the first encoder call afterwards binds the
     * thread that every later encode, initEncode and release must use.
     */
    private final ThreadUtils.ThreadChecker threadChecker = new ThreadUtils.ThreadChecker();
    /**
     * Detached at the end of initEncode, so the first ImageReader callback binds the image thread
     * for convertPixels.
     */
    private final ThreadUtils.ThreadChecker frameChecker = new ThreadUtils.ThreadChecker();

    private int width;
    private int height;

    private VideoEncoder.Callback callback;
    private volatile boolean running;
    private Settings settings;

    /**
     * encode adds builders at the tail and encodeBitmap takes them from the head, one per image
     * read back.
     */
    private final BlockingDeque<EncodedImage.Builder> encodedImageQueue = new LinkedBlockingDeque<>();
    private final JpegQualityController qualityController = new JpegQualityController();

    private HandlerThread handlerThread;
    private Handler handler;
    private ImageReader imageReader;

    private ByteBuffer outBuffer;

    /**
     * Always true here; it only appears in the initEncode log.
     */
    private boolean useSurfaceMode = true;

    private Surface surface;
    private EglBase14 eglBase;
    private final VideoFrameDrawer frameDrawer;
    private final RectDrawer drawer = new RectDrawer();
    private int[] pixels;

    public JpegEncoder(
            Map<String, String> params, BitrateAdjuster adjuster, final EglBase14.Context eglContext) {
        this.params = params;
        this.sharedContext = eglContext;
        this.bitrateAdjuster = adjuster;
        this.frameDrawer = new VideoFrameDrawer();
        this.threadChecker.detachThread();
    }

    private Surface getSurface() {
        return imageReader != null ? imageReader.getSurface() : null;
    }

    /**
     * A field-trial value that fails to parse as an integer falls back to 30.
     */
    private int getFps() {
        if (!TextUtils.isEmpty(PeerConnectionFactory.fieldTrialsFindFullName("BRTC.VideoFps"))) {
            String fpsKey = PeerConnectionFactory.fieldTrialsFindFullName("BRTC.VideoFps");
            try {
                return Integer.parseInt(fpsKey);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return DEFAULT_FPS;
    }

    @Override
    public VideoCodecStatus encode(VideoFrame videoFrame, EncodeInfo encodeInfo) {
        threadChecker.checkIsOnValidThread();
        // 可能尚未初始化完成
        if (this.imageReader == null) {
            // imageReader is set only by a successful initEncode and cleared again by release.
            return VideoCodecStatus.UNINITIALIZED;
        }
        if (encodedImageQueue.size() > MAX_QUEUE_SIZE) {
            Logging.e(TAG,"Dropped frame, encoder queue full");
            return VideoCodecStatus.NO_OUTPUT;
        }
        //将待编码帧信息添加到队列（由ImageReader线程取出）
        threadChecker.checkIsOnValidThread();
        EncodedImage.Builder encodedImageBuilder =
                EncodedImage.builder()
                        .setCaptureTimeNs(videoFrame.getTimestampNs())
                        .setEncodedWidth(videoFrame.getBuffer().getWidth())
                        .setEncodedHeight(videoFrame.getBuffer().getHeight())
                        .setRotation(videoFrame.getRotation());
        // The builder is queued before drawing so that it is already waiting when the image thread
        // receives the resulting picture.
        encodedImageQueue.offer(encodedImageBuilder);
        try {
            //使用Drawer（GL输入）绘制到ImageReader的Surface
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // The frame is drawn unrotated, and its rotation travels only in the builder's
            // metadata.
            VideoFrame frame = new VideoFrame(videoFrame.getBuffer(), 0 /* rotation */, videoFrame.getTimestampNs());

            frameDrawer.drawFrame(frame, drawer, /* additionalRenderMatrix */ null);
            // Swapping the EGL surface, made current on this thread in initEncode, hands the drawn
            // picture to the ImageReader and triggers its listener.
            eglBase.swapBuffers(videoFrame.getTimestampNs());
        } catch (RuntimeException e) {
            Logging.e(TAG, "encodeTexture failed", e);
            // Removing the tail builder keeps the queue matched to pictures that actually reached
            // the reader.
            encodedImageQueue.pollLast();//remove lastFrame
            return VideoCodecStatus.ERROR;
        }
        return VideoCodecStatus.OK;
    }

    @Override
    public ScalingSettings getScalingSettings() {
        // The encoder requests no quality-based downscaling.
        return ScalingSettings.OFF;
    }

    @Override
    public VideoCodecStatus initEncode(Settings settings, Callback encodeCallback) {
        this.callback = encodeCallback;
        this.settings = settings;
        threadChecker.checkIsOnValidThread();
        int fps = getFps();
        // Targets use the trial-derived fps rather than settings.maxFramerate, and startBitrate in
        // kbps is scaled to bps, so 800 becomes 800000.
        if (settings.startBitrate != 0 && settings.maxFramerate != 0) {
            bitrateAdjuster.setTargets(settings.startBitrate * 1000, fps);
        }
        try {
            // The ImageReader is created first because its surface becomes the EGL window surface
            // that frames are drawn into.
            setupImageReader(this.settings.width, this.settings.height);
            this.eglBase = EglBase.createEgl14(sharedContext, EglBase.CONFIG_RECORDABLE);
            surface = getSurface();
            eglBase.createSurface(surface);
            eglBase.makeCurrent();
        } catch (Exception exception) {
            exception.printStackTrace();
            // Any setup failure undoes partial setup and asks the caller to fall back to software
            // encoding.
            release();
            return VideoCodecStatus.FALLBACK_SOFTWARE;
        }
        running = true;
        frameChecker.detachThread();

        int adjustedBitrate = bitrateAdjuster.getAdjustedBitrateBps();
        Logging.d(TAG, "initEncode: " + settings.width + " x " + settings.height + ". @ "
                + settings.startBitrate + "kbps. Fps: " + settings.maxFramerate
                + " Use surface mode: " + useSurfaceMode +
                ", adjustedBitrate:" + adjustedBitrate);

        return VideoCodecStatus.OK;
    }

    @Override
    public VideoCodecStatus release() {
        threadChecker.checkIsOnValidThread();
        // The reader is stopped first so that no image callback runs while the drawers and EGL
        // resources are released.
        stopImageReader();
        running = false;
        if (drawer != null) {
            drawer.release();
        }
        if(frameDrawer != null){
            frameDrawer.release();
        }
        if(eglBase != null){
            eglBase.release();
            eglBase = null;
        }
        if(surface != null){
            surface.release();
            surface = null;
        }
        encodedImageQueue.clear();
        threadChecker.detachThread();
        return VideoCodecStatus.OK;
    }

    @Override
    public VideoCodecStatus setRateAllocation(BitrateAllocation allocation, int framerate) {
        if (framerate > DEFAULT_FPS) {
            framerate = DEFAULT_FPS;
        }
        // The framerate is capped at 30 and the target is 95 percent of the allocation: a 1000000
        // bps allocation gives 950000.
        float target = allocation.getSum() * 0.95f;
        bitrateAdjuster.setTargets((int) target, framerate);
        return VideoCodecStatus.OK;
    }

    /**
     * 创建RGBA格式的ImageReader，在独立线程中读取绘制结果并编码
     */
    private void setupImageReader(int width, int height) {
        handlerThread = new HandlerThread("image_encoder");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        this.width = width;
        this.height = height;
        // One buffered image at most, so each picture is read back before the reader holds the
        // next.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                // stopImageReader sets the field to null, so a callback arriving after release
                // does nothing.
                if(imageReader == null){
                    // 已被释放
                    return;
                }
                Image image = null;
                try {
                    image = imageReader.acquireNextImage();
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
                if (image == null) {
                    return;
                }
                try {
                    final ByteBuffer rgbaBuf = image.getPlanes()[0].getBuffer();
                    final int pixelStride = image.getPlanes()[0].getPixelStride();
                    // The row stride is converted to pixels and then to bytes at four bytes per
                    // pixel. For RGBA_8888 with a pixel stride of 4, a row stride of 2816 stays
                    // 2816.
                    final int rowStride = (image.getPlanes()[0].getRowStride() / pixelStride) * 4;
                    rgbaBuf.rewind();
                    convertPixels(rgbaBuf, rowStride);
                    // The image is closed on both success and failure, freeing the single reader
                    // slot for the next frame.
                    image.close();
                } catch (Exception ex) {
                    image.close();
                    ex.printStackTrace();
                }
            }
        }, handler);
    }

    private void stopImageReader() {
        if (imageReader == null) {
            return;
        }
        try {
            // The listener is detached before closing, and quitSafely lets messages already queued
            // on the image thread finish.
            imageReader.setOnImageAvailableListener(null, null);
            imageReader.close();
            imageReader = null;
            if (handlerThread != null && handlerThread.getLooper() != null) {
                handlerThread.getLooper().quitSafely();
                Logging.d(TAG, "onDestroy, handlerThread quitSafely");
            }
            handlerThread = null;
            handler = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Logging.d(TAG, "onDestroy~");
    }

    /**
     * 去除紧跟在APP0段之后的APP2段，格式不符时返回null
     */
    private static byte[] removeJpegMarkers(ByteArrayOutputStream baos) {
        // Keeps the SOI marker and an APP0 segment directly after it, skips an APP2 segment that
        // immediately follows APP0, and copies the rest. It returns null when SOI or APP0 is
        // missing in those positions, when a segment length is below 2, or when any index runs
        // past the array.
        try {

            ByteArrayOutputStream os = new ByteArrayOutputStream();

            byte[] raw = baos.toByteArray();
            if (!(raw[0] == (byte) 0xFF
                    && raw[1] == (byte) 0xD8)) {
                return null;
            }
            os.write(raw, 0, 2);

            // APP0 marker
            if (raw[2] == (byte) 0xFF
                    && raw[3] == (byte) 0xE0) {
                os.write(raw, 2, 2);
                // The big-endian 16-bit length counts the two length bytes themselves, so copying
                // size bytes from offset 4 includes them. For a length of 16, bytes 4 to 19 are
                // copied and the next marker is at offset 20.
                int size = ((raw[4] & 0xFF) << 8) | (raw[5] & 0xFF);
                if (size < 2) {
                    return null;
                }
                os.write(raw, 4, size);//APP0 body
                int offset = 4 + size;
                if (raw[offset + 0] == (byte) 0xFF
                        && raw[offset + 1] == (byte) 0xE2) {
                    size = ((raw[offset + 2] & 0xFF) << 8) | (raw[offset + 3] & 0xFF);
                    if (size < 2) {
                        return null;
                    }
                    // Skipping the marker plus its length: with APP2 at 20 and a length of 576,
                    // copying resumes at 20 + 2 + 576 = 598.
                    offset += 2 + size;
                }
                os.write(raw, offset, raw.length - offset);//remaining data
                return os.toByteArray();
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void encodeBitmap(Bitmap bitmap) {
        try {
            ByteArrayOutputStream jpegOutputStream = new ByteArrayOutputStream();
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, qualityController.getQuality(), jpegOutputStream);
            jpegOutputStream.close();
            // Each read-back picture consumes the oldest builder queued by encode.
            EncodedImage.Builder encodedImageBuilder = encodedImageQueue.poll();

            //空间不足时重新分配buffer
            if (outBuffer == null || outBuffer.capacity() < jpegOutputStream.size()) {
                // The buffer is reused across frames and grows only when the raw JPEG exceeds its
                // capacity, with 1024 bytes of headroom. The stripped output is never longer than
                // the raw output.
                outBuffer = ByteBuffer.allocateDirect(jpegOutputStream.size() + 1024);
            }
            outBuffer.clear();
            byte[] newJpegOut = removeJpegMarkers(jpegOutputStream);
            if (newJpegOut == null) {
                outBuffer.put(jpegOutputStream.toByteArray());
                // The size reported to both rate trackers is the size of the bytes actually placed
                // in the buffer.
                bitrateAdjuster.reportEncodedFrame(jpegOutputStream.size());
                qualityController.reportEncodedFrame(jpegOutputStream.size());
            } else {
                outBuffer.put(newJpegOut);
                bitrateAdjuster.reportEncodedFrame(newJpegOut.length);
                qualityController.reportEncodedFrame(newJpegOut.length);
            }
            //实际码率与目标码率相差超过1000时调整质量
            if (Math.abs(bitrateAdjuster.getAdjustedBitrateBps() - qualityController.getBitrate()) > 1000) {
                qualityController.adjustQuality(bitrateAdjuster.getAdjustedBitrateBps());
            }
            // The release callback is empty because outBuffer stays owned by the encoder for
            // reuse.
            EncodedImage encodedImage = encodedImageBuilder.setBuffer(outBuffer, () -> {
                //nothing
            })
                    .setFrameType(EncodedImage.FrameType.VideoFrameKey)
                    .createEncodedImage();
            callback.onEncodedFrame(encodedImage, new VideoEncoder.CodecSpecificInfo());
            // Any exception in compressing or delivering is caught, and that frame produces no
            // output.
            encodedImage.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void convertPixels(ByteBuffer rgbaBuf, int strideInBytes) {
        frameChecker.checkIsOnValidThread();
        // The array covers the whole buffer, including any row padding, and is reused while large
        // enough.
        if (pixels == null || pixels.length < rgbaBuf.remaining() / 4) {
            // The array is sized from the image and grows when a larger image arrives.
            pixels = new int[rgbaBuf.remaining() / 4];
        }
        int off = 0;
        while (rgbaBuf.remaining() >= 4) {
            int src = rgbaBuf.getInt();
            pixels[off] = rearrangeArgb(src);
            off++;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride passed to setPixels is in pixels, so padded rows are stepped over. With a
        // width of 700 and 2816 bytes per row, 700 pixels are read and then 704 are advanced.
        bitmap.setPixels(pixels, 0, strideInBytes / 4, 0, 0, width, height);
        encodeBitmap(bitmap);
        // A Bitmap is created and recycled for every frame.
        bitmap.recycle();
    }

    /*
     * how to convert between RGBA and ARGB
     * */
    public static int rearrangeArgb(int src) {
        // Bits 24–31 and 8–15 are kept, and the lowest byte swaps with bits 16–23. For example,
        // 0xAABBGGRR, which is an RGBA pixel read little-endian, becomes 0xAARRGGBB, the ARGB
        // layout that Bitmap.setPixels takes.
        int ret = (src & 0xFF00FF00) | ((src & 0xFF) << 16) | ((src >> 16) & 0xFF);
        return ret;
    }

    /**
     * The fixed name is reported for every instance, whatever the settings.
     */
    @Override
    public String getImplementationName() {
        return "HW-JPEG";
    }
}
