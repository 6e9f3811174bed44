/*
 * Base state shared by the per-format cache loaders: the setters fill in the request fields, then
 * load() starts count ads whose callbacks tally results in loadedCount and errorCount.
 */
package com.prirara.ad.sdk.d.adcache;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

public abstract class CacheLoader {
    protected Context context;
    protected String adUnitId;
    protected int count;
    protected int loadedCount;
    protected int errorCount;
    protected int adWidth;
    protected int adHeight;
    protected Map<String, String> extras;
    protected CacheListener listener;
    /**
     * Ads still awaiting a result; subclasses remove each one as it settles and report to listener
     * once the list is empty.
     */
    protected ArrayList ads = new ArrayList<>();

    public CacheLoader() {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdHeight(int adHeight) {
        this.adHeight = adHeight;
    }

    public void setAdWidth(int adWidth) {
        this.adWidth = adWidth;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public abstract void load();
}
