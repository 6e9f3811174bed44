package com.pelletra.baselib.uitls

import android.content.Context
import com.anythink.core.api.ATSDK

/** Starts the ad SDK once, before the first ad is loaded. */
object SDKUtil {
    private var started = false

    fun initSDK(context: Context) {
        // Later calls return at once.
        if (started) return
        started = true
        ATSDK.setNetworkLogDebug(false)
        // The application context is passed, so the SDK keeps no activity.
        ATSDK.init(context.applicationContext, "YOUR_TOPON_APP_ID", "YOUR_TOPON_APP_KEY")
    }
}
