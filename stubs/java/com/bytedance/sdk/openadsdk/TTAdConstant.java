/* Stand-in for the Pangle (CSJ) ad SDK (not served here): only the members this app calls. */
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int NETWORK_STATE_WIFI = 4;
}
