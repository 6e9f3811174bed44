/* Stand-in for the Baidu Map SDK (not served here): only the members this app calls. Nothing is drawn: the map keeps its state (type, status, overlays, info windows) in plain objects. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** The map's camera: its centre and zoom level. */
public class MapStatus {
    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** Unset parts keep the current status's values when the update is applied. */
    public static class Builder {
        LatLng target;
        Float zoom;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom == null ? -1 : zoom);
        }
    }
}
