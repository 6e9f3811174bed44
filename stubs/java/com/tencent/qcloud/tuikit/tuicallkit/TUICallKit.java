/*
 * Stand-in for Tencent TUICallKit (not served here): audio and video calls need Tencent's call service and the
 * device's camera and microphone, which this machine doesn't have, so every call ends in the callback's error.
 */
package com.tencent.qcloud.tuikit.tuicallkit;

import android.content.Context;

import com.tencent.qcloud.tuikit.TUICommonDefine;
import com.tencent.qcloud.tuikit.tuicallengine.TUICallDefine;

public class TUICallKit {
    /** The error code of a call that no call service could place. */
    public static final int ERROR_NO_SERVICE = -1;

    private TUICallKit() {}

    public static TUICallKit createInstance(Context context) {
        return new TUICallKit();
    }

    /** Calls [userId]: with no call service here, the callback hears an error. */
    public void call(String userId, TUICallDefine.MediaType mediaType, TUICallDefine.CallParams params,
                     TUICommonDefine.Callback callback) {
        if (callback != null) callback.onError(ERROR_NO_SERVICE, "no call service for " + mediaType + " call to " + userId);
    }
}
