/* Stand-in for Tencent TUICallKit (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.tuicallkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.qcloud.tuikit.TUICommonDefine;
import com.tencent.qcloud.tuikit.tuicallengine.TUICallDefine;

/** Audio and video calls to an IM contact. No call service here: every call fails. */
public class TUICallKit {
    public static TUICallKit createInstance(Context context) {
        return new TUICallKit();
    }

    /** Answers onError on the main looper. */
    public void call(String userId, TUICallDefine.MediaType mediaType, Object params, TUICommonDefine.Callback callback) {
        // Ignores params; TUICallKit takes call options from it.
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onError(-1, "no call service"));
        }
    }
}
