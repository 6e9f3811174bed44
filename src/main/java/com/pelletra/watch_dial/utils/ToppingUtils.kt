package com.pelletra.watch_dial.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup

/** Shows a view above an activity's content, and takes it away again. */
object ToppingUtils {
    fun attachToActivityTop(context: Context, view: View) {
        // Does nothing unless the context is an Activity.
        val content = (context as? Activity)?.findViewById<ViewGroup>(android.R.id.content) ?: return
        // Already shown there; adding it again would throw, because a view can have only one
        // parent.
        if (view.parent === content) return
        detachedFromParent(view)
        content.addView(view)
    }

    fun detachedFromParent(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
