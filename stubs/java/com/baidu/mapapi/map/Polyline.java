/* Stand-in for the Baidu Map SDK (not served here): only the members this app calls. Nothing is drawn: the map keeps its state (type, status, overlays, info windows) in plain objects. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import java.util.List;

public class Polyline extends Overlay {
    private final List<LatLng> points;
    private final int width;
    private final BitmapDescriptor texture;

    Polyline(List<LatLng> points, int width, BitmapDescriptor texture) {
        this.points = points;
        this.width = width;
        this.texture = texture;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getWidth() {
        return width;
    }

    public BitmapDescriptor getTexture() {
        return texture;
    }
}
