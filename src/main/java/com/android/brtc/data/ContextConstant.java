/*
 * Holds one process-wide Context in a static field that setContext writes and getContext returns.
 */
package com.android.brtc.data;

import android.content.Context;

public class ContextConstant {

    public static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    public static void setContext(Context context) {
        sContext = context;
    }
}
