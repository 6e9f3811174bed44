/*
 * Runs runTask on the background thread, ignores all params and always returns null.
 */
package com.prirara.ad.sdk.task;

public abstract class VoidTask extends ExecutorTask<Object, Object, Object> {

    @Override
    protected Object doInBackground(Object... params) {
        runTask();
        return null;
    }

    public abstract void runTask();
}
