/*
 * Prefetches a batch of banner ads. load() creates count MagicBannerAd instances with this loader
 * as their listener and tracks them in ads. Each load or error callback counts the outcome,
 * removes and destroys its ad, and the callback that empties the list reports the whole batch to
 * listener. Display and click events are ignored.
 */
package com.prirara.ad.sdk.d.adcache;

import com.prirara.ad.sdk.mgc.ad.banner.MagicBannerAd;
import com.prirara.ad.sdk.mgc.ad.banner.MagicBannerAdListener;
import com.prirara.ad.sdk.mgc.manage.MagicAdError;

import java.util.Map;

public class BannerCacheLoader extends CacheLoader implements MagicBannerAdListener {
    @Override
    public void load() {
        for (int index = 0; index < count; index++) {
            MagicBannerAd adBanner = new MagicBannerAd(context, adUnitId, adWidth, adHeight, extras);
            // Caching is switched off on each banner object before its load starts.
            adBanner.setDisableCache(true);
            adBanner.loadAd(this);
            ads.add(adBanner);
        }
    }

    @Override
    public void onMgcBannerAdError(MagicBannerAd adBanner, MagicAdError error) {
        errorCount++;
        ads.remove(adBanner);
        adBanner.destroy();
        // Only the last result reports, and its kind picks the callback: with count 3, two loads
        // then an error give onMgcAdCacheError(2, 1).
        if (ads.size() == 0) {
            if (listener != null) {
                listener.onMgcAdCacheError(loadedCount, errorCount);
            }
        }
    }

    @Override
    public void onMgcBannerAdLoaded(MagicBannerAd adBanner) {
        // A loaded banner is destroyed right away; the batch keeps counts, not ad objects.
        loadedCount++;
        ads.remove(adBanner);
        adBanner.destroy();
        if (ads.size() == 0) {
            if (listener != null) {
                listener.onMgcAdCacheLoaded(loadedCount);
            }
        }
    }

    /**
     * Display-side events do not touch the counts or the ads list.
     */
    @Override
    public void onMgcBannerAdShow(MagicBannerAd adBanner) {
    }

    @Override
    public void onMgcBannerAdHidden(MagicBannerAd adBanner) {
    }

    @Override
    public void onMgcBannerAdData(MagicBannerAd adBanner, Map<String, Object> data) {
    }

    @Override
    public void onMgcBannerAdDidExposure(MagicBannerAd adBanner) {
    }

    @Override
    public void onMgcBannerAdClose(MagicBannerAd adBanner) {
    }

    @Override
    public void onMgcBannerAdClick(MagicBannerAd adBanner) {
    }
}
