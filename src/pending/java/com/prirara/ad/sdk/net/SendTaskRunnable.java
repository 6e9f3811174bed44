/*
 * Main-thread step of sendAsync: hands the stored RequestInfo to NetManager.sendRequest.
 */
package com.prirara.ad.sdk.net;

class SendTaskRunnable implements Runnable {
    final SendTask sendTask;
    SendTaskRunnable(SendTask sendTask) {
        this.sendTask = sendTask;
    }

    @Override
    public void run() {
        sendTask.netManager.sendRequest(sendTask.info);
    }
}
