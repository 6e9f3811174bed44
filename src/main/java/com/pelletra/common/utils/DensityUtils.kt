/*
 * Makes dp map a fixed design width onto the screen. adjustDensity overwrites the density fields
 * of the application's and an activity's display metrics, so any later dp or sp conversion through
 * those resources uses the adjusted values, including dp2px and sp2px here. The first call records
 * the system density and scaled density. Later calls reuse those recorded values because the live
 * metrics have already been overwritten by then.
 */
package com.pelletra.common.utils

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.util.TypedValue

object DensityUtils {
    /** Design width in dp that [adjustDensity] maps onto the screen width. */
    private const val DESIGN_WIDTH_DP = 360f
    /**
     * Zero until the first adjustDensity call, so it doubles as the flag that the system values
     * have been captured.
     */
    private var appDensity = 0f
    private var appScaledDensity = 0f

    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun px2dp(context: Context, px: Int): Int = (px / context.resources.displayMetrics.density + 0.5f).toInt()

    fun sp2px(context: Context, sp: Float): Int =
        (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics) + 0.5f).toInt()

    fun deviceWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun deviceHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /**
     * Scales dp so that the screen is [DESIGN_WIDTH_DP] wide, for the application and [activity];
     * sp follows the user's font scale.
     */
    @Suppress("DEPRECATION")
    fun adjustDensity(activity: Activity, application: Application) {
        val appMetrics = application.resources.displayMetrics
        if (appDensity == 0f) {
            appDensity = appMetrics.density
            appScaledDensity = appMetrics.scaledDensity
            application.registerComponentCallbacks(object : ComponentCallbacks {
                override fun onConfigurationChanged(newConfig: Configuration) {
                    if (newConfig.fontScale > 0) appScaledDensity = application.resources.displayMetrics.scaledDensity
                }

                override fun onLowMemory() {}
            })
        }
        // Example: a screen 1080 px wide gives density 3.0 and densityDpi 160 × 3 = 480. If the
        // stored scaled density is 1.1 times the stored density, scaledDensity becomes 3.3.
        val density = appMetrics.widthPixels / DESIGN_WIDTH_DP
        val scaledDensity = density * (appScaledDensity / appDensity)
        for (m in listOf<DisplayMetrics>(appMetrics, activity.resources.displayMetrics)) {
            m.density = density
            m.scaledDensity = scaledDensity
            m.densityDpi = (DisplayMetrics.DENSITY_DEFAULT * density).toInt()
        }
    }
}
