package com.pelletra.common.ext

import android.animation.ObjectAnimator
import android.view.View
import androidx.core.animation.doOnEnd

/** Shakes the view sideways (to point at what the user missed), then runs [onEnd]. */
fun View.shake(onEnd: () -> Unit) {
    // 10 dp in pixels, so on a density-2 screen the view swings 20 px each way.
    val dx = 10 * resources.displayMetrics.density
    ObjectAnimator.ofFloat(this, View.TRANSLATION_X, 0f, -dx, dx, -dx, dx, -dx / 2, dx / 2, 0f).apply {
        duration = 400
        doOnEnd { onEnd() }
        start()
    }
}
