/*
 * Reports a failed fallback-preload download to the manager, with the request url and an empty
 * path.
 */
package com.prirara.ad.sdk.preload;

class LuaErrorRunnable implements Runnable {
    final LuaRequestListener listener;

    LuaErrorRunnable(LuaRequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.task.manager.notifyDownloaded((String) listener.params.get("url"), "");
    }
}
