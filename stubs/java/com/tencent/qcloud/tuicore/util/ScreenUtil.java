/* Stand-in for Tencent TUICore (not served here): only the members this app calls. */
package com.tencent.qcloud.tuicore.util;

import com.tencent.qcloud.tuicore.TUIConfig;

public class ScreenUtil {
    public static int dip2px(float dpValue) {
        return Math.round(dpValue * TUIConfig.getAppContext().getResources().getDisplayMetrics().density);
    }
}
