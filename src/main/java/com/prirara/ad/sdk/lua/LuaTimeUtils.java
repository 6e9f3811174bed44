/*
 * Clock readings for Lua scripts, each taken from the system wall clock through a new Date.
 */
package com.prirara.ad.sdk.lua;

import java.util.Date;

public class LuaTimeUtils {
    public static long nowMillis() {
        return new Date().getTime();
    }

    public static long nowSeconds() {
        // Integer division truncates, so 1999 ms reads as 1 s.
        return new Date().getTime() / 1000;
    }

    public static long millisBeforeDays(int days) {
        // For days 2 this gives now minus 172,800,000 ms; days*24*60*60 is multiplied as int
        // before the long 1000L, so days must stay below 24,856.
        return new Date().getTime() - days * 24 * 60 * 60 * 1000L;
    }
}
