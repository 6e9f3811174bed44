/*
 * Process-wide singleton that stores ad responses in AdDatabase with an expiry, reads them back,
 * and drives per-format loaders that prefetch ads. Inserts, deletes and reads run on the
 * PreloadManager executor, and fetchCache posts its result back to the main thread through
 * mainHandler. cacheAd keys each running loader by ad unit in loadingAds, so a unit runs one batch
 * at a time, and the wrapping listener drops the key when the batch reports. addCache returns the
 * creation time it stores, the same kind of value deleteCache passes to deleteCachesAt.
 */
package com.prirara.ad.sdk.d.adcache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.prirara.ad.sdk.db.AdDatabase;
import com.prirara.ad.sdk.core.entity.AdCache;
import com.prirara.ad.sdk.core.log.BidLogger;
import com.prirara.ad.sdk.core.model.AdData;
import com.prirara.ad.sdk.preload.PreloadManager;
import com.prirara.ad.sdk.type.AdType;
import com.prirara.ad.sdk.util.StringCodec;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AdCacheManager {
    private String TAG = "e";

    private static AdCacheManager instance;
    private Handler mainHandler;
    /**
     * Maps an ad unit id to its running loader; a present entry means a batch for that unit is
     * still in progress.
     */
    private Map<String, Object> loadingAds;

    private AdCacheManager() {
        mainHandler = new Handler(Looper.getMainLooper());
        loadingAds = new HashMap<>();
    }

    /**
     * Lazily creates the single instance; synchronized so two first callers cannot build two
     * managers.
     */
    public synchronized static AdCacheManager getInstance() {
        if (instance == null) {
            instance = new AdCacheManager();
        }
        return instance;
    }

    /**
     * Returns at once with the creation time in milliseconds; the row is encoded and inserted
     * later on the executor, so a fetch made right after may not see it yet.
     */
    public long addCache(final String adUnitId, final String content, final int minutes) {
        BidLogger.log(TAG, "onAdCache");

        final long now = new Date().getTime();
        PreloadManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The minute offset is multiplied in int before being added to the long now, e.g.
                // minutes 30 gives now plus 1,800,000 ms.
                long expireTime = now + minutes * 60 * 1000;
                // Content is stored encoded; fetchCache runs StringCodec.decode on it before
                // parsing.
                String caches = StringCodec.encode(content);
                AdCache adCache = new AdCache();
                adCache.setAdUnitId(adUnitId);
                adCache.setCreateTime(now);
                adCache.setExpireTime(expireTime);
                adCache.setContent(caches);
                // A failed insert is only logged; the caller already holds its timestamp and gets
                // no signal.
                if (AdDatabase.getInstance().insertCache(adCache)) {
                    BidLogger.log(TAG, "insert cache success");
                } else {
                    BidLogger.log(TAG, "insert cache error");
                }
            }
        });

        return now;
    }

    /**
     * Deletes the rows matching the given time on the executor and echoes the time back at once,
     * before the delete has run.
     */
    public long deleteCache(final long time) {
        BidLogger.log(TAG, "delAdCache");
        PreloadManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (AdDatabase.getInstance().deleteCachesAt(time)) {
                    BidLogger.log(TAG, "delete cache success");
                } else {
                    BidLogger.log(TAG, "delete cache error");
                }
            }
        });

        return time;
    }

    /**
     * Looks up a still-valid row for the unit on the executor, decodes and parses it there, then
     * delivers on the main thread; a miss yields onResult(null, null, 0L), and a null callback is
     * simply skipped in both cases.
     */
    public void fetchCache(final String adUnitId, final CacheResultCallback callback) {
        BidLogger.log(TAG, "getADCache");

        PreloadManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Which rows count as valid for the unit is decided inside
                // AdDatabase.getValidCache.
                final AdCache adCache = AdDatabase.getInstance().getValidCache(adUnitId);
                if (adCache != null) {
                    final String content = StringCodec.decode(adCache.getContent());
                    // Parsing happens off the main thread; the callback receives both the parsed
                    // AdData and the decoded raw text, plus the row's creation time.
                    final AdData ad = AdData.parse(content);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(ad, content, adCache.getCreateTime());
                            }
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(null, null, 0L);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Starts a loader for the unit and returns true, or returns false without doing anything while
     * a batch for that unit is still registered in loadingAds.
     */
    public boolean cacheAd(Context context, final String adUnitId, int count, AdType adType, int adWidth, int adHeight,
                        Map<String, String> extras, final CacheListener listener) {

        if (loadingAds.get(adUnitId) != null) {
            return false;
        }

        // Picks the loader subclass that matches the ad type; the five listed types each get their
        // own loader.
        CacheLoader adCacheLoader = null;
        if (adType == AdType.BANNER) {
            adCacheLoader = new BannerCacheLoader();
        } else if (adType == AdType.FEED) {
            adCacheLoader = new FeedCacheLoader();
        } else if (adType == AdType.SPLASH) {
            adCacheLoader = new SplashCacheLoader();
        } else if (adType == AdType.INTERSTITIAL) {
            adCacheLoader = new InterstitialCacheLoader();
        } else if (adType == AdType.REWARD) {
            adCacheLoader = new RewardCacheLoader();
        }

        adCacheLoader.setContext(context);
        adCacheLoader.setAdUnitId(adUnitId);
        adCacheLoader.setCount(count);
        adCacheLoader.setAdWidth(adWidth);
        adCacheLoader.setAdHeight(adHeight);
        adCacheLoader.setExtras(extras);
        // Wraps the caller's listener so the loadingAds entry is always cleared before the caller
        // hears the outcome.
        adCacheLoader.setListener(new CacheListener() {
            @Override
            public void onMgcAdCacheError(int successCount, int errorCount) {
                // Clearing the entry first lets the caller start a new batch for this unit from
                // inside its own callback.
                loadingAds.remove(adUnitId);
                if (listener != null) {
                    listener.onMgcAdCacheError(successCount, errorCount);
                }
            }

            @Override
            public void onMgcAdCacheLoaded(int successCount) {
                loadingAds.remove(adUnitId);
                if (listener != null) {
                    listener.onMgcAdCacheLoaded(successCount);
                }
            }
        });

        // Registered before load() so that an outcome reported during load() removes an existing
        // entry instead of leaving one behind that would block the unit from then on.
        loadingAds.put(adUnitId, adCacheLoader);

        adCacheLoader.load();

        return true;
    }

    /**
     * Counts the rows AdDatabase treats as valid for the unit; this runs on the caller's thread,
     * not the executor.
     */
    public int getCacheCount(String adUnitId) {
        BidLogger.log(TAG, "getADCacheCount");

        return AdDatabase.getInstance().countValidCaches(adUnitId);
    }

    /**
     * Expired once createTime plus the minutes is at or before now: created at 1,000,000 with 1
     * minute gives 1,060,000, so it is expired from that instant on.
     */
    public boolean isExpired(String adUnitId, long createTime, int minutes) {
        long expiredTime = createTime + minutes * 60 * 1000;
        long now = new Date().getTime();

        return expiredTime <= now;
    }
}
