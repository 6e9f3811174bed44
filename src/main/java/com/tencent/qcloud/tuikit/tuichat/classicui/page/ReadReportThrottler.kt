/*
 * Rate-limits an action so it runs at most once per intervalMs by wall-clock time, and calls
 * inside the interval collapse into one trailing run on the main looper. report either runs the
 * action now or replaces the pending delayed run, and clear drops that pending run. The fields use
 * no locking.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.page

import android.os.Handler
import android.os.Looper

class ReadReportThrottler(
    private val intervalMs: Long = 1000
) {
    private val handler = Handler(Looper.getMainLooper())
    private var lastReportTime: Long = 0
    private var pendingRunnable: Runnable? = null

    fun report(action: () -> Unit) {
        val now = System.currentTimeMillis()
        // lastReportTime starts at 0, so the first call runs at once. Example: intervalMs 1000,
        // last run at t=5000, call at t=5300 gives elapsed 300, so the action is posted 700 ms
        // later, at about t=6000.
        val elapsed = now - lastReportTime

        if (elapsed >= intervalMs) {
            // 清除等待中的任务（因为马上要执行了）
            pendingRunnable?.let { handler.removeCallbacks(it) }
            pendingRunnable = null
            lastReportTime = now
            action()
        } else {
            // 取消旧的延迟任务
            pendingRunnable?.let { handler.removeCallbacks(it) }
            // Only the newest action survives: the earlier pending runnable is removed and its
            // action discarded, not queued.
            pendingRunnable = Runnable {
                lastReportTime = System.currentTimeMillis()
                pendingRunnable = null
                action()
            }.also { runnable ->
                handler.postDelayed(runnable, intervalMs - elapsed)
            }
        }
    }

    /**
     * Only the trailing run is removed; lastReportTime is kept, so the next report still waits out
     * the rest of the interval.
     */
    fun clear() {
        pendingRunnable?.let { handler.removeCallbacks(it) }
        pendingRunnable = null
    }
}
