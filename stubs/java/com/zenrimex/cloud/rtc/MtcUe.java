/* Stand-in for the JRTC SDK's native MTC user calls (not served here; a native library): no user account signs in to
 * the native client here, so it has no uid. */
package com.zenrimex.cloud.rtc;

public class MtcUe {
    public static String Mtc_UeGetUid() {
        return null;
    }
}
