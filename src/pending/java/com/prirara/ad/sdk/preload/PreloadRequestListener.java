/*
 * Network callback for a PreloadTask download. It forwards each outcome to the manager's executor,
 * where the size-aware notification runs.
 */
package com.prirara.ad.sdk.preload;

import com.prirara.ad.sdk.core.http.RequestListener2;

import java.util.Map;

class PreloadRequestListener implements RequestListener2 {
    final PreloadTask task;
    final Map params;

    PreloadRequestListener(PreloadTask task, Map params) {
        this.task = task;
        this.params = params;
    }

    @Override
    public void onError(String data) {
        // A failure is still reported, with an empty path.
        task.manager.executor.execute(new PreloadErrorRunnable(this));
    }

    @Override
    public void onResult(String data) {
        task.manager.executor.execute(new PreloadSuccessRunnable(this, data));
    }

    @Override
    public void onProgress(int percent) {

    }

    @Override
    public void onPreLoad() {

    }
}
