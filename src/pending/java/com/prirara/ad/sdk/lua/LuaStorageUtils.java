/*
 * Static helpers for Lua scripts: a string store over KeyValueCache, size parsing turned into
 * width and height objects, and text width measurement with Paint. putValue and getValue share
 * KEY_PREFIX, so a value written under "score" is stored and read as "AD_DB_KEY_score".
 */
package com.prirara.ad.sdk.lua;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.prirara.ad.sdk.d.tree.JsonObject2;
import com.prirara.ad.sdk.d.tree.JsonValue;
import com.prirara.ad.sdk.core.cache.KeyValueCache;
import com.prirara.ad.sdk.util.AdUtils;

public class LuaStorageUtils {

    private static final String KEY_PREFIX = "AD_DB_KEY_";

    /**
     * Reads "key" and "value" from the argument object; an empty key is ignored, and an empty
     * value stores an empty string.
     */
    public static void putValue(JsonObject2 args) {
        String k = args.get("key").optString("");
        String v = args.get("value").optString("");

        if (TextUtils.isEmpty(k)) {
            return;
        }

        if (TextUtils.isEmpty(v)) {
            KeyValueCache.getInstance().putString(KEY_PREFIX + k, "");
        } else {
            KeyValueCache.getInstance().putString(KEY_PREFIX + k, v);
        }
    }

    /**
     * Expects AdUtils to return at least two floats, width first and height second; parseSizeB and
     * parseSizeC build the same shape.
     */
    public static JsonObject2 parseSizeA(String url) {
        JsonObject2 returnData = new JsonObject2();
        float[] size = AdUtils.parseSizeA(url);
        returnData.put("width", size[0]);
        returnData.put("height", size[1]);
        return returnData;
    }

    public static JsonObject2 parseSizeB(String url) {
        JsonObject2 returnData = new JsonObject2();
        float[] size = AdUtils.parseSizeB(url);
        returnData.put("width", size[0]);
        returnData.put("height", size[1]);
        return returnData;
    }

    public static JsonObject2 parseSizeC(String url) {
        JsonObject2 returnData = new JsonObject2();
        float[] size = AdUtils.parseSizeC(url);
        returnData.put("width", size[0]);
        returnData.put("height", size[1]);
        return returnData;
    }

    public static JsonValue measureText(JsonObject2 args) {
        String label = args.get("label").optString("");
        double fontSize = args.get("fontSize").optDouble(0);
        String fontBlod = args.get("fontBlod").optString("");
        // An empty label or a zero font size returns 0 without building a Paint.
        if (TextUtils.isEmpty(label) || fontSize == 0) {
            return JsonValue.ofInt(0);
        }
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 设置是否加粗
        if (!TextUtils.isEmpty(fontBlod)) {
            textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        }
        // 设置字号
        textPaint.setTextSize((float) fontSize);
        // The width is measured at the size passed to setTextSize and returned as a number.
        return JsonValue.ofNumber(textPaint.measureText(label));
    }

    /**
     * Unlike putValue, the argument is the key string itself rather than an object; an empty key
     * and a missing entry both return an empty string.
     */
    public static JsonValue getValue(JsonValue json) {
        String k = json.optString("");

        if (TextUtils.isEmpty(k)) {
            return JsonValue.ofString("");
        }

        return JsonValue.ofString(KeyValueCache.getInstance().getString(KEY_PREFIX + k, ""));
    }

}
