/* Stand-in for the JRTC SDK's native MTC conference calls (not served here; a native library): its version only. */
package com.zenrimex.cloud.rtc;

public class MtcConf {
    public static String Mtc_GetJsmVersion() {
        return "stand-in";
    }
}
