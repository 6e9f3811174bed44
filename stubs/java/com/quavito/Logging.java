/* Stand-in for the Baidu RTC SDK's WebRTC logger (com.quavito, not served here): only the members this app calls,
 * written to the platform log. */
package com.quavito;

import android.util.Log;

public class Logging {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
