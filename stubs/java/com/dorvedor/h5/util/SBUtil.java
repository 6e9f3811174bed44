/* Stand-in for the Live800 H5 SDK's bar colours (not served here). */
package com.dorvedor.h5.util;

import android.app.Activity;

public class SBUtil {
    public static void setStatusBackgroundColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    public static void setNavigationBarColor(Activity activity, int color) {
        activity.getWindow().setNavigationBarColor(color);
    }
}
