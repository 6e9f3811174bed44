/* Stand-in for the TopOn (AnyThink) ad SDK (not served here): only the members this app calls. */
package com.anythink.core.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in helper (no SDK class): what ATSplashAd, ATInterstitial and ATRewardVideoAd share. No ad ever fills:
 * each load answers "no fill" through the ad listener's failure callback, later on the main looper as the SDK does;
 * nothing is ever ready, so show does nothing and the other listeners never fire.
 */
public abstract class NoFillAd {
    public void setAdRevenueListener(ATAdRevenueListener listener) {
    }

    public void setAdSourceStatusListener(ATAdSourceStatusListener listener) {
    }

    /** The app only clears the download and multiple-loaded listeners (passes null). */
    public void setAdDownloadListener(Object listener) {
    }

    public void setAdMultipleLoadedListener(Object listener) {
    }

    public void setNativeAdCustomRender(ATNativeAdCustomRender render) {
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    public void entryAdScenario(String scenarioId) {
    }

    public boolean isAdReady() {
        return false;
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(false);
    }

    public List<ATAdInfo> checkValidAdCaches() {
        return new ArrayList<>();
    }

    /** Called on the main looper with the no-fill error; tells the listener set at that time, if any. */
    protected abstract void onNoFill(AdError error);

    protected void postNoFill() {
        new Handler(Looper.getMainLooper()).post(() -> onNoFill(new AdError("no fill: the ad SDK is not available here")));
    }
}
