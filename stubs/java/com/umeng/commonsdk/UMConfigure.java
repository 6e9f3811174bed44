/* Stand-in for UMeng's common SDK (the share SDK it serves is not served here): only the members this app calls. */
package com.umeng.commonsdk;

import android.content.Context;

/** The SDK's start-up with the app key; nothing reports anywhere here. */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
