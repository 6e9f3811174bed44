/*
 * Reads the default display's pixel size, converts dp and sp to pixels, and formats a count of
 * seconds as mm:ss.
 */
package com.android.brtc.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class UIUtils {
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * Convert dp to px
     * @param context context
     * @param dp dp
     * @return px
     */
    public static int dip2px(Context context,int dp) {
       // Delegates to dp2px, so both names give the same result.
       return dp2px(context,dp);
    }

    /**
     * Convert dp to px
     * @param context context
     * @param dp dp
     * @return px
     */
    public static int dp2px(Context context,int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 5 dp
        // at density 1.5 gives 7.5 + 0.5 = 8.0, so 8.
        return (int) (dp * density + 0.5f);
    }

    public static float sp2px(Resources resources, float sp){
        final float scale = resources.getDisplayMetrics().scaledDensity;
        // Uses the font-scaled density and returns an unrounded float.
        return sp * scale;
    }

    public static String toFormatTime(int seconds) {
        // Negative input is clamped to 0 and formats as "00:00".
        if(seconds < 0) seconds = 0;
        int leave1024 = seconds%60;
        int minutes = 0;
        int minusSeconds = seconds-leave1024;
        if(minusSeconds > 0){
            // Minutes are taken modulo 60, so hours are dropped: 3725 s gives seconds 5 and
            // 3720/60 = 62, then 62 % 60 = 2, which formats as "02:05".
            minutes = minusSeconds/60%60;
        }

        String minutePart = (minutes < 10 ? "0" : "") + minutes;
        if(leave1024 < 10){
            return minutePart+":0"+leave1024;
        }
        return minutePart+":"+leave1024;
    }
}
