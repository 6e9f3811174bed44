/*
 * Reports a finished fallback-preload download: the network result string is taken as the file
 * path, and a null or empty result is reported as an empty path.
 */
package com.prirara.ad.sdk.preload;

import android.text.TextUtils;

class LuaSuccessRunnable implements Runnable {
    final LuaRequestListener listener;
    final String path;

    LuaSuccessRunnable(LuaRequestListener listener, String path) {
        this.listener = listener;
        this.path = path;
    }

    @Override
    public void run() {
        if (!TextUtils.isEmpty(path)) {
            listener.task.manager.notifyDownloaded((String) listener.params.get("url"), path);
        } else {
            listener.task.manager.notifyDownloaded((String) listener.params.get("url"), "");
        }
    }
}
