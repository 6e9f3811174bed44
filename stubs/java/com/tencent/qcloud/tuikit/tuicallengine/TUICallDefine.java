/* Stand-in for Tencent TUICallEngine's TUICallDefine (not served here): the media types of a call. */
package com.tencent.qcloud.tuikit.tuicallengine;

public class TUICallDefine {
    public enum MediaType { Unknown, Audio, Video }

    /** Extra parameters of a call (room, timeout, user data); the app passes none. */
    public static class CallParams {}
}
