package com.pelletra.baselib.uitls

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATNativeAdInfo
import com.pelletra.baselib.R

/** The view in which a mediation network's self-rendered splash ad is shown (title, description, image, close). */
object MediationNativeAdUtil {
    /**
     * Inflated without a parent, so the root's layout params are ignored; the caller attaches the
     * view.
     */
    fun getViewFromNativeAd(context: Context, nativeAd: ATNativeAdInfo, adInfo: ATAdInfo, isHorizontal: Boolean): View =
        LayoutInflater.from(context).inflate(R.layout.layout_native_self_mix, null)
}
