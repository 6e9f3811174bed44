/*
 * Obtains a single device location for a callback. The most accurate last-known fix across all
 * providers is offered first. Failing that, a listener is registered on the network provider, or
 * on GPS when network is not listed; it reports the first update and then unregisters itself. The
 * manager and pending listener are kept in static fields guarded by LOCK, so stopLocationUpdates
 * can cancel an outstanding request. Permission, service and provider failures reach the caller
 * through onError.
 */
package com.prirara.ad.sdk.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.prirara.ad.sdk.internal.device.PermissionChecker;

import java.util.List;

public class LocationHelper {
    /**
     * Zero interval and distance ask for updates as soon as any arrive; only the first one is
     * used.
     */
    private static final long MIN_TIME_MS = 0L;
    private static final float MIN_DISTANCE_M = 0F;

    private static final Object LOCK = new Object();
    private static LocationManager locationManager;
    private static LocationListener locationListener;

    /**
     * Lets other classes in this package synchronize on the same lock that guards the static
     * fields.
     */
    static Object getLock() {
        return LOCK;
    }

    /**
     * Removes the listener only when both fields are set, then clears them under LOCK. If
     * removeUpdates throws, the fields stay as they were and the exception is only printed.
     */
    public static void stopLocationUpdates() {
        try {
            synchronized (LOCK) {
                if (locationManager != null && locationListener != null) {
                    locationManager.removeUpdates(locationListener);
                }
                locationManager = null;
                locationListener = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void requestLocation(Context context, LocationCallback callback) {
        if (!PermissionChecker.hasCoarseLocationPermission(context)) {
            callback.onError("未授予粗略位置权限");
            return;
        }

        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            callback.onError("无法获取位置服务");
            return;
        }
        synchronized (LOCK) {
            locationManager = manager;
        }

        try {
            List<String> providers = manager.getAllProviders();
            Location bestLocation = null;
            for (String provider : providers) {
                Location loc = manager.getLastKnownLocation(provider);
                if (loc != null) {
                    // A lower accuracy value means a tighter radius, so the smallest one wins
                    // among the non-null fixes.
                    if (bestLocation == null || loc.getAccuracy() < bestLocation.getAccuracy()) {
                        bestLocation = loc;
                    }
                }
            }

            // A cached fix returns at once without registering a listener, so nothing needs
            // stopping afterwards.
            if (bestLocation != null) {
                callback.onLocation(bestLocation);
                return;
            }

            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onLocation(location);
                    synchronized (LOCK) {
                        try {
                            manager.removeUpdates(this);
                        } catch (Exception ignored) {
                        }
                        // Each field is cleared only if it still refers to this request, so a
                        // newer request started meanwhile is not wiped.
                        if (locationListener == this) {
                            locationListener = null;
                        }
                        if (locationManager == manager) {
                            locationManager = null;
                        }
                    }
                }

                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                public void onProviderEnabled(String provider) {
                }

                public void onProviderDisabled(String provider) {
                }
            };

            // Network is preferred over GPS. This requestLocationUpdates overload delivers on the
            // calling thread's Looper, so the caller's thread must have one.
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M, locationListener);
            } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M, locationListener);
            } else {
                callback.onError("没有可用的位置提供者");
            }
        } catch (SecurityException e) {
            // Security failures from the manager calls get their own message; both branches append
            // the exception message.
            callback.onError("安全异常: " + e.getMessage());
        } catch (Exception e) {
            callback.onError("未知错误: " + e.getMessage());
        }
    }

    /**
     * For one request, onLocation receives either a cached fix or the first live update, and
     * onError receives a text message.
     */
    public interface LocationCallback {
        void onLocation(Location location);

        void onError(String errorMessage);
    }
}
