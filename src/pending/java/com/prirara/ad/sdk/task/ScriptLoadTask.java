/*
 * Final step of the script chain: turns its single param into a parsed ScriptBundle and passes it,
 * or null, to a on the listener on the main thread. A ScriptBundle param is parsed directly. A
 * String url is first looked up in the "cache_scripts" cache and, on a miss, loaded from the url's
 * cache directory and then parsed.
 */
package com.prirara.ad.sdk.task;

import android.content.Context;

import com.core.taobao.luaview.global.c.f;
import com.prirara.ad.sdk.core.bundle.ScriptBundle;
import com.prirara.ad.sdk.core.bundle.ScriptBundleUtil;
import com.prirara.ad.sdk.core.cache.CacheRegistry;
import com.prirara.ad.sdk.core.debug.Tracer;
import com.prirara.ad.sdk.core.script.BundleLoader;
import com.prirara.ad.sdk.core.script.BundleParser;

public class ScriptLoadTask extends ExecutorTask<Object, Integer, ScriptBundle> {
    private static final String CACHE_NAME = "cache_scripts";

    private Context context;
    private f listener;

    public ScriptLoadTask(Context context, f listener) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        this.listener = listener;
    }

    @Override
    protected ScriptBundle doInBackground(Object... params) {
        Object param = params != null && params.length > 0 ? params[0] : null;
        // A param of any other type, including null, leaves both bundle and url null.
        ScriptBundle bundle = param instanceof ScriptBundle ? (ScriptBundle) param : null;
        String url = param instanceof String ? (String) param : null;

        String localPath = null;
        if (bundle == null) {
            localPath = ScriptBundleUtil.localPath(url);

            // found in cache first
            ScriptBundle bundleCache = (ScriptBundle) CacheRegistry.forName(CACHE_NAME).get(url);
            // A cache hit is returned as it was stored, skipping loading, parsing and the url and
            // path setters.
            if (bundleCache != null) {
                return bundleCache;
            }

            Tracer.begin("luaviewp-loadBundle");
            bundle = BundleLoader.load(ScriptBundleUtil.cacheDirFor(url), url, localPath);
            Tracer.end("luaviewp-loadBundle");
        }
        //parse bundle
        ScriptBundle parsedBundle = new BundleParser().parse(context, bundle);
        // Only a non-null parse result is cached. The key is the url when one was given; otherwise
        // it is the bundle's own key, as for bundles passed on by BundleLoadTask.
        if (parsedBundle != null) {
            if (url != null) {
                parsedBundle.setUrl(url);
            }

            if (localPath != null) {
                parsedBundle.setPath(localPath);
            }

            //记录缓存
            CacheRegistry.forName(CACHE_NAME).put(url == null ? parsedBundle.getKey() : url, parsedBundle);
        }
        return parsedBundle;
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
            listener.a(result);
        }
    }
}
