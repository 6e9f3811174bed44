package com.pelletra.common.utils

import android.content.res.Resources

/** Unit conversions with the system display metrics (no Context needed). */
object Extension {
    /**
     * A getter rather than a stored value, so each call reads the current system metrics.
     */
    private val metrics get() = Resources.getSystem().displayMetrics

    fun dp2px(dp: Float): Float = dp * metrics.density

    fun dp2px(dp: Int): Float = dp2px(dp.toFloat())

    @Suppress("DEPRECATION")
    fun px2sp(px: Float): Float = px / metrics.scaledDensity
}
