/* Stand-in for the JRTC SDK's helpers (not served here): where the SDK keeps its files. */
package com.zenrimex.cloud.jrtc;

import android.content.Context;

class JRTCUtils {
    static String getSdkInfoDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/jrtc";
    }
}
