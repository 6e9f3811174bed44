/*
 * Prefetches count splash ads and reports once all of them have settled. load() starts each
 * MagicSplashAd with caching disabled and this loader as its listener, keeping it in ads. Load and
 * error callbacks bump their counter, remove and destroy the ad, and the one that empties ads
 * reports to listener.
 */
package com.prirara.ad.sdk.d.adcache;

import com.prirara.ad.sdk.mgc.ad.splash.MagicSplashAd;
import com.prirara.ad.sdk.mgc.ad.splash.MagicSplashAdListener;
import com.prirara.ad.sdk.mgc.manage.MagicAdError;

import java.util.Map;

public class SplashCacheLoader extends CacheLoader implements MagicSplashAdListener {

    @Override
    public void load() {
        for (int index = 0; index < count; index++) {
            MagicSplashAd adSplash = new MagicSplashAd(context, adUnitId, adWidth, adHeight, extras);
            adSplash.setDisableCache(true);
            adSplash.loadAd(this);
            ads.add(adSplash);
        }
    }

    @Override
    public void onMgcSplashAdError(MagicSplashAd adSplash, MagicAdError error) {
        errorCount++;
        ads.remove(adSplash);
        adSplash.destroy();
        // Count 2 with one load, then an error, gives onMgcAdCacheError(1, 1).
        if (ads.size() == 0) {
            if (listener != null) {
                listener.onMgcAdCacheError(loadedCount, errorCount);
            }
        }
    }

    @Override
    public void onMgcSplashAdLoaded(MagicSplashAd adSplash) {
        loadedCount++;
        ads.remove(adSplash);
        adSplash.destroy();
        // Count 2 with both loaded gives onMgcAdCacheLoaded(2) once the second one arrives.
        if (ads.size() == 0) {
            if (listener != null) {
                listener.onMgcAdCacheLoaded(loadedCount);
            }
        }
    }

    @Override
    public void onMgcSplashAdShow(MagicSplashAd adSplash) {
    }

    @Override
    public void onMgcSplashAdHidden(MagicSplashAd adSplash) {
    }

    /**
     * A timeout is not counted; only the error and load callbacks shrink ads.
     */
    @Override
    public void onMgcSplashAdTimeout(MagicSplashAd adSplash) {
    }

    @Override
    public void onMgcSplashAdData(MagicSplashAd adSplash, Map<String, Object> data) {
    }

    @Override
    public void onMgcSplashAdDidExposure(MagicSplashAd adSplash) {
    }

    @Override
    public void onMgcSplashAdClick(MagicSplashAd adSplash) {
    }

    @Override
    public void onMgcSplashAdSkip(MagicSplashAd adSplash) {
    }

    @Override
    public void onMgcSplashAdDidFinish(MagicSplashAd adSplash) {
    }
}
