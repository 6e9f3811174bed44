package com.pelletra.baselib.extension

import android.annotation.SuppressLint
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.pelletra.baselib.R

/** A click on this view runs [block] at most once per [interval] ms (taps in between are dropped). */
fun View.setOnClickListenerWithThrottle(interval: Long = 500L, block: (View) -> Unit) {
    // The tap is checked before block runs, so a dropped tap never reaches it.
    setOnClickListener { if (it.passesThrottle(interval)) block(it) }
}

/** Whether this view's last accepted tap is at least [interval] ms ago; if so, now is the last one. */
private fun View.passesThrottle(interval: Long): Boolean {
    // elapsedRealtime never goes back when the wall clock is changed, so a clock change can't
    // block or release taps.
    val now = SystemClock.elapsedRealtime()
    // Kept in the view's own tag, so each view is throttled on its own. With no tag yet, the first
    // tap always passes.
    val last = getTag(R.id.tag_throttle_last_click) as? Long
    if (last != null && now - last < interval) return false
    setTag(R.id.tag_throttle_last_click, now)
    return true
}

/**
 * One time for the whole process, shared by every view. 0 means nothing has been clicked yet.
 */
private var lastSharedClick = 0L

/** Like [setOnClickListenerWithThrottle], with one time shared by every view throttled this way (no two of them fire within [interval]). */
fun View.setOnClickListenerWithThrottle1(interval: Long, block: (View) -> Unit) {
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (lastSharedClick == 0L || now - lastSharedClick >= interval) {
            lastSharedClick = now
            block(it)
        }
    }
}

/**
 * The touch is consumed (the view does not toggle itself); a finished tap on the view runs [block] at most once
 * per [interval] ms.
 */
@SuppressLint("ClickableViewAccessibility")
fun View.setOnTouchListenerWithDebounce(interval: Long = 500L, block: (View) -> Unit) {
    setOnTouchListener { v, event ->
        if (event.action == MotionEvent.ACTION_UP && event.x in 0f..v.width.toFloat() && event.y in 0f..v.height.toFloat()
            && v.passesThrottle(interval)) {
            block(v)
        }
        // Every event is consumed, including this view's own click handling.
        true
    }
}
