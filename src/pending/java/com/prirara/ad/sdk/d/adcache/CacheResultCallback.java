package com.prirara.ad.sdk.d.adcache;

import com.prirara.ad.sdk.core.model.AdData;

/**
 * Receives a cache lookup's parsed ad, raw text and timestamp.
 */
public interface CacheResultCallback {
    void onResult(AdData vastAd, String orgResponse, long timestamp);
}
