/*
 * Reports a finished size-aware preload download: the network result string is used as the file
 * path, and a null or empty result becomes an empty path.
 */
package com.prirara.ad.sdk.preload;

import android.text.TextUtils;

class PreloadSuccessRunnable implements Runnable {
    final PreloadRequestListener listener;
    final String path;

    PreloadSuccessRunnable(PreloadRequestListener listener, String path) {
        this.listener = listener;
        this.path = path;
    }

    @Override
    public void run() {
        if (!TextUtils.isEmpty(path)) {
            listener.task.manager.notifyDownloadedWithSize((String) listener.params.get("url"), path);
        } else {
            listener.task.manager.notifyDownloadedWithSize((String) listener.params.get("url"), "");
        }
    }
}
