/*
 * Network callback for a LuaPreloadTask download. It hands each outcome back to the manager's
 * executor as a runnable instead of acting on the thread that delivered the callback.
 */
package com.prirara.ad.sdk.preload;

import com.prirara.ad.sdk.core.http.RequestListener2;

import java.util.Map;

class LuaRequestListener implements RequestListener2 {
    final LuaPreloadTask task;
    final Map params;

    LuaRequestListener(LuaPreloadTask task, Map params) {
        this.task = task;
        this.params = params;
    }

    @Override
    public void onError(String data) {
        task.manager.executor.execute(new LuaErrorRunnable(this));
    }

    @Override
    public void onResult(String data) {
        task.manager.executor.execute(new LuaSuccessRunnable(this, data));
    }

    @Override
    public void onPreLoad() {

    }

    @Override
    public void onProgress(int percent) {

    }
}
