/*
 * Wraps MtcEngine's logging for the SDK: each level builds a JRTCParam.Log with a numeric type
 * (info 0, error 1, debug 2) and a prefixed text, then hands it to MtcEngine. Log upload is
 * delegated unchanged.
 */
package com.zenrimex.cloud.jrtc;

import java.util.Locale;

class JRTCLog {

    public static boolean uploadLog(String uploadServer) {
        return MtcEngine.getInstance().uploadLog(uploadServer);
    }

    public static void info(String tag, String log, Object... args) {
        JRTCParam.Log logParam = new JRTCParam.Log();
        logParam.type = 0;
        // The caller's log string is itself a format pattern filled with args, so a literal
        // percent sign in it must be written as %% or formatting fails.
        logParam.log = String.format(Locale.getDefault(), "JRTCLogInfo-%s:%s %s", "4.0.3", tag, String.format(Locale.getDefault(), log, args));
        MtcEngine.getInstance().log(logParam);
    }

    public static void error(String tag, String log, Object... args) {
        JRTCParam.Log logParam = new JRTCParam.Log();
        logParam.type = 1;
        logParam.log = String.format(Locale.getDefault(), "JRTCLogError-%s:%s %s", "4.0.3", tag, String.format(Locale.getDefault(), log, args));
        MtcEngine.getInstance().log(logParam);
    }

    public static void debug(String tag, String log, Object... args) {
        JRTCParam.Log logParam = new JRTCParam.Log();
        logParam.type = 2;
        logParam.log = String.format(Locale.getDefault(), "JRTCLogDebug-%s:%s %s", "4.0.3", tag, String.format(Locale.getDefault(), log, args));
        MtcEngine.getInstance().log(logParam);
    }
}
