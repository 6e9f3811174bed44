/* Stand-in for the Baidu Location SDK's geofences (not served here): only the members this app calls. Fences are kept on the phone; nothing is sent to a service. */
package com.baidu.geofence.model;

public class DPoint {
    private final double latitude;
    private final double longitude;

    public DPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
