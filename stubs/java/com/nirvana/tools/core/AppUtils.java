/* Stand-in for the core utilities shipped with Aliyun number auth (not served here): only the member this app calls. */
package com.nirvana.tools.core;

import android.content.Context;

public class AppUtils {
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
