/*
 * Resolves each requested url to a local path and reports it through
 * PreloadManager.notifyDownloaded. When the manager is enabled, it only looks for a bundled asset
 * named by localName and never uses the network. Otherwise it reuses a database-cached file, or it
 * starts a download whose callback, LuaRequestListener, reports the result later. It runs on the
 * manager's single-thread executor, which also runs the callback runnables, so pendingUrls is read
 * and written from that one thread.
 */
package com.prirara.ad.sdk.preload;

import android.text.TextUtils;

import com.prirara.ad.sdk.core.asset.AssetChecker;
import com.prirara.ad.sdk.core.http.HttpClient;
import com.prirara.ad.sdk.net.NetManager;
import com.prirara.ad.sdk.net.RequestInfo;
import com.prirara.ad.sdk.util.CacheFileUtils;

import java.util.List;
import java.util.Map;

class LuaPreloadTask implements Runnable {

    final PreloadManager manager;
    /**
     * Each element is a map with "url" and "type" entries and an optional "localName" string.
     */
    final List urls;
    LuaPreloadTask(PreloadManager manager, List urls) {
        this.manager = manager;
        this.urls = urls;
    }

    @Override
    public void run() {
        for (int i = 0; i < urls.size(); i++) {
            final Map param = (Map) urls.get(i);
            if (manager.enabled) {
                // Example: localName "intro" with the asset lua/intro.lua present reports that
                // asset path; a missing or empty localName reports an empty path.
                if (!TextUtils.isEmpty((String) param.get("localName"))
                        && AssetChecker.exists(manager.context, "lua/" + (String) param.get("localName") + ".lua")) {
                    manager.notifyDownloaded((String) param.get("url"), "lua/" + (String) param.get("localName") + ".lua");
                } else {
                    manager.notifyDownloaded((String) param.get("url"), "");
                }
            } else {
                String cachedPath = manager.getCachedPath((String) param.get("url"), "");
                if (TextUtils.isEmpty(cachedPath)) {
                    // Skips urls that already have a download in flight, so a url listed twice
                    // gets one request and one report when that request completes.
                    boolean notPending = true;
                    for (int i2 = 0; i2 < manager.pendingUrls.size(); i2++) {
                        if (manager.pendingUrls.get(i2).equals(param.get("url"))) {
                            notPending = false;
                            break;
                        }
                    }
                    if (notPending) {
                        manager.pendingUrls.add((String) param.get("url"));

                        RequestInfo info = new RequestInfo();
                        info.setUrl((String) param.get("url"));
                        info.setMethod(HttpClient.HttpMethod.DOWNLOAD);
                        info.setBody(CacheFileUtils.getCachePath((String) param.get("url"), (String) param.get("type")));
                        info.setCallback(new LuaRequestListener(this, param));
                        NetManager.getInstance().sendAsync(info);
                    }
                } else {
                    manager.notifyDownloaded((String) param.get("url"), cachedPath);
                }
            }
        }
    }
}
