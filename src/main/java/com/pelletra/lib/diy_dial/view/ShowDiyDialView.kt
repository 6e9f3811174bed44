/*
 * Renders a dial on a background thread into a TextureView. The surface listener starts a draw
 * loop when the surface appears and stops it when the surface is destroyed. Each frame clears the
 * canvas and asks the PainterManager to draw at the current time. initialize must supply the
 * PainterManager and DialConfig. The background and content transforms are recomputed whenever
 * both are set and the view has a positive size. mIsDrawing and mSurfaceAvailable together gate
 * the loop, and every start or stop goes through startDrawThread and stopDrawThread.
 */
package com.pelletra.lib.diy_dial.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.TextureView
import com.pelletra.lib.diy_dial.model.DialConfig
import com.pelletra.lib.diy_dial.painter.PainterManager
import com.pelletra.lib.diy_dial.util.DialRenderMetricsResolver

class ShowDiyDialView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextureView(context, attrs, defStyleAttr), Runnable {

    private var mPainterManager: PainterManager? = null
    private var mDrawThread: Thread? = null
    private var mIsDrawing = false
    private var mSurfaceAvailable = false
    private var dialConfig: DialConfig? = null

    private var widthPx = 0
    private var heightPx = 0
    /**
     * Sleep between frames: 33 ms is about 30 frames per second.
     */
    private var mFrameIntervalMs: Long = 33L

    init {
        surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                mSurfaceAvailable = true
                startDrawThread()
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                mSurfaceAvailable = false
                stopDrawThread()
                return true
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
        }
    }

    fun setRefreshRate(fps: Int) {
        // Integer division, then a 16 ms floor. For example, 30 fps gives 33 ms, while 120 fps
        // gives 8 ms, which is raised to 16, so the loop never sleeps less than 16 ms per frame.
        mFrameIntervalMs = (1000L / fps).coerceAtLeast(16L)
    }

    fun initialize(painterManager: PainterManager, dialConfig: DialConfig) {
        setLayerType(LAYER_TYPE_HARDWARE, null)
        this.mPainterManager = painterManager
        this.dialConfig = dialConfig

        // The painters are set up at scale 1.0 and load their resources before the first
        // transform. If onSizeChanged has not yet reported a size, applyRenderTransform returns
        // early here and runs again once the size arrives.
        painterManager?.apply {
            initialize(dialConfig, 1.0f)
            loadResources()
            applyRenderTransform()
            onRequestRedraw = {
                if (!mIsDrawing) {
                    postInvalidate()
                }
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        widthPx = w
        heightPx = h
        applyRenderTransform()
    }

    override fun run() {
        // The loop ends once stopDrawThread clears mIsDrawing or the surface is destroyed. An
        // exception inside a frame is printed and the loop goes on to the next frame.
        while (mIsDrawing && mSurfaceAvailable) {
            try {
                var canvas: Canvas? = null
                try {
                    canvas = lockCanvas()
                    if (canvas != null) {
                        onDrawSurface(canvas)
                    }
                } finally {
                    // Posting in finally means a draw that throws still releases the locked canvas
                    // before the next lockCanvas.
                    if (canvas != null) {
                        unlockCanvasAndPost(canvas)
                    }
                }
                Thread.sleep(mFrameIntervalMs)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun onDrawSurface(canvas: Canvas) {
        // CLEAR mode wipes the buffer to transparent, so nothing from the previous frame stays
        // under the new one.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        mPainterManager?.drawAll(canvas, System.currentTimeMillis())
    }

    private fun applyRenderTransform() {
        val painterManager = mPainterManager ?: return
        val config = dialConfig ?: return
        // Until both dimensions are positive there is nothing to fit, so the painter transforms
        // are left unchanged.
        if (widthPx <= 0 || heightPx <= 0) {
            return
        }
        val metrics = DialRenderMetricsResolver.resolve(widthPx, heightPx, config)
        painterManager.updateRenderTransforms(
            metrics.background.scale,
            metrics.background.offsetX,
            metrics.background.offsetY,
            metrics.content.scale,
            metrics.content.offsetX,
            metrics.content.offsetY,
        )
    }

    fun startRefresh() {
        startDrawThread()
    }

    fun stopRefresh() {
        stopDrawThread()
    }

    fun onResume() {
        if (mSurfaceAvailable) {
            startDrawThread()
        }
    }

    fun onStop() {
        stopDrawThread()
    }

    /**
     * Marking the surface unavailable first stops onResume and startDrawThread from starting
     * drawing again. The thread is joined before the painter resources are released.
     */
    fun release() {
        mSurfaceAvailable = false
        stopDrawThread()
        mPainterManager?.releaseAll()
    }

    private fun startDrawThread() {
        // A start while already drawing, or before the surface exists, does nothing, so at most
        // one draw thread is started per start-stop cycle.
        if (!mIsDrawing && mSurfaceAvailable) {
            mIsDrawing = true
            mDrawThread = Thread(this).apply {
                start()
            }
        }
    }

    private fun stopDrawThread() {
        if (mIsDrawing) {
            mIsDrawing = false
            try {
                // join waits for the current frame and its sleep to finish, so once this returns
                // the loop is no longer using the painters.
                mDrawThread?.join()
                mDrawThread = null
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }
}
