/*
 * Describes one media feed (numeric id, "audio"/"video"/"data" type, optional description and
 * track flags) and converts the id, type and description to and from JSON text; label, stream,
 * track and the three flags are never serialized.
 */
package com.baidu.rtc.model;

import android.text.TextUtils;

import java.math.BigInteger;

import org.json.JSONObject;

public class FeedInfo {
    public BigInteger feedId;
    public String type;
    public String description;
    public static final String AUDIO = "audio";
    public static final String VIDEO = "video";
    public static final String DATA = "data";
    public String label;
    public String streamId;
    public String trackId;
    public boolean enabled;
    public boolean muted;
    public boolean reliable;

    public FeedInfo() {
    }

    public FeedInfo(long feedId, String type) {
        this.feedId = BigInteger.valueOf(feedId);
        this.type = type;
    }

    public String toJson() {
        String ret = "";
        try {
            JSONObject object = new JSONObject();

            // longValue() keeps only the low 64 bits of a larger id; a null feedId throws here,
            // the exception is swallowed and "" is returned.
            object.put("feedId", feedId.longValue());
            object.put("type", type);
            if (!TextUtils.isEmpty(description)) {
                object.put("description", description);
            }
            ret = object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // Missing keys fall back to 0 and ""; if the text is not valid JSON the constructor
            // throws first and every field keeps its previous value.
            feedId = BigInteger.valueOf(object.optLong("feedId", 0));
            type = object.optString("type", "");
            description = object.optString("description", "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
