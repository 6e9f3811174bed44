/*
 * Base AsyncTask that lets the caller pick the executor: executeParallel uses the shared thread
 * pool, and executeSerial runs tasks one at a time.
 */
package com.prirara.ad.sdk.task;

import android.os.AsyncTask;

public abstract class ExecutorTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public ExecutorTask() {
        super();
    }

    public void executeParallel(Params... params) {
        super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public void executeSerial(Params... params) {
        super.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);
    }
}
