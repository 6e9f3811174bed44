/* Stand-in for the TopOn (AnyThink) ad SDK (not served here): only the members this app calls. */
package com.anythink.rewardvideo.api;

import android.content.Context;

import com.anythink.core.api.AdError;
import com.anythink.core.api.NoFillAd;

/** A rewarded video ad that never fills: load() answers onRewardedVideoAdFailed on the main looper. */
public class ATRewardVideoAd extends NoFillAd {
    private ATRewardVideoExListener listener;

    public ATRewardVideoAd(Context context, String placementId) {
    }

    public void setAdListener(ATRewardVideoExListener listener) {
        this.listener = listener;
    }

    public void load() {
        postNoFill();
    }

    @Override
    protected void onNoFill(AdError error) {
        if (listener != null) listener.onRewardedVideoAdFailed(error);
    }
}
