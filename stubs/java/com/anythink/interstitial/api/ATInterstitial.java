/* Stand-in for the TopOn (AnyThink) ad SDK (not served here): only the members this app calls. */
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATShowConfig;
import com.anythink.core.api.AdError;
import com.anythink.core.api.NoFillAd;

/** An interstitial ad that never fills: load() answers onInterstitialAdLoadFail on the main looper. */
public class ATInterstitial extends NoFillAd {
    private ATInterstitialExListener listener;

    public ATInterstitial(Context context, String placementId) {
    }

    public void setAdListener(ATInterstitialExListener listener) {
        this.listener = listener;
    }

    public void load() {
        postNoFill();
    }

    /** Nothing is ever ready, so nothing is shown. */
    public void show(Activity activity, ATShowConfig showConfig) {
    }

    @Override
    protected void onNoFill(AdError error) {
        if (listener != null) listener.onInterstitialAdLoadFail(error);
    }
}
