package com.pelletra.baselib.uitls

import android.os.SystemClock
import android.view.View

/** Passes a click on to [listener] unless it follows the last one within 800 ms. */
class NoDoubleClickListener(private val listener: View.OnClickListener?) : View.OnClickListener {
    /**
     * Kept per instance: one listener shared by several views throttles them together. 0 means no
     * click yet.
     */
    private var last = 0L

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (last == 0L || now - last >= 800) {
            last = now
            listener?.onClick(v)
        }
    }
}
