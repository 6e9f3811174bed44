/*
 * Prefetches count rewarded ads and reports once every one has settled. load() starts each
 * MagicRewardAd with caching disabled and this loader as its listener, keeping it in ads. Load and
 * error callbacks bump their counter, remove and destroy the ad, and the callback that empties ads
 * reports to listener. Display, reward and video events are ignored.
 */
package com.prirara.ad.sdk.d.adcache;

import com.prirara.ad.sdk.mgc.ad.reward.MagicRewardAd;
import com.prirara.ad.sdk.mgc.ad.reward.MagicRewardAdListener;
import com.prirara.ad.sdk.mgc.manage.MagicAdError;

import java.util.Map;

public class RewardCacheLoader extends CacheLoader implements MagicRewardAdListener {

    @Override
    public void load() {
        for (int index = 0; index < count; index++) {
            MagicRewardAd adReward = new MagicRewardAd(context, adUnitId, adWidth, adHeight, extras);
            adReward.setDisableCache(true);
            adReward.loadAd(this);
            ads.add(adReward);
        }
    }

    @Override
    public void onMgcRewardAdError(MagicRewardAd adReward, MagicAdError error) {
        errorCount++;
        ads.remove(adReward);
        adReward.destroy();
        // The kind of the final result decides the callback: count 2 with one load then one error
        // gives onMgcAdCacheError(1, 1).
        if (ads.size() == 0) {
            if (listener != null) {
                listener.onMgcAdCacheError(loadedCount, errorCount);
            }
        }
    }

    @Override
    public void onMgcRewardAdLoaded(MagicRewardAd adReward) {
        loadedCount++;
        ads.remove(adReward);
        adReward.destroy();
        // Reached only when the last ad loads: count 3 with all loaded gives
        // onMgcAdCacheLoaded(3).
        if (ads.size() == 0) {
            if (listener != null) {
                listener.onMgcAdCacheLoaded(loadedCount);
            }
        }
    }

    @Override
    public void onMgcRewardAdShow(MagicRewardAd adReward) {
    }

    @Override
    public void onMgcRewardAdHidden(MagicRewardAd adReward) {
    }

    @Override
    public void onMgcRewardAdData(MagicRewardAd adReward, Map<String, Object> data) {
    }

    @Override
    public void onMgcRewardAdDidExposure(MagicRewardAd adReward) {
    }

    @Override
    public void onMgcRewardAdClose(MagicRewardAd adReward) {
    }

    @Override
    public void onMgcRewardAdClick(MagicRewardAd adReward) {
    }

    /**
     * Video events neither count nor remove the ad from ads.
     */
    @Override
    public void onMgcRewardAdVideoStart(MagicRewardAd adReward) {
    }

    @Override
    public void onMgcRewardAdVideoEnd(MagicRewardAd adReward) {
    }

    @Override
    public void onMgcRewardAdVideoError(MagicRewardAd adReward, String code, String message) {
    }

    @Override
    public void onMgcRewardAdDidFinish(MagicRewardAd adReward) {
    }
}
