/* Stand-in for the TopOn (AnyThink) ad SDK (not served here): only the members this app calls. */
package com.anythink.core.api;

import android.content.Context;

/** SDK setup, for the app's SDKUtil.initSDK. There is no ad network here, so nothing starts. */
public class ATSDK {
    public static void init(Context context, String appId, String appKey) {
    }

    public static void setNetworkLogDebug(boolean debug) {
    }
}
