/* Stand-in for the Baidu Map SDK (not served here): only the members this app calls. Nothing is drawn: the map keeps its state (type, status, overlays, info windows) in plain objects. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Builds status changes: a whole status (its unset parts kept), a new centre, one zoom level in or out (3 to 21). */
public class MapStatusUpdateFactory {
    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(current -> new MapStatus(status.target != null ? status.target : current.target,
                status.zoom >= 0 ? status.zoom : current.zoom));
    }

    public static MapStatusUpdate newLatLng(LatLng target) {
        return new MapStatusUpdate(current -> new MapStatus(target, current.zoom));
    }

    public static MapStatusUpdate zoomIn() {
        return new MapStatusUpdate(current -> new MapStatus(current.target, Math.min(21f, current.zoom + 1)));
    }

    public static MapStatusUpdate zoomOut() {
        return new MapStatusUpdate(current -> new MapStatus(current.target, Math.max(3f, current.zoom - 1)));
    }
}
