/*
 * Runs on NetManager's executor and only posts a SendTaskRunnable to the main handler, which moves
 * the request onto the main thread.
 */
package com.prirara.ad.sdk.net;

class SendTask implements Runnable {
    final NetManager netManager;
    final RequestInfo info;
    SendTask(NetManager netManager, RequestInfo info) {
        this.netManager = netManager;
        this.info = info;
    }

    @Override
    public void run() {
        netManager.mainHandler.post(new SendTaskRunnable(this));
    }
}
