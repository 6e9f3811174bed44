/*
 * Holds one static splash eye ad, null until any caller assigns it.
 */
package com.pelletra.watch.utils;

import com.anythink.splashad.api.IATSplashEyeAd;

public class SplashEyeAdHolder {
    /**
     * 开屏自定义眼睛
     */
    public static IATSplashEyeAd splashEyeAd;
}
