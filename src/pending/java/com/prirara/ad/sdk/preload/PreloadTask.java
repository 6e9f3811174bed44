/*
 * Walks a batch of resource requests on the manager's executor so that each url ends up reported
 * through notifyDownloadedWithSize. A url with a valid cached file is reported at once. Otherwise
 * a download is started, unless one for that url is already in flight, and PreloadRequestListener
 * reports the result later.
 */
package com.prirara.ad.sdk.preload;

import android.text.TextUtils;

import com.prirara.ad.sdk.core.http.HttpClient;
import com.prirara.ad.sdk.net.NetManager;
import com.prirara.ad.sdk.net.RequestInfo;
import com.prirara.ad.sdk.util.CacheFileUtils;

import java.util.List;
import java.util.Map;

class PreloadTask implements Runnable {

    final PreloadManager manager;
    final List urls;
    PreloadTask(PreloadManager manager, List urls) {
        this.manager = manager;
        this.urls = urls;
    }

    @Override
    public void run() {
        for (int i = 0; i < urls.size(); i++) {
            final Map param = (Map) urls.get(i);
                String cachedPath = manager.getCachedPath((String) param.get("url"), "");
                if (TextUtils.isEmpty(cachedPath)) {
                    // Example: a batch that lists the same uncached url twice sends one request;
                    // the second entry reports nothing, and listeners get one notice when that
                    // download completes.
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
                        // The body is the cache path that CacheFileUtils computes from the url and
                        // type.
                        info.setBody(CacheFileUtils.getCachePath((String) param.get("url"), (String) param.get("type")));
                        info.setCallback(new PreloadRequestListener(this, param));
                        NetManager.getInstance().sendAsync(info);
                    }
                } else {
                    manager.notifyDownloadedWithSize((String) param.get("url"), cachedPath);
                }
        }


    }
}
