/* Stand-in for the Baidu Location SDK's geofences (not served here): only the members this app calls. Fences are kept on the phone; nothing is sent to a service. */
package com.baidu.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import com.baidu.geofence.model.DPoint;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Creates and removes fences; each creation is reported to the listener, as the SDK does. */
public class GeoFenceClient {
    private final Context context;
    private final List<GeoFence> fences = new ArrayList<>();
    private GeoFenceListener listener;
    private int nextId = 1;

    public GeoFenceClient(Context context) {
        this.context = context;
    }

    /** The broadcast that would tell of entering or leaving a fence. */
    public PendingIntent createPendingIntent(String action) {
        // Nothing here ever sends this broadcast, unlike the SDK, which fires it when the phone
        // enters or leaves a fence.
        return PendingIntent.getBroadcast(context, 0, new Intent(action).setPackage(context.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void setGeoFenceListener(GeoFenceListener listener) {
        this.listener = listener;
    }

    /** A polygon fence of at least three points; fewer is refused with ERROR_CODE_INVALID_PARAMETER. */
    public void addGeoFence(List<DPoint> points, String coordType, String customId) {
        List<GeoFence> made = new ArrayList<>();
        int code = GeoFence.ERROR_CODE_INVALID_PARAMETER;
        if (points != null && points.size() >= 3) {
            GeoFence fence = new GeoFence(String.valueOf(nextId++), customId, GeoFence.TYPE_POLYGON,
                    Collections.unmodifiableList(new ArrayList<>(points)));
            fences.add(fence);
            made.add(fence);
            code = GeoFence.ADDGEOFENCE_SUCCESS;
        }
        if (listener != null) listener.onGeoFenceCreateFinished(made, code, customId);
    }

    public List<GeoFence> getAllGeoFence() {
        return new ArrayList<>(fences);
    }

    public void removeGeoFence() {
        fences.clear();
    }
}
