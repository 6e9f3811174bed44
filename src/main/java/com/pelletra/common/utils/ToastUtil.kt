/*
 * Funnels every show call into one private toast method, which picks the thread to run on.
 */
package com.pelletra.common.utils

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.Toast

/** Toasts on the application context given to [KVUtil.init]; callable from any thread. */
object ToastUtil {
    private val main = Handler(Looper.getMainLooper())

    fun show(msg: CharSequence?) = toast(msg, Toast.LENGTH_SHORT, false)

    fun showMsg(msg: String?) = toast(msg, Toast.LENGTH_SHORT, false)

    /** [duration] is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). */
    fun showMsgCenter(msg: String?, duration: Int) = toast(msg, duration, true)

    private fun toast(msg: CharSequence?, duration: Int, center: Boolean) {
        // Null or empty text shows nothing.
        if (msg.isNullOrEmpty()) return
        val show = Runnable {
            // KVUtil.init must have run first, because reading its lateinit context before then
            // throws.
            val t = Toast.makeText(KVUtil.context, msg, duration)
            if (center) t.setGravity(Gravity.CENTER, 0, 0)
            t.show()
        }
        // On the main thread the toast shows at once. From any other thread, the handler bound to
        // the main looper posts it.
        if (Looper.myLooper() == Looper.getMainLooper()) show.run() else main.post(show)
    }
}
