/* Stand-in for Tencent TUIContact as forked for this app (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.tuicontact;

import android.content.Context;

import com.tencent.qcloud.tuicore.TUIConfig;

public class TUIContactService {
    public static Context getAppContext() {
        return TUIConfig.getAppContext();
    }
}
