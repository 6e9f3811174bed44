/* Stand-in for Aliyun number auth (not served here): the token result callback, as the app implements it. */
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}
