/* Stand-in for the JRTC SDK's network change callback (not served here). */
package com.zenrimex.cloud.jrtc;

interface JRTCNetCallback {
    void onNetChange(int newType, int oldType);
}
