/*
 * Gives Lua scripts a fixed version string and passString, which re-wraps the argument's string
 * value, using an empty string as the optString fallback.
 */
package com.prirara.ad.sdk.lua;

import android.text.TextUtils;

import com.prirara.ad.sdk.d.tree.JsonValue;

public class AdLuaUtils {

    public static JsonValue getVersion() {
        return JsonValue.ofString("0.0.62");
    }

    public static JsonValue passString(JsonValue json) {
        String s = json.optString("");

        if (TextUtils.isEmpty(s)) {

        }

        return JsonValue.ofString(s);
    }
}
