/* Stand-in for Tencent TUICore (not served here): only the members this app calls. */
package com.tencent.qcloud.tuicore.util;

import android.widget.Toast;

import com.tencent.qcloud.tuicore.TUIConfig;

public class ToastUtil {
    public static void toastShortMessage(String message) {
        // Throws off a looper thread here; TUICore's toast posts to the main thread.
        Toast.makeText(TUIConfig.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }
}
