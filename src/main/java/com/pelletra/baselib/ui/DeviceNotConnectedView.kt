/*
 * A full-screen notice view that is hidden until show fades it in over 200 ms and dismiss fades it
 * out. Tapping either the confirm button or the overlay calls dismiss. A main-thread Handler holds
 * the optional auto-dismiss timer. show, dismiss and release each clear that Handler first, so at
 * most one timer is pending at a time. release clears a pending timer without animating the view.
 */
package com.pelletra.baselib.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.pelletra.baselib.R
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle

class DeviceNotConnectedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val handler = Handler(Looper.getMainLooper())
    /**
     * This is the delay in milliseconds before show(true) calls dismiss, counted from when the
     * fade-in starts, so 2000 ms here.
     */
    private var autoDismissDelay = 2000L

    private val overlay: View
    private val dialogContent: View
    private val tvConfirm: View

    init {
        LayoutInflater.from(context).inflate(R.layout.view_device_not_connected, this as ViewGroup, true)

        overlay = findViewById(R.id.view_overlay)
        dialogContent = findViewById(R.id.ll_dialog_content)
        tvConfirm = findViewById(R.id.tv_confirm)

        // The view starts as GONE, so it takes no layout space and gets no touches until show
        // runs.
        visibility = View.GONE
        // 确认按钮点击：隐藏弹窗
        tvConfirm.setOnClickListenerWithThrottle {
            dismiss()
        }

         //点击遮罩层：隐藏弹窗
        overlay.setOnClickListenerWithThrottle {
            dismiss()
        }

    }

    fun show(autoDismiss: Boolean = false) {
        // Clearing any earlier timer means a repeated show restarts the full countdown, and an
        // older timer cannot hide the view early.
        handler.removeCallbacksAndMessages(null)
        // Alpha is reset to 0 so the fade-in always starts fully transparent, even if a dismiss
        // fade had only partly run.
        alpha = 0f
        visibility = View.VISIBLE

        animate()
            .alpha(1f)
            .setDuration(200)
            .start()

        if (autoDismiss) {
            handler.postDelayed({ dismiss() }, autoDismissDelay)
        }
    }

    fun dismiss() {
        // This cancels a pending auto-dismiss, so it cannot fire again after a manual dismiss.
        handler.removeCallbacksAndMessages(null)
        animate()
            .alpha(0f)
            .setDuration(200)
            .withEndAction {
                // The view becomes GONE only after the 200 ms fade-out ends, so it stays visible
                // while it fades.
                visibility = View.GONE
            }
            .start()
    }

    /**
     * 移除所有待执行的回调
     */
    fun release() {
        handler.removeCallbacksAndMessages(null)
    }
}
