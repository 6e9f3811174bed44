/* Stand-in for Tencent TUICallKit's engine (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit;

public class TUICommonDefine {
    public interface Callback {
        void onSuccess();

        void onError(int errCode, String errMsg);
    }
}
