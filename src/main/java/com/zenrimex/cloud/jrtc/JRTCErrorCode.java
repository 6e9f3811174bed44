package com.zenrimex.cloud.jrtc;

/**
 * JRTC error codes.
 */

public class JRTCErrorCode {

    /**
     * 0: No error.
     */
    public static final int ERR_NONE = 0;

    /**
     * 1: Normal error.
     */
    public static final int ERR_NORMAL = 1;

    /**
     * 2: Invalid parameter.
     */
    public static final int ERR_INVALID_PARAMETE = 2;

    /**
     * 3: Precondition is invalid.
     */
    public static final int ERR_PRECONDITION = 3;

    /**
     * 4: Object is reused.
     */
    public static final int ERR_REUSE = 4;

    /**
     * 5: Cache error.
     */
    public static final int ERR_CACHE = 5;

    /**
     * 6: Method timeout.
     */
    public static final int ERR_METHOD_TIMEOUT = 6;

    /**
     * 7: Method invalid.
     */
    public static final int ERR_METHOD = 7;

    /**
     * 8: Internal request error.
     */
    public static final int ERR_REQUEST = 8;

    /**
     * 9: Resources is not available.
     */
    public static final int ERR_RESOURCES = 9;

    /**
     * 10: Network error.
     */
    public static final int ERR_NET = 10;

    /**
     * 11: Appkey invalid.
     */
    public static final int ERR_APPKEY = 11;

    /**
     * 12: uid invalid.
     */
    public static final int ERR_UID = 12;

    /**
     * 13: token invalid.
     */
    public static final int ERR_TOKEN = 13;


    /**
     * 14: license.
     */
    public static final int ERR_LICENSE = 14;

    /**
     * 15: No ability.
     */
    public static final int ERR_NO_ABILITY = 15;

    /**
     * 100: Channel error.
     */
    public static final int ERR_CHANNEL_OTHER = 100;

    /**
     * 101: Already join the channel.
     */
    public static final int ERR_CHANNEL_JOIN_ALREADY = 101;

    /**
     * 102: timeout when you join channel.
     */
    public static final int ERR_CHANNEL_JOIN_TIMEOUT = 102;

    /**
     * 103: Wrong parameter when joing channel.
     */
    public static final int ERR_CHANNEL_JOIN_PARAM = 103;


    /**
     * 104: Join channel is denied by server.
     */
    public static final int ERR_CHANNEL_JOIN_REJECT = 104;

    /**
     * 200: Audio device error.
     */
    public static final int ERR_DEVICE_AUDIO = 200;

    /**
     * 201: Video device error.
     */
    public static final int ERR_DEVICE_VIDEO = 201;

    /**
     * 202: Capture device error.
     */
    public static final int ERR_DEVICE_CAPTURE = 202;

    /**
     * 203: Permission device error.
     */
    public static final int ERR_DEVICE_PERMISSION = 203;
}
