/*
 * Cycles a list of child views inside a ViewAnimator, switching to the next one every delayTime
 * milliseconds with the marquee in and out animations. setViewList adds the views in a posted
 * callback and starts the loop only when there are at least two. startTimer and stopTimer resume
 * and halt the loop. The loop runs on one Handler held in the companion object, so every
 * MarqueeLayout shares it, and stopTimer or a new list on any instance cancels the pending
 * switches of all of them.
 */
package com.pelletra.home.widget

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ViewAnimator
import com.pelletra.baselib.R

class MarqueeLayout : ViewAnimator {
    private var views: List<out View>? = null
    private var started = false
    /**
     * Tracks the shown child and wraps to 0 after the last view; with 3 views it goes 1, 2, 0.
     */
    var curIndex = 0
        private set
    private var delayTime: Long = DEFAULT_TIMER

    constructor(context: Context?) : super(context!!) {
        init()
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?
    ) : super(context!!, attrs) {
        init()
    }

    private fun init() {
        setInAnimation(AnimationUtils.loadAnimation(context, R.anim.marquee_in))
        setOutAnimation(
            AnimationUtils.loadAnimation(
                context, R.anim.marquee_out
            )
        )
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    private fun startMarquee() {
        if (views != null) {
            if (views!!.size > 1) {
                // The runnable reposts itself after every switch, so the loop continues until the
                // shared handler's callbacks are removed.
                MarqueeLayout.handler.postDelayed(object : Runnable {
                    override fun run() {
                        curIndex++
                        if (curIndex >= views!!.size) {
                            curIndex = 0
                        }
                        showNext()
                        MarqueeLayout.handler.postDelayed(this, delayTime)
                    }
                }, delayTime)
                started = true
            } else if (views!!.isNotEmpty()) {
                curIndex = 0
            } else {
                curIndex = 0
            }
        } else {
            curIndex = 0
        }
    }

    val curView: View?
        get() = if (views != null && curIndex >= 0 && curIndex < views!!.size) {
            views!![curIndex]
        } else null

    fun setViewList(views: List<out View>?) {
        setViewList(views, DEFAULT_TIMER)
    }

    fun clearView() {
        removeAllViews()
    }

    /**
     * 添加要播放的视图及切换频率
     */
    private fun setViewList(views: List<out View>?, delayTime: Long) {
        // Null or empty lists are ignored, leaving the current children and timer as they are;
        // delays under 100 ms keep the previous delayTime.
        if (views == null || views.isEmpty()) return
        if (delayTime >= 100) {
            this.delayTime = delayTime
        }
        this.views = views
        MarqueeLayout.handler.removeCallbacksAndMessages(null)
        started = false
        // Existing children are not removed here, so a second list is appended to the views
        // already added unless clearView runs first.
        post {
            for (view in views) {
                addView(view)
            }
            startMarquee()
        }
    }

    fun startTimer() {
        // Only restarts a stopped loop that has two or more views.
        if (!started && views != null && views!!.size > 1) {
            stopTimer()
            startMarquee()
        }
    }

    fun stopTimer() {
        MarqueeLayout.handler.removeCallbacksAndMessages(null)
        started = false
    }

    companion object {
        private const val DEFAULT_TIMER: Long = 15000
        private val handler = Handler()
    }
}
