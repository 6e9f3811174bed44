/* Stand-in for the Baidu Map SDK (not served here): only the members this app calls. Nothing is drawn: the map keeps its state (type, status, overlays, info windows) in plain objects. */
package com.baidu.mapapi.map;

/** Something on a map; remove() takes it off the map it was added to. */
public class Overlay {
    BaiduMap map;

    public void remove() {
        if (map != null) map.overlays.remove(this);
        map = null;
    }

    public boolean isRemoved() {
        return map == null;
    }
}
