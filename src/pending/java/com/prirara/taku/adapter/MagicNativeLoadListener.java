/*
 * Callback contract through which MagicNativeExpressAd reports load success or failure to
 * MagicNativeAdapter.
 */
package com.prirara.taku.adapter;

import com.anythink.nativead.unitgroup.api.CustomNativeAd;

public interface MagicNativeLoadListener {
    void notifyLoaded(CustomNativeAd... customNativeAds);

    void notifyError(int code, String msg);
}
