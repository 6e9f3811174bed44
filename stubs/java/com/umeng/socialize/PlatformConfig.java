/* Stand-in for UMeng share (not served here): only the members this app calls. */
package com.umeng.socialize;

/** The share platforms' app ids; sharing has no service here (see ShareAction). */
public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
