/* Stand-in for Tencent TUICore (not served here): only the members this app calls. */
package com.tencent.qcloud.tuicore;

import android.app.ActivityThread;
import android.content.Context;

public class TUIConfig {
    /** The running Application. */
    public static Context getAppContext() {
        return ActivityThread.currentApplication();
    }
}
