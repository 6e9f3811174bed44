/* Stand-in for the Baidu Location SDK (not served here): only the members this app calls. The location is the one the device's own location service (android.location.LocationManager) last had; no Baidu service is asked. */
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);

    public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
    }

    public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
    }
}
