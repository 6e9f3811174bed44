/* Stand-in for the Baidu Map SDK (not served here): only the members this app calls. There is no map service here;
   place searches go to the device's own geocoder (android.location.Geocoder). */
package com.baidu.mapapi;

import android.content.Context;

/** The map SDK's start-up: records that the user agreed to the privacy terms and that it was initialised. */
public class SDKInitializer {
    private static boolean agreed;
    private static boolean initialized;
    private static Context appContext;

    public static void setAgreePrivacy(Context context, boolean agree) {
        agreed = agree;
    }

    /** Initialising before the privacy terms are agreed is refused, as the SDK does. */
    public static void initialize(Context context) {
        if (!agreed) throw new IllegalStateException("privacy terms not agreed");
        initialized = true;
        appContext = context.getApplicationContext();
    }

    /** The application the SDK was initialised with (null before), for the searches that the device answers. */
    public static Context getContext() {
        return appContext;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Ignored here; the SDK sets the coordinate type that map calls take.
     */
    public static void setCoordType(CoordType type) {
    }
}
