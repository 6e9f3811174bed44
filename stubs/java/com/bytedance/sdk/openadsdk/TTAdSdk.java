/* Stand-in for the Pangle (CSJ) ad SDK (not served here): only the members this app calls. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** There is no ad network here: start() answers fail on the main looper. */
public class TTAdSdk {
    private static final TTAdManager AD_MANAGER = new TTAdManager() {
    };

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config) {
    }

    public static void start(Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.fail(-1, "Pangle SDK not available here (no ads)"));
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
