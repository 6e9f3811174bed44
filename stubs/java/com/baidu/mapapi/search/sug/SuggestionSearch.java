/* Stand-in for the Baidu Map SDK's suggestion search (not served here): only the members this app calls.
   The places come from the device's own geocoder (android.location.Geocoder); none when it has none. */
package com.baidu.mapapi.search.sug;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SuggestionSearch {
    private OnGetSuggestionResultListener listener;
    private boolean destroyed;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    /** Answers on the main thread, as the SDK does; false once destroyed. */
    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (destroyed || option == null || option.keyword == null) return false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) listener.onGetSuggestionResult(new SuggestionResult(search(option)));
        });
        return true;
    }

    /** The geocoder's places for the keyword (null when there are none); the city only ranks them in the SDK. */
    private static List<SuggestionResult.SuggestionInfo> search(SuggestionSearchOption option) {
        if (SDKInitializer.getContext() == null || !Geocoder.isPresent()) return null;
        List<Address> found;
        try {
            found = new Geocoder(SDKInitializer.getContext(), Locale.CHINA).getFromLocationName(option.keyword, 10);
        } catch (IOException e) {
            return null;
        }
        if (found == null || found.isEmpty()) return null;
        List<SuggestionResult.SuggestionInfo> suggestions = new ArrayList<>();
        for (Address place : found) {
            SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
            info.key = place.getFeatureName() != null ? place.getFeatureName() : option.keyword;
            info.city = place.getLocality();
            info.address = place.getMaxAddressLineIndex() >= 0 ? place.getAddressLine(0) : null;
            if (place.hasLatitude() && place.hasLongitude()) info.pt = new LatLng(place.getLatitude(), place.getLongitude());
            suggestions.add(info);
        }
        return suggestions;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
