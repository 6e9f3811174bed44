/*
 * Reports a failed size-aware preload download to the manager, with the request url and an empty
 * path.
 */
package com.prirara.ad.sdk.preload;

class PreloadErrorRunnable implements Runnable {
    final PreloadRequestListener listener;

    PreloadErrorRunnable(PreloadRequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.task.manager.notifyDownloadedWithSize((String) listener.params.get("url"), "");
    }
}
