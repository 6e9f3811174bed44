/*
 * A lazily created singleton that initializes MagicAdSDK with the app_id from server extras and
 * supplies the OAID the SDK reads through MagicMSA. Each initSDK call first refreshes the cached
 * OAID from SharedPreferences and from ATDeviceUtils. Changes are persisted and, after a
 * successful init, pushed to the SDK with resetMSA. Then the call fails on a missing app_id,
 * succeeds at once if already initialized, or calls MagicAdSDK.init with a privacy config and a
 * listener that sets isInit. Name, version and screen-size helpers are also exposed to the
 * adapters.
 */
package com.prirara.taku.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.anythink.core.api.ATDeviceUtils;
import com.anythink.core.api.ATInitMediation;
import com.anythink.core.api.MediationInitCallback;
import com.prirara.ad.sdk.mgc.manage.MagicAdSDK;
import com.prirara.ad.sdk.mgc.manage.MagicInitAdListener;
import com.prirara.ad.sdk.mgc.manage.MagicLocation;
import com.prirara.ad.sdk.mgc.manage.MagicMSA;
import com.prirara.ad.sdk.mgc.manage.MagicPrivateConfig;

import java.util.List;
import java.util.Map;

public class MagicAdInitMediation extends ATInitMediation {

    /**
     * This becomes true only in onMagicAdInitSuccess; after a failure it stays false, so the next
     * initSDK call tries again.
     */
    private boolean isInit = false;
    private static MagicAdInitMediation instance;
    private static final String TAG = "MagicAdInitMediation";
    private static final String PREFS_NAME = "magic_ad_init_mediation";
    private static final String KEY_OAID = "key_oaid";
    /**
     * The cached OAID is empty until refreshOaid finds a stored or current value.
     */
    private String oaid = "";

    private MagicAdInitMediation() {

    }

    public static MagicAdInitMediation getInstance() {
        if (instance == null) {
            // Created on the first call and reused by every adapter afterwards.
            instance = new MagicAdInitMediation();
        }
        return instance;
    }

    public String getSdkVersion() {
        return MagicAdSDK.getSDKVersion();
    }


    @Override
    public void initSDK(Context context, Map<String, Object> serverExtra, MediationInitCallback callback) {
        Context applicationContext = context.getApplicationContext();
        String appId = ATInitMediation.getStringFromMap(serverExtra, "app_id");
        // The OAID refresh runs before the app_id check, so the cache is updated even when this
        // call then fails.
        refreshOaid(applicationContext);
        if (TextUtils.isEmpty(appId)) {
            if (callback != null) {
                // The failure message starts with a comma.
                callback.onFail("," + "Magic app_id is empty.");
            }
            return;
        }
        if (isInit) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        MagicAdSDK.init(context, appId, new MagicPrivateConfig() {

            @Override
            public boolean isCanUseLocation() {
                return true;
            }

            @Override
            public MagicLocation getLocation() {
                // A fixed MagicLocation(0, 0) is reported.
                return new MagicLocation(0, 0);
            }

            @Override
            public boolean isCanUsePhoneState() {
                return true;
            }

            @Override
            public String getCarrier() {
                // The carrier, IMEI, Android ID and installed-package getters all return null, so
                // this config supplies none of those values.
                return null;
            }

            @Override
            public boolean isCanUseSensor() {
                return true;
            }

            @Override
            public boolean isCanUseIPAddress() {
                return true;
            }

            @Override
            public boolean isCanUseNetworkState() {
                return true;
            }

            @Override
            public boolean isCanUseWifiState() {
                return true;
            }

            @Override
            public boolean isCanUseMSA() {
                return true;
            }

            @Override
            public MagicMSA getMSA() {
                // The field is read each time the SDK asks, so the latest refreshed OAID is
                // returned.
                if (!TextUtils.isEmpty(oaid)) {
                    return new MagicMSA(oaid, "", "");
                }
                return new MagicMSA("", "", "");
            }

            @Override
            public String getIMEI() {
                return null;
            }

            @Override
            public boolean isCanUseAndroidId() {
                return true;
            }

            @Override
            public String getAndroidId() {
                return null;
            }

            @Override
            public boolean isCanUseInstalledPackages() {
                return true;
            }

            @Override
            public List<String> getInstalledPackages() {
                return null;
            }
        }, new MagicInitAdListener() {
            @Override
            public void onMagicAdInitSuccess() {
                // The flag is set before the callback, so a nested initSDK from inside the
                // callback takes the fast path.
                isInit = true;
                //初始化成功
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onMagicAdInitError(String s) {
                //初始化失败
                if (callback != null) {
                    callback.onFail(s);
                }
            }
        });
    }

    private void refreshOaid(Context context) {
        // The stored value is read only while the cache is empty. If it turns up after init, it is
        // pushed to the SDK.
        if (TextUtils.isEmpty(oaid)) {
            oaid = readStoredOaid(context);
            if (isInit && !TextUtils.isEmpty(oaid)) {
                MagicAdSDK.resetMSA(new MagicMSA(oaid, "", ""));
            }
        }
        String latestOaid = ATDeviceUtils.getOaid();
        // A non-empty value from ATDeviceUtils overrides the cache. For example, cache "" and
        // latest "abc" saves "abc" and, once initialized, pushes it with resetMSA; an equal value
        // does nothing.
        if (!TextUtils.isEmpty(latestOaid) && !TextUtils.equals(latestOaid, oaid)) {
            oaid = latestOaid;
            saveOaid(context, latestOaid);
            Log.i(TAG, "refreshOaid: update cached oaid");
            if (isInit) {
                MagicAdSDK.resetMSA(new MagicMSA(oaid, "", ""));
            }
        }
    }

    private String readStoredOaid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_OAID, "");
    }

    private void saveOaid(Context context, String oaid) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // apply() commits the edit in memory and writes it to disk asynchronously.
        prefs.edit().putString(KEY_OAID, oaid).apply();
    }

    @Override
    public int getAdapterBridgeVersion() {
        return 1;
    }

    public String getName() {
        return "MagicAdSDK";
    }

    public static int getScreenWidth(Context context) {
        // This is the display width in pixels from the context's resources.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getFullScreenHeight(Activity context) {
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        // getRealMetrics reports the full display size without subtracting system decorations.
        context.getWindowManager().getDefaultDisplay().getRealMetrics(localDisplayMetrics);
        return localDisplayMetrics.heightPixels;
    }

    /**
     * This stays 0 until setInitFullScreenHeight is called with an activity.
     */
    private int fullScreenHeight = 0;

    public int getFullScreenHeight() {
        return fullScreenHeight;
    }

    public void setInitFullScreenHeight(Activity context) {
        fullScreenHeight = getFullScreenHeight(context);
    }

}
