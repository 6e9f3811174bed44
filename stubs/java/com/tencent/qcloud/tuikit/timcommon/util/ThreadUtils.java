/* Stand-in for Tencent TUIKit's TIMCommon (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.timcommon.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Runs the task on the main thread after delayMillis. */
    public static boolean postOnUiThreadDelayed(Runnable task, long delayMillis) {
        return MAIN.postDelayed(task, delayMillis);
    }
}
