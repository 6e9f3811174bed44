/* Stand-in for the Baidu Map SDK's suggestion search (not served here): only the members this app calls. */
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import java.util.List;

/** The places suggested for a keyword; null when the search found none. */
public class SuggestionResult {
    private final List<SuggestionInfo> suggestions;

    SuggestionResult(List<SuggestionInfo> suggestions) {
        this.suggestions = suggestions;
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }

    public static class SuggestionInfo {
        public String key;
        public String city;
        public String address;
        public LatLng pt;

        public String getKey() {
            return key;
        }

        public String getCity() {
            return city;
        }

        public String getAddress() {
            return address;
        }

        public LatLng getPt() {
            return pt;
        }
    }
}
