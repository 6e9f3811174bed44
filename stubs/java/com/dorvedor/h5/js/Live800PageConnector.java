/* Stand-in for the Live800 H5 SDK's page connector (not served here): the object the chat page calls as "Live800PageConnector". */
package com.dorvedor.h5.js;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/** The page calls these on a WebView thread; the callback runs on the main thread. */
public class Live800PageConnector {
    private final JSCallback callback;
    private final Handler main = new Handler(Looper.getMainLooper());

    public Live800PageConnector(JSCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void changeChatStatus(int status) {
        main.post(() -> callback.changeChatStatus(status));
    }

    @JavascriptInterface
    public void chatClosed(int code) {
        main.post(() -> callback.chatClosed(code));
    }

    @JavascriptInterface
    public void changeTitle(String title) {
        main.post(() -> callback.changeTitle(title));
    }
}
