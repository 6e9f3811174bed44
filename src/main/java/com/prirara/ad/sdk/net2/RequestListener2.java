/*
 * Callback for a request's result, error text, pre-load and integer progress.
 */
package com.prirara.ad.sdk.net2;

public interface RequestListener2 {

    void onResult(String result);

    void onError(String errorMessage);

    void onPreLoad();

    void onProgress(int progress);
}
