package com.pelletra.watch_dial.utils

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

object ViewUtils {
    /** Puts the view topMarginPx below its parent's top, filling the parent's width and/or height as asked. */
    fun setTopMargin(view: View, topMarginPx: Int, matchWidth: Boolean, matchHeight: Boolean) {
        // Replaces any earlier params with new FrameLayout ones, which drops earlier margins and
        // gravity.
        val params = FrameLayout.LayoutParams(
            if (matchWidth) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT,
            if (matchHeight) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.topMargin = topMarginPx
        view.layoutParams = params
    }
}
