/* Stand-in for the Baidu RTC SDK's constants (not served here): only the types this app names. */
package com.baidu.rtc.model;

public class Constants {
    /** How a room is joined: the token the app server hands out. */
    public static class LoginOptions {
        public String tokenStr;
    }

    public static class RtcStream {
    }

    public static class RtcRoomAudioLevel {
    }

    public enum RtcLiveTransferMode {
    }

    public interface IAudioFrameObserve {
    }
}
