/* Stand-in for Tencent TUICore (not served here): only the members this app calls. */
package com.tencent.qcloud.tuicore;

import android.content.Context;

public class ServiceInitializer {
    public static Context getAppContext() {
        return TUIConfig.getAppContext();
    }
}
