/* Stand-in for the JRTC SDK's network monitor (not served here): the device's network type, from its connectivity
 * service. The stand-in's signalling has no connection to move, so no change is watched or told. */
package com.zenrimex.cloud.jrtc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class JRTCNet {
    private static final JRTCNet INSTANCE = new JRTCNet();
    private ConnectivityManager connectivity;

    static JRTCNet getInstance() {
        return INSTANCE;
    }

    void initialize(Context context) {
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    void uninitialize() {
        connectivity = null;
    }

    void addCallback(JRTCNetCallback callback) {
    }

    void removeCallback(JRTCNetCallback callback) {
    }

    /** One of JRTCEngine's NetType values. */
    @SuppressWarnings("deprecation")
    int getNetType() {
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return JRTCEngine.UNAVAILABLE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return JRTCEngine.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return JRTCEngine.MOBILE;
            case ConnectivityManager.TYPE_ETHERNET:
                return JRTCEngine.ETHERNET;
            default:
                return JRTCEngine.UNKNOWN;
        }
    }

    boolean hasNet() {
        return getNetType() != JRTCEngine.UNAVAILABLE;
    }
}
