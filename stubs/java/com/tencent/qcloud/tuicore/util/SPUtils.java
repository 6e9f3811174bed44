/* Stand-in for Tencent TUICore (not served here): only the members this app calls. */
package com.tencent.qcloud.tuicore.util;

import android.content.Context;

import com.tencent.qcloud.tuicore.TUIConfig;

public class SPUtils {
    private static final SPUtils INSTANCE = new SPUtils();

    public static SPUtils getInstance() {
        return INSTANCE;
    }

    public Context getApplicationContext() {
        return TUIConfig.getAppContext();
    }
}
