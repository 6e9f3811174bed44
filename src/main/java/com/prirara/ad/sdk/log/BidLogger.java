/*
 * Static front to android.util.Log: each level method forwards to log, which returns early while
 * logging is switched off and otherwise picks the Log call for the level. The on/off switch is one
 * static flag shared by every caller, so turning it off silences all tags at once.
 */
package com.prirara.ad.sdk.log;

import android.util.Log;

public class BidLogger {

    /**
     * Starts true, so output flows until someone calls setEnabled(false).
     */
    private static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        BidLogger.enabled = enabled;
    }

    public static void error(String tag, String content) {
        log(LogLevel.ERROR, tag, content);
    }

    public static void info(String tag, String content) {
        log(LogLevel.INFO, tag, content);
    }

    public static void print(String tag, String content) {
        log(LogLevel.PRINT, tag, content);
    }

    public static void verbose(String tag, String content) {
        log(LogLevel.VERBOSE, tag, content);
    }

    public static void warn(String tag, String content) {
        log(LogLevel.WARN, tag, content);
    }

    private static void log(LogLevel level, String tag, String content) {
        if (!enabled)
            return;

        // Each case passes the same tag and text to the Log method of its level, for example WARN
        // goes to Log.w and ERROR to Log.e.
        switch (level) {
            case VERBOSE:
                Log.v(tag, content);
                break;
            case DEBUG:
                Log.d(tag, content);
                break;
            case INFO:
                Log.i(tag, content);
                break;
            case WARN:
                Log.w(tag, content);
                break;
            case ERROR:
                Log.e(tag, content);
                break;
            default:
                break;
        }
    }

    public static void debug(String tag, String content) {
        log(LogLevel.DEBUG, tag, content);
    }

    private enum LogLevel {
        VERBOSE,
        DEBUG,
        INFO,
        WARN,
        ERROR,
        PRINT;
    }
}
