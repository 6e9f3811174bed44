package com.android.brtc.util;

import android.content.res.Resources;

/** The screen's size in pixels, for laying out the video views. */
public class ScreenUtil {
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
