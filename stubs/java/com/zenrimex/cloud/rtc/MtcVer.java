/* Stand-in for the JRTC SDK's native MTC version calls (not served here; a native library): versions of a stand-in. */
package com.zenrimex.cloud.rtc;

public class MtcVer {
    public static String Mtc_GetVersion() {
        return "stand-in";
    }

    public static String Mtc_GetAvatarVersion() {
        return "stand-in";
    }

    public static String Mtc_GetLemonVersion() {
        return "stand-in";
    }
}
