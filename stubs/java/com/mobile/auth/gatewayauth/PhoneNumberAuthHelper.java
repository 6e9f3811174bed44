/*
 * Stand-in for Aliyun's number-auth (one-tap login) SDK, which is not served here: only the members this app
 * calls. There is no operator network to ask for the phone's number, so it never signs in: every token request
 * fails (asynchronously, as the SDK reports), and the auth page is never shown.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PhoneNumberAuthHelper {
    /** The code a token request fails with here; the message says why. */
    public static final String CODE_UNAVAILABLE = "600011";

    private TokenResultListener listener;
    private final PnsReporter reporter = new PnsReporter();

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        this.listener = listener;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        // Makes a new helper on each call, unlike the SDK, which keeps one shared instance.
        return new PhoneNumberAuthHelper(listener);
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    /** No operator network here: the environment is never fit for number auth. */
    public boolean checkEnvAvailable() {
        return false;
    }

    /** Reports the failure to the listener on the main thread, after the caller's own work. */
    public void getLoginToken(Context context, int timeout) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onTokenFailed("{\"code\":\"" + CODE_UNAVAILABLE + "\",\"msg\":\"number auth is not available here\"}");
            }
        });
    }

    /**
     * The key is ignored here; the SDK needs it before any token request.
     */
    public void setAuthSDKInfo(String info) {
    }

    public void quitLoginPage() {
    }

    public void hideLoginLoading() {
    }

    public void userControlAuthPageCancel() {
    }

    public void setAuthPageUseDayLight(boolean dayLight) {
    }

    public void keepAuthPageLandscapeFullSreen(boolean fullScreen) {
    }

    public void expandAuthPageCheckedScope(boolean expand) {
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void removePrivacyAuthRegisterViewConfig() {
    }

    public void removePrivacyRegisterXmlConfig() {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }
}
