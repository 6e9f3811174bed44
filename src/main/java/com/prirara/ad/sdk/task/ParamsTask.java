/*
 * Runs runWithParams on the background thread and always returns null, so onPostExecute gets null.
 */
package com.prirara.ad.sdk.task;

public abstract class ParamsTask<Params> extends ExecutorTask<Params, Object, Object> {

    @Override
    protected Object doInBackground(Params... params) {
        runWithParams(params);
        return null;
    }

    public abstract void runWithParams(Params... params);
}
