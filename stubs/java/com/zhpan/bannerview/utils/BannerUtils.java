// Stand-in for BannerViewPager 3.x (com.zhpan.bannerview, not served here: jitpack only): only the members this app calls.
package com.zhpan.bannerview.utils;

import android.content.res.Resources;

public final class BannerUtils {
    private BannerUtils() {}

    public static int dp2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
