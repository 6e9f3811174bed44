/* Stand-in for the Baidu Map SDK (not served here): only the members this app calls. Nothing is drawn: the map keeps its state (type, status, overlays, info windows) in plain objects. */
package com.baidu.mapapi.map;

/** A change of the map's status, applied by BaiduMap.setMapStatus. */
public class MapStatusUpdate {
    interface Change {
        MapStatus apply(MapStatus current);
    }

    final Change change;

    MapStatusUpdate(Change change) {
        this.change = change;
    }
}
