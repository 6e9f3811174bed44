/*
 * A ViewPager whose swiping can be switched off: while it is disabled, the pager neither
 * intercepts nor handles touches, so its child views still receive them.
 */
package com.pelletra.home.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class HomeViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : ViewPager(context, attrs) {
    private var isSwipeEnable = true

    fun setSwipeEnable(isSwipeEnable: Boolean) {
        this.isSwipeEnable = isSwipeEnable
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // The short-circuit skips super entirely when disabled, leaving the pager's drag handling
        // untouched.
        return isSwipeEnable && super.onTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return isSwipeEnable && super.onInterceptTouchEvent(ev)
    }

}
