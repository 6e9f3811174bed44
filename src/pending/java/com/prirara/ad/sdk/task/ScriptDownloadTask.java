/*
 * First step of the script chain: downloads from the url in params[0], optionally into the path in
 * params[1]. On success it starts a BundleLoadTask with the url, which leads on to ScriptLoadTask
 * and the listener. When there is no result, the listener's a is called with null.
 */
package com.prirara.ad.sdk.task;

import android.content.Context;

import com.core.taobao.luaview.global.c.f;
import com.prirara.ad.sdk.core.debug.Tracer;
import com.prirara.ad.sdk.core.script.ScriptDownloader;

public class ScriptDownloadTask extends ExecutorTask<String, Integer, String> {
    private Context context;
    private f listener;

    public ScriptDownloadTask(Context context, f listener) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        Tracer.begin("luaviewp-scriptDownloadTask");
        // At least one param is required; an empty array throws here.
        String url = params[0];
        String path = null;
        if (params.length > 1) {
            path = params[1];
        }
        boolean success = new ScriptDownloader(url, path).download();
        return success ? url : null;
    }

    @Override
    protected void onPostExecute(String result) {
        Tracer.end("luaviewp-scriptDownloadTask");
        deliverResult(result);
    }

    @Override
    protected void onCancelled() {
        deliverResult(null);
    }

    @Override
    protected void onCancelled(String result) {
        deliverResult(result);
    }

    private void deliverResult(String result) {
        if (result != null) {
            // Only the url is forwarded, so BundleLoadTask loads with a null path. With a null
            // listener the chain still runs but delivers nothing.
            new BundleLoadTask(context, listener).executeParallel(result);
        } else if (listener != null) {
            listener.a(null);
        }
    }
}
