/*
 * Assembles one bid request as a JSON string in an OpenRTB-like layout: a single impression for
 * the given placement, an app object, a device object filled from the cached device info, and a
 * user object carrying the integer app list and ad statistics from AdStatsTracker. Settings from
 * MagicAdManager decide the placement key and whether network type is sent. The statistics are
 * read before recordRequest is called, so the numbers sent describe earlier requests only.
 */
package com.prirara.ad.sdk.bid;

import android.text.TextUtils;

import com.prirara.ad.sdk.ad.manage.MagicAdManager;
import com.prirara.ad.sdk.stats.AdStatsTracker;
import com.prirara.ad.sdk.mgc.manage.ReflectWechat;
import com.prirara.ad.sdk.util.AdUtils;
import com.prirara.ad.sdk.util.DeviceUtils;
import com.prirara.ad.sdk.util.IdUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenRtbRequest {


    /**
     * Every call builds a new request; width, height and bidFloor are written as given with no
     * range check, and a string is returned even if building fails midway.
     */
    public static String buildBidRequest(String appId, String placementId, int impType, int width, int height, int bidFloor) {
        JSONObject requestBody = new JSONObject();
        try {
            // A fresh id on each call, so two requests for the same placement can still be told
            // apart.
            requestBody.put("id", IdUtil.generateId());

            JSONArray impArray = new JSONArray();
            JSONObject imp = new JSONObject();
            // The impression id is fixed at 1 because the array only ever holds this one
            // impression.
            imp.put("id", 1);
            // the placement goes under "slotid" or "tagid" depending on the manager's mode
            if (MagicAdManager.getInstance().isDebugMode()) {
                imp.put("slotid", placementId);
            } else {
                imp.put("tagid", placementId);
            }
            imp.put("imptype", impType);
            imp.put("width", width);
            imp.put("height", height);
          imp.put("bidfloor", bidFloor);

            // The flag is only present when supported; otherwise the key is left out rather than
            // sent as 0.
            if (ReflectWechat.getInstance().isSupportWxMini()) {
                imp.put("support_wxapp", 1);
            }

            impArray.put(imp);
            requestBody.put("imp", impArray);

            JSONObject app = new JSONObject();
            app.put("id", appId);
            app.put("name", DeviceUtils.getDeviceInfo().getAppName());
            app.put("bundle", DeviceUtils.getDeviceInfo().getPackageName());
            app.put("ver", DeviceUtils.getDeviceInfo().getAppVersion());
            requestBody.put("app", app);

            JSONObject device = new JSONObject();
            device.put("ua", DeviceUtils.getDeviceInfo().getUserAgent());
            device.put("make", DeviceUtils.getDeviceInfo().getManufacturer());
            device.put("model", DeviceUtils.getDeviceInfo().getModel());
            device.put("os", "android");
            device.put("osv", DeviceUtils.getOsVersion());
            device.put("w", DeviceUtils.getDeviceInfo().getScreenWidth());
            device.put("h", DeviceUtils.getDeviceInfo().getScreenHeight());
            device.put("dpi", DeviceUtils.getDeviceInfo().getDpi());
            // Each optional identifier from here on is omitted when null or empty, so the device
            // object may lack oaId, did, didmd5, androidId or carrier.
            if (!TextUtils.isEmpty(DeviceUtils.getDeviceInfo().getOaid())) {
                device.put("oaId", DeviceUtils.getDeviceInfo().getOaid());
            }
            // devicetype is 5 for a tablet and 4 otherwise.
            if (DeviceUtils.getDeviceInfo().isTablet()){
                device.put("devicetype", 5);
            }else{
                device.put("devicetype", 4);
            }
            if (!TextUtils.isEmpty(DeviceUtils.getDeviceInfo().getDeviceId())) {
                device.put("did", DeviceUtils.getDeviceInfo().getDeviceId());
            }
            if(!TextUtils.isEmpty(DeviceUtils.getDeviceInfo().getDeviceIdMd5())){
                device.put("didmd5",DeviceUtils.getDeviceInfo().getDeviceIdMd5());
            }
            if (!TextUtils.isEmpty(DeviceUtils.getDeviceInfo().getAndroidId())) {
                device.put("androidId", DeviceUtils.getDeviceInfo().getAndroidId());
            }
            // Network type is reported only when the config allows reading network state.
            if (MagicAdManager.getInstance().getConfig().isCanUseNetworkState()) {
                device.put("connectiontype", AdUtils.getNetworkType(MagicAdManager.getInstance().getContext()));
            }
            if(!TextUtils.isEmpty(DeviceUtils.getDeviceInfo().getCarrier())){
                device.put("carrier",DeviceUtils.getDeviceInfo().getCarrier());
            }
            device.put("region", DeviceUtils.getDeviceInfo().getRegion());
            device.put("lang", DeviceUtils.getDeviceInfo().getLanguage());
            device.put("boot_mark", DeviceUtils.getDeviceInfo().getBootMark());
            device.put("update_mark",DeviceUtils.getDeviceInfo().getUpdateMark());
            // geo is sent only when both coordinates are non-zero; a fix of lat 31.2, lon 0.0
            // fails the check and no geo object is added.
            if(DeviceUtils.getDeviceInfo().getLatitude()!=0&&DeviceUtils.getDeviceInfo().getLongitude()!=0) {
                JSONObject geo = new JSONObject();
                geo.put("lat", DeviceUtils.getDeviceInfo().getLatitude());
                geo.put("lon", DeviceUtils.getDeviceInfo().getLongitude());
                device.put("geo",geo);
            }
            if(!TextUtils.isEmpty(DeviceUtils.getDeviceInfo().getHmsVersion())) {
                device.put("hms_version",DeviceUtils.getDeviceInfo().getHmsVersion());
            }
            if(!TextUtils.isEmpty(DeviceUtils.getDeviceInfo().getAgVersion())) {
                device.put("ag_version",DeviceUtils.getDeviceInfo().getAgVersion());
            }
            requestBody.put("device", device);

            JSONObject user = new JSONObject();


            // The app list is copied element by element as ints, and the applist key is left out
            // when the list is null or empty.
            if(DeviceUtils.getDeviceInfo().getAppList()!=null&&DeviceUtils.getDeviceInfo().getAppList().size()>0) {
                JSONArray apps = new JSONArray();
                for (int i : DeviceUtils.getDeviceInfo().getAppList()) {
                    apps.put(i);
                }
                user.put("applist",apps);
            }
            // The user object always carries these seven statistics fields, whatever the app list
            // check decided.
            user.put("today_data", AdStatsTracker.getInstance().getTodayStatsJson());
            user.put("total_data", AdStatsTracker.getInstance().getTotalStatsJson());
            user.put("active_days", AdStatsTracker.getInstance().getActiveDaysCount());
            user.put("today_scheme_data", AdStatsTracker.getInstance().getTodayAdsJson());
            user.put("total_scheme_data", AdStatsTracker.getInstance().getTotalAdsJson());
            user.put("today_template_data", AdStatsTracker.getInstance().getTodayTargetsJson());
            user.put("total_template_data", AdStatsTracker.getInstance().getTotalTargetsJson());
            requestBody.put("user", user);

            // Reached only when every put above succeeded, so a failed build is not counted as a
            // request.
            AdStatsTracker.getInstance().recordRequest();

        } catch (JSONException e) {
        }
        // A JSONException is swallowed without logging, and the partly built body is returned as
        // it stands.
        return requestBody.toString();
    }
}
