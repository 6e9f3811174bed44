/* Stand-in for the Baidu Location SDK's geofences (not served here): only the members this app calls. Fences are kept on the phone; nothing is sent to a service. */
package com.baidu.geofence;

import com.baidu.geofence.model.DPoint;
import java.util.List;

/** One fence: an id, its kind (TYPE_POLYGON) and its corner points. */
public class GeoFence {
    public static final int ADDGEOFENCE_SUCCESS = 7;
    public static final int ERROR_CODE_INVALID_PARAMETER = 1;
    public static final int TYPE_POLYGON = 21;

    private final String fenceId;
    private final String customId;
    private final int type;
    private final List<DPoint> points;

    GeoFence(String fenceId, String customId, int type, List<DPoint> points) {
        this.fenceId = fenceId;
        this.customId = customId;
        this.type = type;
        this.points = points;
    }

    public String getFenceId() {
        return fenceId;
    }

    public String getCustomId() {
        return customId;
    }

    public int getType() {
        return type;
    }

    public List<DPoint> getPoints() {
        return points;
    }
}
