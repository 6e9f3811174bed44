/* Stand-in for Tencent TUICore's TUICommonDefine (not served here): the call result callback this app passes. */
package com.tencent.qcloud.tuikit;

public class TUICommonDefine {
    public interface Callback {
        void onSuccess();

        void onError(int errorCode, String errorMessage);
    }
}
