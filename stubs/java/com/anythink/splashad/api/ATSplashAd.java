/* Stand-in for the TopOn (AnyThink) ad SDK (not served here): only the members this app calls. */
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.anythink.core.api.ATShowConfig;
import com.anythink.core.api.AdError;
import com.anythink.core.api.NoFillAd;

/** A splash ad that never fills: loadAd() answers onNoAdError on the main looper. */
public class ATSplashAd extends NoFillAd {
    private ATSplashExListener listener;

    /**
     * fetchAdTimeout is ignored: onAdLoadTimeout never fires here, unlike the SDK.
     */
    public ATSplashAd(Context context, String placementId, ATSplashExListener listener, int fetchAdTimeout) {
        this.listener = listener;
    }

    public void setAdListener(ATSplashExListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        postNoFill();
    }

    /** Nothing is ever ready, so nothing is shown. The app passes null as skipInfo. */
    public void show(Activity activity, ViewGroup container, Object skipInfo, ATShowConfig showConfig) {
    }

    @Override
    protected void onNoFill(AdError error) {
        if (listener != null) listener.onNoAdError(error);
    }
}
