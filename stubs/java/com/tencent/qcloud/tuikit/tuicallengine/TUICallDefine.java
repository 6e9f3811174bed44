/* Stand-in for Tencent TUICallKit's engine (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.tuicallengine;

public class TUICallDefine {
    public enum MediaType {
        Audio,
        Video
    }
}
