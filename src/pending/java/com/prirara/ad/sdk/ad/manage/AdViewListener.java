/*
 * MagicAdManager implements this callback. A MagicAdView uses it to hand over report data for
 * preloading and to announce its release.
 */
package com.prirara.ad.sdk.ad.manage;

import com.prirara.ad.sdk.mgc.ad.base.MagicAdView;

import java.util.List;
import java.util.Map;

public interface AdViewListener {
    void reportAdsData(MagicAdView adView, List<Map<String, String>> reportData);
    void onAdViewReleased(MagicAdView adView);
}
