/* Stand-in for the Baidu Location SDK's geofences (not served here): only the members this app calls. Fences are kept on the phone; nothing is sent to a service. */
package com.baidu.geofence;

import java.util.List;

public interface GeoFenceListener {
    void onGeoFenceCreateFinished(List<GeoFence> geoFenceList, int errorCode, String customId);
}
