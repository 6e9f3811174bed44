/* Stand-in for the Baidu Location SDK (not served here): only the members this app calls. The location is the one the device's own location service (android.location.LocationManager) last had, its address the device's geocoder's (android.location.Geocoder); no Baidu service is asked. */
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Locates the phone: start() hands each registered listener the last fix of the platform's location providers. */
public class LocationClient {
    private static boolean agreed;
    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public static void setAgreePrivacy(boolean agree) {
        agreed = agree;
    }

    /** Refused before the privacy terms are agreed, as the SDK does. */
    public LocationClient(Context context) throws Exception {
        if (!agreed) throw new IllegalStateException("privacy terms not agreed");
        this.context = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    /** Starts locating; the result comes on the main thread, a fix or TypeCriteriaException when there is none. */
    public void start() {
        started = true;
        // One result per start(), whatever the scan span; the SDK keeps locating every scanSpan
        // milliseconds.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!started) return;
            BDLocation location = locate();
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) listener.onReceiveLocation(location);
        });
    }

    public void stop() {
        started = false;
    }

    private BDLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager != null) {
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) best = fix;
            }
        }
        if (best == null) return new BDLocation(BDLocation.TypeCriteriaException, Double.MIN_VALUE, Double.MIN_VALUE);
        int type = LocationManager.GPS_PROVIDER.equals(best.getProvider()) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        // These are the platform's own coordinates whatever coorType asks, unlike the SDK, which
        // converts them to that type.
        BDLocation location = new BDLocation(type, best.getLatitude(), best.getLongitude());
        if (option.isNeedAddress()) location.setAddress(address(best));
        return location;
    }

    /** The geocoder's address of the fix: its city and street; null when the device has none. */
    private Address address(Location fix) {
        if (!Geocoder.isPresent()) return null;
        try {
            List<android.location.Address> found =
                    new Geocoder(context, Locale.CHINA).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (found == null || found.isEmpty()) return null;
            Address address = new Address();
            address.city = found.get(0).getLocality();
            address.street = found.get(0).getMaxAddressLineIndex() >= 0 ? found.get(0).getAddressLine(0) : found.get(0).getThoroughfare();
            return address;
        } catch (IOException e) {
            return null;
        }
    }
}
