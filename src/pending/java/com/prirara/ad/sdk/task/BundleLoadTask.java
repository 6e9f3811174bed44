/*
 * Loads a script bundle in the background. On the main thread it hands a non-empty bundle to a new
 * ScriptLoadTask for parsing, or else calls a on the listener with null. Cancellation delivers
 * whatever result the task has produced.
 */
package com.prirara.ad.sdk.task;

import android.content.Context;

import com.core.taobao.luaview.global.c.f;
import com.prirara.ad.sdk.core.bundle.ScriptBundle;
import com.prirara.ad.sdk.core.script.BundleLoader;

/**
 * 执行脚本包加载逻辑
 */
public class BundleLoadTask extends ExecutorTask<Object, Integer, ScriptBundle> {
    private Context context;
    private f listener;

    /**
     * Without a listener the bundle is still loaded, but nothing is delivered or chained.
     */
    public BundleLoadTask(Context context) {
        this(context, null);
    }

    public BundleLoadTask(Context context, f listener) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        this.listener = listener;
    }

    @Override
    protected ScriptBundle doInBackground(Object... params) {
        // params[0] must be a String url. An optional second param becomes the path through
        // String.valueOf, so a null second param turns into the text "null".
        if (params != null && params.length > 0) {
            String url = (String) params[0];
            String path = null;
            if (params.length > 1) {
                path = String.valueOf(params[1]);
            }
            return BundleLoader.load(context, url, path);
        }
        return null;
    }

    @Override
    protected void onPostExecute(ScriptBundle bundle) {
        deliverResult(bundle);
    }

    @Override
    protected void onCancelled() {
        deliverResult(null);
    }

    @Override
    protected void onCancelled(ScriptBundle bundle) {
        deliverResult(bundle);
    }

    private void deliverResult(ScriptBundle result) {
        if (listener != null) {
            if (result != null && result.getSize() > 0) {
                new ScriptLoadTask(context, listener).executeParallel(result);
            } else {
                listener.a(null);
            }
        }
    }

}
