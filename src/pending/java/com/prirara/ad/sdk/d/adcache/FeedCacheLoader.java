/*
 * Prefetches count feed ads and reports once all of them have settled. load() starts each
 * MagicFeedAd with caching disabled and this object as its listener, adding it to ads. The load
 * and error callbacks count the outcome, drop and destroy the ad, and whichever one leaves ads
 * empty tells listener.
 */
package com.prirara.ad.sdk.d.adcache;

import com.prirara.ad.sdk.mgc.ad.feed.MagicFeedAd;
import com.prirara.ad.sdk.mgc.ad.feed.MagicFeedAdListener;
import com.prirara.ad.sdk.mgc.manage.MagicAdError;

import java.util.Map;

public class FeedCacheLoader extends CacheLoader implements MagicFeedAdListener {

    @Override
    public void load() {
        // With count 0 no ad is created, so neither listener callback ever fires.
        for (int index = 0; index < count; index++) {
            MagicFeedAd adFeed = new MagicFeedAd(context, adUnitId, adWidth, adHeight, extras);
            adFeed.setDisableCache(true);
            adFeed.loadAd(this);
            ads.add(adFeed);
        }
    }

    @Override
    public void onMgcFeedAdError(MagicFeedAd adFeed, MagicAdError error) {
        errorCount++;
        ads.remove(adFeed);
        adFeed.destroy();
        // If the last ad fails after one success, count 2 ends with onMgcAdCacheError(1, 1).
        if (ads.size() == 0) {
            if (listener != null) {
                listener.onMgcAdCacheError(loadedCount, errorCount);
            }
        }
    }

    @Override
    public void onMgcFeedAdLoaded(MagicFeedAd adFeed) {
        loadedCount++;
        ads.remove(adFeed);
        adFeed.destroy();
        // If every ad loads, count 2 ends with onMgcAdCacheLoaded(2) after the second.
        if (ads.size() == 0) {
            if (listener != null) {
                listener.onMgcAdCacheLoaded(loadedCount);
            }
        }
    }

    @Override
    public void onMgcFeedAdShow(MagicFeedAd adFeed) {
    }

    @Override
    public void onMgcFeedAdHidden(MagicFeedAd adFeed) {
    }

    @Override
    public void onMgcFeedAdData(MagicFeedAd adFeed, Map<String, Object> data) {
    }

    @Override
    public void onMgcFeedAdDidExposure(MagicFeedAd adFeed) {
    }

    @Override
    public void onMgcFeedAdClose(MagicFeedAd adFeed) {
    }

    @Override
    public void onMgcFeedAdClick(MagicFeedAd adFeed) {
    }
}
