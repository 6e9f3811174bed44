/*
 * Implements a full-screen overlay that starts hidden, plays an animated GIF with a stop button
 * when shown, and hides again on dismiss. A main-thread Handler holds the pending timeout, which
 * calls the same onStopClick as the stop button. Every entry point clears that handler first, so
 * repeated show calls restart the countdown instead of stacking callbacks.
 */
package com.pelletra.function.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.function.R
import com.bumptech.glide.Glide

/**
 * 找手表悬浮效果
 * 半透明悬浮层，显示手表查找动画和停止按钮
 */
class FindDeviceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val ivFindWatch: ImageView
    private val tvStopFind: TextView
    private val handler = Handler(Looper.getMainLooper())

    var onStopClick: (() -> Unit)? = null
    /**
     * This is the default timeout used when show is called without an argument, at 30 seconds.
     */
    private var timeoutMs = 30_000L

    init {
        setBackgroundColor(0x80000000.toInt())
        LayoutInflater.from(context).inflate(R.layout.view_find_device, this, true)
        ivFindWatch = findViewById(R.id.iv_find_watch)
        tvStopFind = findViewById(R.id.tv_stop_find)

        visibility = View.GONE

        tvStopFind.setOnClickListenerWithThrottle {
            onStopClick?.invoke()
        }

        // 拦截点击事件，防止穿透
        setOnClickListener { }
    }

    fun show(timeout: Long = timeoutMs) {
        handler.removeCallbacksAndMessages(null)
        visibility = View.VISIBLE
        Glide.with(context).asGif().load(R.drawable.icon_find_watch).into(ivFindWatch)
        // A timeout of zero or less shows the overlay with no automatic stop.
        if (timeout > 0) {
            // 超时后自动触发停止回调
            handler.postDelayed({ onStopClick?.invoke() }, timeout)
        }
    }

    /**
     * Hiding this way does not invoke onStopClick; the timeout callback also does not hide the
     * view, so the stop handler must call dismiss.
     */
    fun dismiss() {
        handler.removeCallbacksAndMessages(null)
        Glide.with(context).clear(ivFindWatch)
        visibility = View.GONE
    }

    /**
     * Only cancels the pending timeout and leaves the visibility and the image load unchanged.
     */
    fun release() {
        handler.removeCallbacksAndMessages(null)
    }
}
