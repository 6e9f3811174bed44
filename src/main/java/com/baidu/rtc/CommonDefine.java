/*
 * Holds shared strings: log tag names made by putting "brtc_" in front of a module name (ROOM_IMP
 * becomes "brtc_BaiduRtcRoomImp"), and the three login event names in SLILoginEvent.
 */
package com.baidu.rtc;

public class CommonDefine {

    /**
     * Changing PREFIX renames every tag below at once.
     */
    public static final String PREFIX="brtc_";

    public static final String ROOM_IMP = PREFIX + "BaiduRtcRoomImp";
    public static final String DATA_CHANNEL = PREFIX + "DataChannel";
    public static final String MODEL=PREFIX +"model";
    public static final String UTIL=PREFIX+"util";
    public static final String LAST_MILE=PREFIX+"LastMile";
    public static final String LOG=PREFIX+"Log";
    public static final String STATISTICS=PREFIX+"Statistics";
    public static final String PEER_CONNECTION=PREFIX+"peerConnection";
    public static final String NETWORK=PREFIX+"network";

    public interface SLILoginEvent {
        String ENTER_BEGIN = "ENTER_BEGIN";
        String ENTER_SUCCESS = "ENTER_SUCCESS";
        String ENTER_FAILED ="ENTER_FAILED";
    }
}
