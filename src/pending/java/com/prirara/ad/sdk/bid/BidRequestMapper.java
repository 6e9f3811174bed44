/*
 * Turns caller-supplied bid parameters into a JSON string, adding app and device fields from
 * DeviceUtils on top of them.
 */
package com.prirara.ad.sdk.bid;

import com.prirara.ad.sdk.core.log.BidLogger;
import com.prirara.ad.sdk.util.DeviceUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bid 请求参数映射器
 */
public class BidRequestMapper {

    public static String buildBidJson(Map<String, Object> bidParams) {
        // Caller entries are copied first, so any caller key with the same name as one of the
        // fields below is overwritten by the device value.
        JSONObject json = new JSONObject(bidParams);

        try {
            json.put("appid", DeviceUtils.getDeviceInfo().getAppId());

            json.put("app_name", DeviceUtils.getDeviceInfo().getAppName());
            json.put("app_ver", DeviceUtils.getDeviceInfo().getAppVersion());
            json.put("make", DeviceUtils.getDeviceInfo().getManufacturer());
            json.put("model", DeviceUtils.getDeviceInfo().getModel());
            json.put("os", "android");
            json.put("osv", DeviceUtils.getOsVersion());
            json.put("sdk_ver", "0.0.62");
        } catch (JSONException e) {
            // On failure the error is logged, and the fields added so far are still returned.
            BidLogger.error("BidRequest error", e.toString());
        }

        return json.toString();
    }


}
