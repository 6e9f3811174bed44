/*
 * Draws every dial layer on one canvas through a single PainterManager, rather than using one view
 * per layer. initialize sets up the manager at scale 1, loads its resources, routes redraw
 * requests to invalidate and starts a main-thread loop that invalidates once per frame interval.
 * Each onDraw hands the canvas and the current time to drawAll. When the size changes, the design
 * area is fitted into the view at a uniform scale and centred.
 */
package com.pelletra.lib.diy_dial.view

import android.content.Context
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import com.pelletra.lib.diy_dial.model.DialConfig
import com.pelletra.lib.diy_dial.painter.PainterManager
import kotlin.math.min

class ShowDialView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var mPainterManager: PainterManager? = null
    private var mIsDrawing: Boolean = false
    /**
     * Set only in onSizeChanged and 0 before it, which makes applyRenderTransform return without
     * effect.
     */
    private var width = 0
    private var height = 0
    private var dialConfig: DialConfig? = null

    private val mHandler = Handler(Looper.getMainLooper())
    private var mFrameIntervalMs: Long = 33L

    fun setRefreshRate(fps: Int) {
        // At 30 fps this gives 33 ms, and values under 16 ms are raised to 16; fps 0 throws
        // ArithmeticException.
        mFrameIntervalMs = (1000L / fps).coerceAtLeast(16L)
    }

    fun startRefresh() {
        startDrawing()
    }

    fun stopRefresh() {
        stopDrawing()
    }

    private val mDrawRunnable = object : Runnable {
        override fun run() {
            if (mIsDrawing) {
                invalidate()
                // The runnable reposts itself, so a new interval takes effect from the next post.
                mHandler.postDelayed(this, mFrameIntervalMs)
            }
        }
    }

    fun initialize(painterManager: PainterManager, dialConfig: DialConfig) {
        this.mPainterManager = painterManager
        this.dialConfig = dialConfig

        painterManager?.run {
            // Starts at scale 1.0. The following applyRenderTransform only replaces that scale
            // once a non-zero size is known; otherwise onSizeChanged applies it later.
            initialize(dialConfig, 1.0f)
            loadResources()
            applyRenderTransform()
            onRequestRedraw = {
                invalidate()
            }
        }

        startDrawing()
    }

    private fun startDrawing() {
        if (!mIsDrawing) {
            mIsDrawing = true
            // post rather than postDelayed, so the first invalidate comes on the next turn of the
            // main loop.
            mHandler.post(mDrawRunnable)
        }
    }

    private fun stopDrawing() {
        mIsDrawing = false
        mHandler.removeCallbacks(mDrawRunnable)
    }

    fun onResume() {
        startDrawing()
    }

    fun onStop() {
        stopDrawing()
    }

    fun release() {
        // Drawing stops first so no further frame is requested while the manager releases its
        // painters.
        stopDrawing()
        mPainterManager?.releaseAll()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        width = w
        height = h

        if (dialConfig == null) return

        applyRenderTransform()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val manager = mPainterManager ?: return
        val timestamp = System.currentTimeMillis()
        manager.drawAll(canvas, timestamp)
    }

    private fun applyRenderTransform() {
        val manager = mPainterManager ?: return
        val config = dialConfig ?: return
        if (width <= 0 || height <= 0) return

        // For a 400 by 300 view and a 200 by 200 design, scale is min(2, 1.5) = 1.5, offsetX is
        // (400 - 300) / 2 = 50 and offsetY is 0.
        val scale = min(
            width.toFloat() / config.designWidth,
            height.toFloat() / config.designHeight
        )
        val offsetX = (width - config.designWidth * scale) / 2f
        val offsetY = (height - config.designHeight * scale) / 2f

        manager.updateRenderTransform(scale, offsetX, offsetY)
    }
}
