/* Stand-in for the JRTC SDK's client thread (not served here): here the client thread is the main thread, and every
 * notice, from whichever thread, is queued on it in the order it comes. */
package com.zenrimex.cloud.jrtc;

import android.os.Handler;
import android.os.Looper;

class JRTCClientThreadImpl {
    private static final JRTCClientThreadImpl INSTANCE = new JRTCClientThreadImpl();
    private final Handler handler = new Handler(Looper.getMainLooper());

    static JRTCClientThreadImpl getInstance() {
        return INSTANCE;
    }

    void post(Runnable runnable, boolean remote) {
        handler.post(runnable);
    }
}
