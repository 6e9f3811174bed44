/*
 * Prefetches count interstitial ads and reports once they have all settled. load() starts each
 * MagicInterstitialAd with caching disabled and this object as its listener, adding it to ads. The
 * load and error callbacks count the outcome, drop and destroy the ad, and the one that leaves ads
 * empty tells listener. Show, click and video callbacks do nothing here.
 */
package com.prirara.ad.sdk.d.adcache;

import com.prirara.ad.sdk.mgc.ad.interstitial.MagicInterstitialAd;
import com.prirara.ad.sdk.mgc.ad.interstitial.MagicInterstitialListener;
import com.prirara.ad.sdk.mgc.manage.MagicAdError;

import java.util.Map;

public class InterstitialCacheLoader extends CacheLoader implements MagicInterstitialListener {

    @Override
    public void load() {
        for (int index = 0; index < count; index++) {
            MagicInterstitialAd adInterstitial = new MagicInterstitialAd(context, adUnitId, adWidth, adHeight, extras);
            adInterstitial.setDisableCache(true);
            adInterstitial.loadAd(this);
            ads.add(adInterstitial);
        }
    }

    @Override
    public void onMgcInterstitialAdError(MagicInterstitialAd adInterstitial, MagicAdError error) {
        // The failed ad object is destroyed at once rather than kept or retried.
        errorCount++;
        ads.remove(adInterstitial);
        adInterstitial.destroy();
        // Fires for the last outstanding ad only: count 1 with an error gives onMgcAdCacheError(0,
        // 1).
        if (ads.size() == 0) {
            if (listener != null) {
                listener.onMgcAdCacheError(loadedCount, errorCount);
            }
        }
    }

    @Override
    public void onMgcInterstitialAdLoaded(MagicInterstitialAd adInterstitial) {
        // A loaded ad is destroyed too; the batch only counts successes and holds no ad for
        // showing.
        loadedCount++;
        ads.remove(adInterstitial);
        adInterstitial.destroy();
        // With count 4 and every ad loaded, this ends with onMgcAdCacheLoaded(4) after the fourth.
        if (ads.size() == 0) {
            if (listener != null) {
                listener.onMgcAdCacheLoaded(loadedCount);
            }
        }
    }

    @Override
    public void onMgcInterstitialAdShow(MagicInterstitialAd adInterstitial) {
    }

    @Override
    public void onMgcInterstitialAdHidden(MagicInterstitialAd adInterstitial) {
    }

    @Override
    public void onMgcInterstitialAdData(MagicInterstitialAd adInterstitial, Map<String, Object> data) {
    }

    @Override
    public void onMgcInterstitialAdDidExposure(MagicInterstitialAd adInterstitial) {
    }

    @Override
    public void onMgcInterstitialAdClose(MagicInterstitialAd adInterstitial) {
    }

    @Override
    public void onMgcInterstitialAdClick(MagicInterstitialAd adInterstitial) {
    }

    /**
     * Video lifecycle events have no effect on the batch counts or the ads list.
     */
    @Override
    public void onMgcInterstitialAdVideoStart(MagicInterstitialAd adInterstitial) {
    }

    @Override
    public void onMgcInterstitialAdVideoEnd(MagicInterstitialAd adInterstitial) {
    }

    @Override
    public void onMgcInterstitialAdVideoError(MagicInterstitialAd adInterstitial, String code, String message) {
    }

    @Override
    public void onMgcInterstitialAdDidFinish(MagicInterstitialAd adInterstitial) {
    }
}
