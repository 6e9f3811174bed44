/* Stand-in for the TopOn (AnyThink) ad SDK (not served here): only the members this app calls. */
package com.anythink.core.api;

public class AdError {
    private final String fullErrorInfo;

    public AdError(String fullErrorInfo) {
        this.fullErrorInfo = fullErrorInfo;
    }

    public String getFullErrorInfo() {
        return fullErrorInfo;
    }
}
