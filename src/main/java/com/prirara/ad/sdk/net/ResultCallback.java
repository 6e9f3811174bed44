/*
 * Callback reporting success plus an error text that describes a failed request.
 */
package com.prirara.ad.sdk.net;

public interface ResultCallback {
    void onResult(boolean success, String errorMessage);
}
