/* Stand-in for the Baidu Map SDK's suggestion search (not served here): only the members this app calls. */
package com.baidu.mapapi.search.sug;

/** A request for place suggestions: the typed keyword within a city. */
public class SuggestionSearchOption {
    String city;
    String keyword;

    public SuggestionSearchOption city(String city) {
        this.city = city;
        return this;
    }

    public SuggestionSearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }
}
