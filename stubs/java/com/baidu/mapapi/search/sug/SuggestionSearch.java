/* Stand-in for the Baidu Map SDK's suggestion search (not served here): only the members this app calls.
   There is no place search service here: every request is answered with no suggestions. */
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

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
            if (!destroyed && listener != null) listener.onGetSuggestionResult(new SuggestionResult(null));
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
