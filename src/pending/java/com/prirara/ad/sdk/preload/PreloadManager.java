/*
 * Process-wide coordinator that downloads ad resources ahead of use and tells registered listeners
 * where each one ended up. Preload requests become tasks on a single worker thread. That thread
 * first runs a one-day cache cleanup and later runs the runnables posted by network callbacks, so
 * the pending and queued url lists change only there. Each outcome passes through notifyDownloaded
 * or notifyDownloadedWithSize. These save a successful url-to-path mapping once, then post the
 * result to every listener on the main thread.
 */
package com.prirara.ad.sdk.preload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.prirara.ad.sdk.db.AdDatabase;
import com.prirara.ad.sdk.core.model.AdData;
import com.prirara.ad.sdk.core.model.AdDownload;
import com.prirara.ad.sdk.util.AdUtils;
import com.prirara.ad.sdk.util.CacheFileUtils;
import com.prirara.ad.sdk.util.FileUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PreloadManager {
    /**
     * Needed by LuaPreloadTask for the bundled-asset lookup when enabled is true.
     */
    Context context;

    /**
     * When true, preloadWithLocalFallback uses bundled assets instead of downloading;
     * preloadResources ignores this flag.
     */
    boolean enabled = false;
    /**
     * One worker thread runs jobs in submission order, so the cleanup queued by the constructor
     * runs before any preload submitted afterwards.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final int STATE_READY = 1;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private static PreloadManager instance;
    /**
     * Iterated on the main thread when results are delivered.
     */
    private List<DownloadListener2> listeners = new ArrayList<>();
    /**
     * Urls whose path this manager has already saved to the database, so each url is saved at most
     * once per instance.
     */
    private List<String> queuedUrls = new ArrayList<>();

    private PreloadManager() {
        cleanExpiredCache();
    }

    private void cleanExpiredCache() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //一天有效
                long expiredTimeMillis = 1000 * 60 * 60 * 24;
                //清除缓存辅表
                long deleteTime = new Date().getTime() - expiredTimeMillis;
                AdDatabase.getInstance().deleteLogsBefore(deleteTime);
                //清除广告
                List<AdData> adDatas = AdDatabase.getInstance().getAdDataBefore(deleteTime);
                if (adDatas != null) {
                    if (adDatas.size() > 0) {
                        // Files are deleted while the rows that list their paths still exist; the
                        // rows are removed afterwards.
                        for (int i = 0; i < adDatas.size(); i++) {
                            CacheFileUtils.deleteFile(adDatas.get(i).getPath());
                        }
                        AdDatabase.getInstance().deleteAdDataBefore(deleteTime);
                    }
                }
                //清除下载辅表
                List<AdDownload> adDownloads = AdDatabase.getInstance().getDownloadsBefore(deleteTime);
                if (adDownloads != null) {
                    if (adDownloads.size() > 0) {
                        for (int i = 0; i < adDownloads.size(); i++) {
                            CacheFileUtils.deleteFile(adDownloads.get(i).getPath());
                        }
                        AdDatabase.getInstance().deleteDownloadsBefore(deleteTime);
                    }
                }
                //清除url缓存
                AdDatabase.getInstance().deleteExpiredCaches(deleteTime);
            }
        });
    }

    /**
     * Lazily creates the singleton under the class lock; the first call also schedules the
     * expired-cache cleanup.
     */
    public static synchronized PreloadManager getInstance() {
        if (instance == null) {
            instance = new PreloadManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Urls with a download in flight. Tasks add a url before sending, and the notify methods
     * remove the first matching entry.
     */
    List<String> pendingUrls = new ArrayList<>();

    /**
     * Each map needs "url" and "type"; results arrive through onDownloadedWithSize along with the
     * media size.
     */
    public void preloadResources(List<Map<String,String>> urls) {
        executor.execute(new PreloadTask(this, urls));
    }

    /**
     * Each map needs "url" and "type", plus an optional "localName"; results arrive through
     * onDownloaded.
     */
    public void preloadWithLocalFallback(List<Map<String,String>> urls) {
        executor.execute(new LuaPreloadTask(this, urls));
    }

    /**
     * Returns the stored path only when a database row exists, its path is non-empty and
     * FileUtils.exists2 accepts it. Otherwise it returns an empty string, which callers treat as
     * not cached.
     */
    public String getCachedPath(String url, String scheme) {
        AdData adData = AdDatabase.getInstance().queryAdData(url);
        if (adData != null) {
            if (!TextUtils.isEmpty(adData.getPath())) {
                if (FileUtils.exists2(adData.getPath())) {
                    return adData.getPath();
                }
            }
        }
        return "";
    }

    public void addListener(DownloadListener2 listener) {
        // Duplicates are detected by reference, so adding the same listener twice leaves one
        // entry.
        boolean isExist = false;
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) == listener) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener2 listener) {
        listeners.remove(listener);
    }

    final void notifyDownloaded(String url, String result) {
        // Clears only the first pending entry for this url, which lets a later preload of the url
        // start a new download.
        for (int i = 0; i < pendingUrls.size(); i++) {
            if (pendingUrls.get(i).equals(url)) {
                pendingUrls.remove(i);
                break;
            }
        }
        // Null and empty inputs become "", so listeners never receive null.
        final Map info = new HashMap<>();
        if (TextUtils.isEmpty(url)) {
            info.put("url", "");
        } else {
            info.put("url", url);
        }
        if (TextUtils.isEmpty(result)) {
            info.put("path", "");
        } else {
            info.put("path", result);
        }
        // Only a non-empty url with a non-empty path is recorded; failures are still reported to
        // listeners below.
        if (!TextUtils.isEmpty((String) info.get("url"))
                && !TextUtils.isEmpty((String) info.get("path"))) {
            if (!isQueued((String) info.get("url"))) {
                AdData adData = new AdData();
                adData.setUrl((String) info.get("url"));
                adData.setPath((String) info.get("path"));
                AdDatabase.getInstance().saveAdData(adData);

                queuedUrls.add((String) info.get("url"));
            }
        }
        // Listeners run on the main looper; info is not changed after this point.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onDownloaded((String) info.get("url"), (String) info.get("path"));
                }
            }
        });
    }

    final void notifyDownloadedWithSize(String url, String result) {
        for (int i = 0; i < pendingUrls.size(); i++) {
            if (pendingUrls.get(i).equals(url)) {
                pendingUrls.remove(i);
                break;
            }
        }
        final Map info = new HashMap<>();
        if (TextUtils.isEmpty(url)) {
            info.put("url", "");
        } else {
            info.put("url", url);
        }
        if (TextUtils.isEmpty(result)) {
            info.put("path", "");
        } else {
            info.put("path", result);
        }
        if (!TextUtils.isEmpty((String) info.get("url"))
                && !TextUtils.isEmpty((String) info.get("path"))) {
            if (!isQueued((String) info.get("url"))) {
                AdData adData = new AdData();
                adData.setUrl((String) info.get("url"));
                adData.setPath((String) info.get("path"));
                AdDatabase.getInstance().saveAdData(adData);

                queuedUrls.add((String) info.get("url"));
            }
        }
        // Measured on the executor thread before posting, which keeps this work off the main
        // thread; it runs for empty paths too.
        final float[] sizes = AdUtils.getMediaSize((String) info.get("path"));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    // The length is passed only when the array holds at least three values;
                    // otherwise 0 is passed.
                    if (sizes.length >= 3) {
                        listeners.get(i).onDownloadedWithSize((String) info.get("url"), (String) info.get("path"), sizes[0], sizes[1], sizes[2]);
                    } else {
                        listeners.get(i).onDownloadedWithSize((String) info.get("url"), (String) info.get("path"), sizes[0], sizes[1], 0);
                    }
                }
            }
        });
    }

    private boolean isQueued(String url) {
        for (int i = 0; i < queuedUrls.size(); i++) {
            if (queuedUrls.get(i).equals(url)) {
                return true;
            }
        }
        return false;
    }

    public ExecutorService getExecutor() {
        return executor;
    }


}
