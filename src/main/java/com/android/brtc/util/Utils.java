/*
 * Builds an int identifier for the device and maps numeric RTC state codes to readable constant
 * names.
 */
package com.android.brtc.util;

import android.os.Build;

public class Utils {
    public static int getDeviceUid() {
        // The result is a fixed base, plus the serial hash remainder, plus a random 0–9999. Two
        // calls on the same device therefore usually differ. Because % keeps the sign of hashCode,
        // the serial term lies between -99999 and 99999.
        int deviceUid = 78657895 +
                Build.SERIAL.hashCode() % 100000 +
                (int)(Math.random() * 10000);
        return deviceUid;
    }

    public static String getStateString(int state) {
        String str;
        // Codes 2100–2109 map to slow-link levels 0–9, codes 1–4 to connection states and codes
        // 500–503 to errors. Any other value returns "unknow state!" rather than null.
        switch (state) {
            case 2100:
                str = "RTC_STATE_STREAM_SLOW_LINK_LEVEL0";
                break;
            case 2101:
                str = "RTC_STATE_STREAM_SLOW_LINK_LEVEL1";
                break;
            case 2102:
                str = "RTC_STATE_STREAM_SLOW_LINK_LEVEL2";
                break;
            case 2103:
                str = "RTC_STATE_STREAM_SLOW_LINK_LEVEL3";
                break;
            case 2104:
                str = "RTC_STATE_STREAM_SLOW_LINK_LEVEL4";
                break;
            case 2105:
                str = "RTC_STATE_STREAM_SLOW_LINK_LEVEL5";
                break;
            case 2106:
                str = "RTC_STATE_STREAM_SLOW_LINK_LEVEL6";
                break;
            case 2107:
                str = "RTC_STATE_STREAM_SLOW_LINK_LEVEL7";
                break;
            case 2108:
                str = "RTC_STATE_STREAM_SLOW_LINK_LEVEL8";
                break;
            case 2109:
                str = "RTC_STATE_STREAM_SLOW_LINK_LEVEL9";
                break;
            case 1:
                str = "CONNECTION_STATE_DISCONNECTED";
                break;
            case 2:
                str = "CONNECTION_STATE_CONNECTING";
                break;
            case 3:
                str = "CONNECTION_STATE_CONNECTED";
                break;
            case 4:
                str = "CONNECTION_STATE_RECONNECTING";
                break;
            case 500:
                str = "ERR_LOGIN_ROOM_PARAMS";
                break;
            case 501:
                str = "ERR_CHANNEL_IO_EXCEPTION";
                break;
            case 502:
                str = "ERR_CHANNEL_DISCARD_BY_REMOTE";
                break;
            case 503:
                str = "ERR_AUDIO_DEVICE_RECORD";
                break;
            default:
                str = "unknow state!";
                break;
        }
        return str;
    }
}
