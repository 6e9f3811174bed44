/* Stand-in for the Baidu Map SDK's suggestion search (not served here): only the members this app calls. */
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
