/*
 * Callback pair a cache loader uses to report its finished batch.
 */
package com.prirara.ad.sdk.d.adcache;

public interface CacheListener {
    void onMgcAdCacheLoaded(int successCount);
    void onMgcAdCacheError(int successCount, int errorCount);
}
