/* Stand-in for the JRTC SDK's call result (not served here): whether a call succeeded, and its text. */
package com.zenrimex.cloud.jrtc;

class JRTCResult {
    boolean succ;
    String strValue;

    JRTCResult(boolean succ, String strValue) {
        this.succ = succ;
        this.strValue = strValue;
    }
}
