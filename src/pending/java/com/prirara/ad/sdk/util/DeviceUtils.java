/*
 * Gathers device, app and identifier data into one lazily created DeviceInfo held in a static
 * field, and offers standalone helpers for screen metrics, permissions, package versions and
 * locale. In fillDeviceInfo, each identifier is read from the device when MagicPrivateConfig
 * allows it, then replaced by a non-empty value supplied in the config, then normalised to an
 * empty string if still empty. Installed apps become integer ids through AppIdResolver. These ids
 * are cached in KeyValueCache as a comma-joined string with a timestamp and reused for up to seven
 * days.
 */
package com.prirara.ad.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.prirara.ad.sdk.ad.manage.AppIdResolver;
import com.prirara.ad.sdk.internal.storage.KeyValueCache;
import com.prirara.ad.sdk.internal.device.PermissionChecker;
import com.prirara.ad.sdk.internal.device.ScreenUtils;
import com.prirara.ad.sdk.internal.log.BidLogger;
import com.prirara.ad.sdk.mgc.manage.MagicPrivateConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class DeviceUtils {
    private static final String TAG = "DeviceUtils";
    /**
     * Created by getDeviceInfo and then updated in place by fillDeviceInfo and updateImei; all
     * callers share this one instance.
     */
    private static DeviceInfo deviceInfo;

    private static final String INSTALL_APPS_KEY = "mgc_install_apps";
    private static final String INSTALL_APPS_TIME_KEY = "mgc_install_apps_time";
    /**
     * Seven days in milliseconds: 7 * 24 * 60 * 60 * 1000 = 604,800,000.
     */
    private static final long CACHE_TTL_MS = 7L * 24L * 60L * 60L * 1000L;

    public static String appType = "app";
    /**
     * Updates the shared DeviceInfo rather than building a new one, so fields not touched on this
     * call keep earlier values. A null context leaves everything unchanged; config must not be
     * null.
     */
    public static void fillDeviceInfo(Context c, MagicPrivateConfig config) {
        if (c == null) return;
        DeviceInfo info = getDeviceInfo();
        info.setUserAgent(getUserAgent(c));
        info.setAppName(getAppName(c));
        info.setResolution(ScreenUtils.getScreenWidth(c) + "x" + ScreenUtils.getScreenHeight(c));
        info.setAppVersion(DeviceUtils.getAppVersionName(c));
        info.setPackageName(getPackageName(c));
        // For each identifier here, only a non-empty value replaces the stored one, and its MD5
        // hex is stored with it.
        if (config.getMSA() != null){
            if (!TextUtils.isEmpty(config.getMSA().getOaid())){
                info.setOaid(config.getMSA().getOaid());
                info.setOaidMd5(Md5Utils.md5Hex(config.getMSA().getOaid()));
            }
            if (!TextUtils.isEmpty(config.getMSA().getVaid())){
                info.setVaid(config.getMSA().getVaid());
                info.setVaidMd5(Md5Utils.md5Hex(config.getMSA().getVaid()));
            }
            if (!TextUtils.isEmpty(config.getMSA().getAaid())){
                info.setAaid(config.getMSA().getAaid());
                info.setAaidMd5(Md5Utils.md5Hex(config.getMSA().getAaid()));
            }
        }
        // Order matters: the device Android ID is read first, then a non-empty config value
        // overrides it, then an empty result becomes "" in both fields. For example, with reading
        // allowed and config id "abc", the stored id is "abc" whatever the device returned.
        if (config.isCanUseAndroidId()){
            info.setAndroidId(getAndroidId(c));
            info.setAndroidIdMd5(Md5Utils.md5Hex(info.getAndroidId()));
        }
        if (!TextUtils.isEmpty(config.getAndroidId())){
            info.setAndroidId(config.getAndroidId());
            info.setAndroidIdMd5(Md5Utils.md5Hex(config.getAndroidId()));
        }
        if (TextUtils.isEmpty(info.getAndroidId())){
            info.setAndroidId("");
            info.setAndroidIdMd5("");
        }

        if (config.getLocation() != null){
            info.setLongitude(config.getLocation().getLon());
            info.setLatitude(config.getLocation().getLat());
        }
        // IMEI follows the same read, override and normalise order as the Android ID.
        if (config.isCanUsePhoneState()){
            String iemi = getImei(c);
            info.setImei(iemi);
            info.setImeiMd5(Md5Utils.md5Hex(iemi));
        }
        if (!TextUtils.isEmpty(config.getIMEI())){
            info.setImei(config.getIMEI());
            info.setImeiMd5(Md5Utils.md5Hex(config.getIMEI()));
        }
        if (TextUtils.isEmpty(info.getImei())){
            info.setImei("");
            info.setImeiMd5("");
        }
        info.setScreenWidth(DeviceUtils.getScreenWidth(c));
        info.setScreenHeight(DeviceUtils.getScreenHeight(c));
        info.setDensityDpi(DeviceUtils.getDensityDpi(c));
        if (DeviceUtils.isLargeScreen(c)) {
            info.setLargeScreen(true);
        } else {
            info.setLargeScreen(false);
        }
        // Carrier uses the same order. getCarrierName returns "unknown" rather than empty, so the
        // final check only applies when neither source has set a value.
        if (config.isCanUsePhoneState())
            info.setCarrier(getCarrierName(c));
        if (!TextUtils.isEmpty(config.getCarrier()))
            info.setCarrier(config.getCarrier());
        if (TextUtils.isEmpty(info.getCarrier()))
            info.setCarrier("");

        info.setCountry(DeviceUtils.getCountry2());
        // Stored as language_country from the default locale: "en" and "US" give "en_US", and a
        // locale with no country ends in a bare underscore.
        info.setLanguage(DeviceUtils.getLanguage2() + "_" + getCountry2());

        String mark="";
        String update="";
        // Exceptions from BootUtils are swallowed and, like empty results, leave both marks as "".
        try {
            mark = BootUtils.getBootMark();
            update = BootUtils.getUpdateMark();
        } catch (Exception ex) {
        }
        if (TextUtils.isEmpty(mark))
            mark = "";

        if (TextUtils.isEmpty(update))
            update = "";

        Log.d("deviceinfo", "mark=" + mark+":"+update);

        info.setBootMark(mark);
        info.setUpdateMark(update);

        // When the config supplies package names they are applied second, so they replace the
        // device scan.
        if (config.isCanUseInstalledPackages()) {
            List<Integer> appIds = getInstalledAppIds(c);
            info.setInstalledApps(appIds);
        }
        if (config.getInstalledPackages() != null && config.getInstalledPackages().size() > 0 ){
            List<Integer> appIds = toAppIds(config.getInstalledPackages());
            info.setInstalledApps(appIds);
        }


        // Each version is the versionCode string of a fixed package, or "" when that package is
        // absent.
        String version1 = getHwidVersion(c);
        String version2 = getAppMarketVersion(c);
        if (TextUtils.isEmpty(version1)){
            info.setHwidVersion("");
        }else {
            info.setHwidVersion(version1);
        }

        if (TextUtils.isEmpty(version2)){
            info.setAppMarketVersion("");
        }else{
            info.setAppMarketVersion(version2);
        }
    }

    /**
     * Null or empty input is ignored so an existing IMEI is kept. Because it goes through
     * getDeviceInfo, it works before or after fillDeviceInfo.
     */
    public static void updateImei(String imei) {
        if (TextUtils.isEmpty(imei)) return;
        DeviceInfo info = getDeviceInfo();
        info.setImei(imei);
        info.setImeiMd5(Md5Utils.md5Hex(imei));
    }

    /**
     * Any exception from the WebView call yields "".
     */
    private static String getUserAgent(Context context) {
        if (context == null) {
            return "";
        }

        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
           return "";
        }
    }

    /**
     * Creates the shared object on first call and fills only the build-fixed fields; later calls
     * return the same instance.
     */
    public static DeviceInfo getDeviceInfo() {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo();
            deviceInfo.setBrand(android.os.Build.BRAND);
            deviceInfo.setModel(android.os.Build.MODEL);
            deviceInfo.setOsVersion(android.os.Build.VERSION.RELEASE);
        }
        return deviceInfo;
    }

    public static String getModel() {
        return android.os.Build.MODEL;
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Returns "" when the permission is missing, the service is absent or the call throws.
     * getDeviceId itself can return null, which fillDeviceInfo normalises.
     */
    public static String getImei(Context context) {
        if (hasPhoneStatePermission(context)) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    return tm.getDeviceId();
                }
            } catch (Exception e) {
            }
        }
        return "";
    }

    /**
     * A non-empty list cached within the last seven days is returned without querying
     * PackageManager. Otherwise each installed application's package name is mapped through
     * AppIdResolver, names resolving to -1 are dropped, and a non-empty result is saved with the
     * current time. An exception returns whatever was collected so far, unsaved.
     */
    public static List<Integer> getInstalledAppIds(Context context) {
        List<Integer> cachedIds = loadCachedInstalledAppIds();
        if (cachedIds != null && cachedIds.size() > 0) {
            return cachedIds;
        }
        List<Integer> appIdList = new ArrayList<Integer>();
        try {
            PackageManager pm = context.getPackageManager();
            List<ApplicationInfo> installedPackages = pm.getInstalledApplications(0);
            for (ApplicationInfo packageInfo : installedPackages) {
                Integer appId = AppIdResolver.getAppId(packageInfo.packageName);
                if (appId != -1) {
                    appIdList.add(appId);
                }
            }
            saveInstalledAppIds(appIdList);
        } catch (Exception e) {
        }

        return appIdList;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Starts from "unknown" and changes only when the phone-state check passes and the SIM
     * operator code begins with a listed prefix. For example, "46011" matches the third group. Any
     * other code, or an exception, keeps "unknown".
     */
    public static String getCarrierName(Context context) {
        String carrier = "unknown";
        try {
            if (PermissionChecker.canReadPhoneState(context)) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String operator = telephonyManager != null ? telephonyManager.getSimOperator() : "";
                if (!TextUtils.isEmpty(operator)) {
                    // MCC 460 operator codes
                    if (operator.startsWith("46000") || operator.startsWith("46002")
                            || operator.startsWith("46004") || operator.startsWith("46007")) {
                        carrier = "mobile";
                    } else if (operator.startsWith("46001") || operator.startsWith("46006") || operator.startsWith("46009")) {
                        carrier = "unicom";
                    } else if (operator.startsWith("46003") || operator.startsWith("46005") || operator.startsWith("46011")) {
                        carrier = "telecom";
                    }
                }
            }
        } catch (Exception e) {
        }
        return carrier;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return hasPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Masks the size bits of screenLayout and compares them with the LARGE constant, so both large
     * and xlarge count.
     */
    public static boolean isLargeScreen(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        return (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Compares the longest side of the full physical display with the longest side of the
     * app-usable area, and treats any difference as a navigation bar. A usable size of zero counts
     * as no bar.
     */
    public static boolean hasNavigationBar(WindowManager mWindowManager) {
        return getDisplayMaxSide(mWindowManager) != 0 && getRealMaxSide(mWindowManager) != getDisplayMaxSide(mWindowManager);
    }

    public static int getRealMaxSide(WindowManager mWindowManager) {
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getRealMetrics(mDisplayMetrics);
        int realHeight = mDisplayMetrics.heightPixels;
        int realWidth = mDisplayMetrics.widthPixels;

        int realMax = realHeight > realWidth ? realHeight : realWidth;

        return realMax;
    }

    public static int getDisplayMaxSide(WindowManager mWindowManager) {
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
        int mDisplayHeight = mDisplayMetrics.heightPixels;
        int mDisplayWidth = mDisplayMetrics.widthPixels;

        int mDisplayMax = mDisplayHeight > mDisplayWidth ? mDisplayHeight : mDisplayWidth;

        return mDisplayMax;
    }
    /**
     * Returns the difference along the longer side: real 2400 and usable 2280 give 120 px, and
     * equal sides give 0.
     */
    public static int getNavigationBarHeight(WindowManager mWindowManager) {
        int navibarHeight = 0;
        BidLogger.debug("******", "getNavigationBarHeight 111: ");
        if (hasNavigationBar(mWindowManager)) {
            BidLogger.debug("******", "getNavigationBarHeight 222: ");
            navibarHeight = getRealMaxSide(mWindowManager) - getDisplayMaxSide(mWindowManager);
        }
        return navibarHeight;
    }

    public static int getFullScreenHeight(final Context context, WindowManager mWindowManager) {
        return context.getResources().getDisplayMetrics().heightPixels + getNavigationBarHeight(mWindowManager);
    }

    public static float pxToDp(Context context, float px) {
        return px / getDensity(context);
    }

    /**
     * Adding 0.5 before the int cast rounds to nearest instead of truncating: 10 dp at density
     * 2.75 is 27.5, plus 0.5 casts to 28.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * getDensity(context) + 0.5);
    }

    public static boolean hasPermission(Context context, String permission) {

        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * The brand is URL-encoded as UTF-8, then joined to model and OS version with underscores.
     * Brand "A B", model "M1" and version "12" give "A+B_M1_12".
     */
    public static String getDeviceSignature(Context context) {
        String brand = DeviceUtils.getBrand();
        brand = TextUtils.isEmpty(brand) ? "" : brand;
        try {
            brand = URLEncoder.encode(DeviceUtils.getBrand(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return brand + "_" + DeviceUtils.getModel() + "_" + DeviceUtils.getOsVersion();
    }


    public static String getBrand() {
        return android.os.Build.BRAND;
    }

    /**
     * Returns the app's own label from the package manager, or "Unknown" if its package cannot be
     * found.
     */
    public static String getAppName(Context context){

        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            return packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "Unknown";
        }
    }

    /**
     * Returns "" when the version name is null or empty, or when the lookup throws.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            int versionCode = pi.versionCode;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception ex) {
        }
        return versionName;
    }

    public static String getHwidVersion(Context context) {
        String version = DeviceUtils.getVersionCode(context, "com.huawei.hwid");
        if (version == null) {
            version = "";
        }
        return version;
    }

    private static String getAppMarketVersion(Context context) {
        String version = DeviceUtils.getVersionCode(context, "com.huawei.appmarket");
        if (version == null) {
            version = "";
        }
        return version;
    }

    /**
     * Returns null for an empty name, a null context, a missing package or any other lookup error.
     * GET_META_DATA also loads the package's meta-data.
     */
    public static PackageInfo getPackageInfo2(final Context context, String mpackageName) {
        if (TextUtils.isEmpty(mpackageName)) {
            return null;
        }

        PackageInfo pi = null;
        if (context != null) {
            try {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    pi = pm.getPackageInfo(mpackageName, PackageManager.GET_META_DATA);
                }
            } catch (PackageManager.NameNotFoundException e) {
               Log.w(TAG, "getPackageInfo NameNotFoundException");
            } catch (Exception e) {
                Log.w(TAG, "getPackageInfo Exception");
            }
        }
        return pi;
    }

    /**
     * Uses the integer versionCode, not versionName, so the result is digits such as "120"; null
     * means the package info was unavailable.
     */
    public static String getVersionCode(final Context context, String packageName) {
        try {
            PackageInfo mPackageInfo = getPackageInfo2(context, packageName);
            if (mPackageInfo != null) {
                return String.valueOf(mPackageInfo.versionCode);
            }
        } catch (AndroidRuntimeException re) {
            Log.w(TAG, "getVersionCode fail");
        } catch (Exception e) {
            Log.w(TAG, "getVersionCode fail");
        }
        return null;
    }

    /**
     * Teardown order: stop loading, blank the page, drop history, detach from any parent, then
     * destroy, because a WebView should be removed from the view tree before destroy.
     */
    private static void resetWebView(WebView webview) {
        if (webview == null) {
            return;
        }
        try {
            webview.stopLoading();
            webview.loadUrl("about:blank");
            webview.clearHistory();
            if (webview.getParent() instanceof ViewGroup) {
                ((ViewGroup) webview.getParent()).removeView(webview);
            }
            webview.removeAllViews();
            webview.destroy();

        } catch (Exception e) {
        }
    }

    /**
     * Any exception leaves "". The lookup itself can return null, which fillDeviceInfo turns into
     * "".
     */
    public static String getAndroidId(final Context context) {
        String androidId = "";
        try {
            androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {

        }
        return androidId;
    }


    /**
     * Both read the current default locale, so they follow changes to that default; either code
     * may be "".
     */
    public static String getLanguage2() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    public static String getCountry2() {
        Locale locale = Locale.getDefault();
        return locale.getCountry();
    }

    /**
     * Null or empty lists are not saved, so the cache never pairs an empty entry with a fresh
     * timestamp.
     */
    private static void saveInstalledAppIds(List<Integer> appIdList) {
        if (appIdList == null || appIdList.size() <= 0) return;
        KeyValueCache cache = KeyValueCache.getInstance();
        cache.putString(INSTALL_APPS_KEY, joinIds(appIdList));
        cache.putLong(INSTALL_APPS_TIME_KEY, System.currentTimeMillis());
    }

    /**
     * Returns null rather than an empty list when no timestamp is stored, when the stored string
     * parses to nothing, or when the entry is too old. A too-old entry is also cleared: saved 8
     * days ago gives now - ts = 691,200,000 > 604,800,000. Null sends getInstalledAppIds back to a
     * fresh scan.
     */
    private static List<Integer> loadCachedInstalledAppIds() {
        KeyValueCache cache = KeyValueCache.getInstance();
        long ts = cache.getLong(INSTALL_APPS_TIME_KEY, 0L);
        if (ts <= 0) return null;
        if (System.currentTimeMillis() - ts > CACHE_TTL_MS) {
            clearCachedInstalledApps(cache);
            return null;
        }
        String cached = cache.getString(INSTALL_APPS_KEY, "");
        List<Integer> ids = parseIdList(cached);
        if (ids.size() > 0) return ids;
        return null;
    }

    private static void clearCachedInstalledApps(KeyValueCache cache) {
        cache.putString(INSTALL_APPS_KEY, "");
        cache.putLong(INSTALL_APPS_TIME_KEY, 0L);
    }

    /**
     * Joins with no trailing comma: [3, 17, 42] becomes "3,17,42", the form parseIdList reads
     * back.
     */
    private static String joinIds(List<Integer> appIdList) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < appIdList.size(); i++) {
            if (i > 0) sb.append(",");
            sb.append(appIdList.get(i));
        }
        return sb.toString();
    }

    /**
     * StringTokenizer skips empty tokens, and non-integer tokens are dropped silently, so
     * "3,,x,42" yields [3, 42].
     */
    private static List<Integer> parseIdList(String value) {
        List<Integer> list = new ArrayList<>();
        if (TextUtils.isEmpty(value)) return list;
        StringTokenizer tokenizer = new StringTokenizer(value, ",");
        while (tokenizer.hasMoreTokens()) {
            try {
                list.add(Integer.parseInt(tokenizer.nextToken()));
            } catch (Exception ignore) {
            }
        }
        return list;
    }

    /**
     * Same mapping as the device scan but without caching; null or empty input gives an empty
     * list.
     */
    public static List<Integer> toAppIds(List<String> packageNames) {
        List<Integer> appIdList = new ArrayList<Integer>();
        if (packageNames != null && packageNames.size() > 0) {
            for (String packageName : packageNames) {
                Integer appId = AppIdResolver.getAppId(packageName);
                if (appId != -1) {
                    appIdList.add(appId);
                }
            }
        }
        return appIdList;
    }

}
