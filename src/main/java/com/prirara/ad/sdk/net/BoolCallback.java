/*
 * Callback that reports only whether an asynchronous operation, such as a log upload, succeeded.
 */
package com.prirara.ad.sdk.net;

public interface BoolCallback {
    void onFinished(boolean success);
}
