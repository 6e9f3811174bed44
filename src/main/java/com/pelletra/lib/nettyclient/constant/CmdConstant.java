/*
 * Command names matched against the fourth '*'-separated field of each incoming frame to pick the
 * CmdService that handles it.
 */
package com.pelletra.lib.nettyclient.constant;

/**
 * 指令常量
 *
 */
public interface CmdConstant {
    String ADD_PHL = "ADD_PHL";
    String DEL_PHL = "DEL_PHL";
    String MOD_PHL = "MOD_PHL";
    String PHL_LIST = "PHL_LIST";
    String SMS_LIST = "SMS_LIST";
    String DEL_SMS = "DEL_SMS";
    String DEL_ALL_SMS = "DEL_ALL_SMS";
    String LK = "LK";
    String KA = "KA";
}
