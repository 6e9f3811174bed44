/* Stand-in for the Live800 H5 SDK's JS bridge (not served here): asks the chat page to act. */
package com.dorvedor.h5.js;

import android.webkit.WebView;

public class Live800JSBridge {
    private static final Live800JSBridge INSTANCE = new Live800JSBridge();

    public static Live800JSBridge getInstance() {
        return INSTANCE;
    }

    public void switchToHuman(WebView webView) {
        webView.evaluateJavascript("window.switchToHuman && window.switchToHuman()", null);
    }

    public void showCloseChatDialog(WebView webView) {
        webView.evaluateJavascript("window.showCloseChatDialog && window.showCloseChatDialog()", null);
    }
}
