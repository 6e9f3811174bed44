/*
 * Static helpers for an ad SDK with three jobs: turning JsonObject2 trees into Java maps and
 * lists, launching things on the device (URLs, other apps, APK installs, in-SDK web pages), and
 * probing device state such as foreground status, media dimensions and network type. The helpers
 * share no state, so each call stands alone. Most launching methods add FLAG_ACTIVITY_NEW_TASK so
 * they work from a non-Activity Context, and several swallow exceptions and report failure through
 * a false or empty return instead.
 */
package com.prirara.ad.sdk.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.prirara.ad.sdk.R;
import com.prirara.ad.sdk.core.json.JsonObject2;
import com.prirara.ad.sdk.core.json.JsonValue;
import com.prirara.ad.sdk.core.net.NetworkUtil;
import com.prirara.ad.sdk.mgc.ad.base.MagicWebDialog;
import com.prirara.ad.sdk.mgc.ad.web.MagicWebActivity;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AdUtils {
    /**
     * Builds a string of count characters, each drawn uniformly from the 36 lowercase letters and
     * digits; a count of 0 or less gives an empty string. A new Random is created on every call.
     */
    public static String randomAlphanumeric(int count) {
        final Random random = new Random();
        final StringBuffer buffer = new StringBuffer();
        final String alphabet = "abcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < count; i++) {
            buffer.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return buffer.toString();
    }

    /**
     * Flattens one level only: non-object values are stored as the text from optString with an
     * empty default, while object values are stored as the JsonObject2 itself, unconverted. Object
     * values for which optObject yields null are left out of the map.
     */
    public static Map<String, Object> toMap(JsonObject2 object) {
        final Map<String, Object> map = new HashMap<>();
        final JsonValue[] keys = object.keys();

        for (int i = 0; i < keys.length; i++) {
            final String key = keys[i].optString("");
            if (!object.get(keys[i]).isObject()) {
                map.put(key, object.get(keys[i]).optString(""));
            } else {
                JsonObject2 jsonObject = object.get(keys[i]).optObject(null);
                if (jsonObject != null) {
                    map.put(key, jsonObject);
                }
            }
        }
        return map;
    }


    /**
     * Unlike toMap, this converts nested objects: a non-empty object becomes a List built by
     * toList, and an empty one becomes an empty map via toMap. A null argument gives an empty map,
     * and scalar values are stored as strings.
     */
    public static Map<String, Object> toNestedMap(JsonObject2 object) {
        final Map<String, Object> map = new HashMap<>();
        if (object == null) {
            return map;
        }
        final JsonValue[] keys = object.keys();

        for (int i = 0; i < keys.length; i++) {
            final String key = keys[i].optString("");
            final JsonValue json = object.get(keys[i]);
            if (!json.isObject()) {
                map.put(key, json.optString(""));
            } else {
                final JsonObject2 jsonObject = json.optObject(null);
                if (jsonObject != null) {
                    if (hasElements(jsonObject)) {
                        map.put(key, toList(jsonObject));
                    } else {
                        map.put(key, toMap(jsonObject));
                    }
                }
            }
        }
        return map;
    }

    private static boolean hasElements(JsonObject2 object) {
        return object.length() > 0;
    }

    /**
     * Reads elements by position from 1 through length() inclusive, so positions are one-based
     * here; for length 3 it calls getAt(1), getAt(2) and getAt(3). Nested non-empty objects
     * recurse into lists, empty ones become maps, and everything else becomes a string.
     */
    private static List<Object> toList(JsonObject2 object) {
        final List<Object> list = new ArrayList<>();
        final int length = object.length();
        for (int i = 1; i <= length; i++) {
            final JsonValue json = object.getAt(i);
            if (json.isObject()) {
                if (hasElements(json.optObject(null))) {
                    list.add(toList(json.optObject(null)));
                } else {
                    list.add(toMap(json.optObject(null)));
                }
            } else {
                list.add(json.optString(""));
            }
        }
        return list;
    }

    /**
     * Checks resolveActivity first so that a URI with no handling app returns false instead of
     * making startActivity throw; NEW_TASK lets a non-Activity Context start it.
     */
    public static boolean openViewIntent(Context paramActivity, String uri) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(uri));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (i.resolveActivity(paramActivity.getPackageManager()) != null) {
            paramActivity.startActivity(i);
            return true;
        }
        return false;
    }

    /**
     * Passes an empty package, so openUrlWithPackage skips its package-matching step and goes
     * straight to the default open.
     */
    public static boolean openUrl(Context context, String url, boolean isOpenBrowser) {
        return openUrlWithPackage(context, url, isOpenBrowser, "");
    }

    public static boolean openUrlWithPackage(Context context, String url, boolean isOpenBrowser, String marketPkg) {
        if (null == context || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // 指定了包名时，先判断该包名能否处理此链接
            if (!TextUtils.isEmpty(marketPkg)) {
                // Only the activities reported for this intent are searched, so marketPkg is used
                // only when that package declares a handler for the URL; if it does not, or
                // starting it fails, control falls through to the default open below.
                List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                boolean match = false;
                if (null != activities && activities.size() > 0) {
                    for (ResolveInfo info : activities) {
                        if (null != info && null != info.activityInfo && marketPkg.equals(info.activityInfo.packageName)) {
                            match = true;
                            break;
                        }
                    }
                }
                if (match) {
                    // 使用指定包名打开
                    try {
                        Intent newIntent = new Intent(intent);
                        newIntent.setPackage(marketPkg);
                        // The chooser is a new Intent with an empty title, so it gets its own
                        // NEW_TASK flag for starting from a non-Activity Context.
                        Intent intentChooser = Intent.createChooser(newIntent, "");
                        intentChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intentChooser);
                        return true;
                    } catch (Exception e) {
                    }
                }
            }

            // 未能按指定包名打开：按系统默认方式打开
            if (isOpenBrowser) {
                // 先检查是否有安装相应
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                    return true;
                } else {
                    return false; // 未匹配到相应应用
                }
            } else {
                // With isOpenBrowser false there is no resolve check; if no app handles the URL,
                // startActivity throws and the outer catch turns that into false.
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    // 找到本应用所在进程时：既不在前台也不可见则返回 true
    public static boolean isAppInBackground(Context context) {
        if (null == context) {
            return false;
        }
        String pkgName = context.getPackageName();
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }

        try {
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            if (processes == null) {
                return false;
            }
            // The first process whose package list contains this app decides the answer, and any
            // importance other than foreground or visible counts as background. If no process
            // lists the package, or the query throws, the result is false.
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (null == process || process.pkgList == null) {
                    continue;
                }
                for (String pkg : process.pkgList) {
                    if (pkgName.equals(pkg)) {
                        return (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                                && (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;

    }

    // 获取当前前台应用的包名（不含本应用），获取失败返回空字符串
    @SuppressWarnings("deprecation")
    public static String getForegroundPackage(Context context) {
        if (null == context) {
            return "";
        }
        String pkgName = context.getPackageName();
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return "";
        }

        // 首选:使用 ActivityManager.getRunningTasks() API
        try {
            // Asks only for the single most recent task. If its top activity belongs to this app,
            // or nothing comes back, the process scan below is tried instead.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
            if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
                ComponentName cn = runningTaskInfos.get(0).topActivity;
                if (cn != null) {
                    String foregroundName = cn.getPackageName();
                    if (!TextUtils.equals(foregroundName, pkgName)) {
                        return foregroundName;
                    }
                }
            }
        } catch (Exception e) {

        }

        // 备选: 使用 ActivityManager.getRunningAppProcesses() API
        try {
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            if (processes == null) {
                return "";
            }
            // Takes the first foreground process whose first listed package is not this app; a
            // foreground process of this app is skipped and the scan goes on.
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (null == process) {
                    continue;
                }
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (process.pkgList == null || process.pkgList.length <= 0) {
                        continue;
                    }
                    String foregroundName = process.pkgList[0];
                    if (!TextUtils.equals(foregroundName, pkgName)) {
                        return foregroundName;
                    }
                }
            }
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * The result length depends on the branch: a video with a video track gives width, height and
     * duration in seconds, while images and every fallback give two values, so callers must check
     * the length before reading index 2. Video is tested first, so a path matching both checks is
     * measured as video.
     */
    public static float[] getMediaSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return new float[]{0, 0};
        }

        if (isVideoFile(path)) {
            return getVideoSize(path);
        } else if (isImageFile(path)) {
            return getImageSize(path);
        } else {
            return new float[]{0, 0};
        }
    }

    /**
     * A path inside the SDK's video cache directory counts as video whatever its extension;
     * otherwise the MIME type is guessed from the file name alone, without reading the file.
     */
    public static boolean isVideoFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (path.contains(File.separator + CacheFileUtils.VIDEO_DIR + File.separator)) {
            return true;
        } else {
            String mimeType = URLConnection.guessContentTypeFromName(path);
            return mimeType != null && mimeType.startsWith("video/");
        }
    }

    /**
     * Same two-step test as isVideoFile, using the image cache directory and image/ MIME types.
     */
    public static boolean isImageFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (path.contains(File.separator + CacheFileUtils.IMAGE_DIR + File.separator)) {
            return true;
        } else {
            String mimeType = URLConnection.guessContentTypeFromName(path);
            return mimeType != null && mimeType.startsWith("image/");
        }
    }

    /**
     * Returns null when the path is empty, FileUtils.exists2 reports it missing, BitmapFactory
     * cannot decode it, or any step throws; otherwise the full-size decoded bitmap.
     */
    public static Bitmap decodeBitmap(String path) {
        try {
            if (!TextUtils.isEmpty(path) && FileUtils.exists2(path)) {
                Bitmap bmp = BitmapFactory.decodeFile(path);

                if (null != bmp) {
                    return bmp;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Maps the NetworkUtil type to an integer code: Wi-Fi 2, unknown mobile 3, 2G 4, 3G 5, 4G 6,
     * 5G 7; any other type gives 0.
     */
    public static final int getNetworkType(Context context) {
        NetworkUtil.NetworkType2 currentNetworkType =
                NetworkUtil.getNetworkType(context);
        if (currentNetworkType == NetworkUtil.NetworkType2.NETWORK_WIFI) {
            return 2;
        }
        if (currentNetworkType == NetworkUtil.NetworkType2.NETWORK_5G) {
            return 7;
        }
        if (currentNetworkType == NetworkUtil.NetworkType2.NETWORK_4G) {
            return 6;
        }
        if (currentNetworkType == NetworkUtil.NetworkType2.NETWORK_3G) {
            return 5;
        }
        if (currentNetworkType == NetworkUtil.NetworkType2.NETWORK_2G) {
            return 4;
        }
        if (currentNetworkType == NetworkUtil.NetworkType2.NETWORK_UNKNOWN_MOBILE) {
            return 3;
        }
        return 0;
    }

    public static float[] getVideoSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return new float[]{0, 0};
        }

        float[] size = new float[]{0, 0};
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            try {
                // Only an IOException from opening the source is caught here, returning [0, 0];
                // the outer finally still releases the extractor on this early return and on any
                // other exception.
                mediaExtractor.setDataSource(path);
            } catch (IOException e) {
                return size;
            }

            for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
                MediaFormat mediaFormat = mediaExtractor.getTrackFormat(i);
                String mine = mediaFormat.getString("mime");
                if (mine != null && mine.startsWith("video/")) {
                    // Uses the first track whose MIME starts with video/. KEY_DURATION is in
                    // microseconds, so 15,000,000 becomes 15.0 seconds in the third slot.
                    size = new float[]{mediaFormat.getInteger(MediaFormat.KEY_WIDTH), mediaFormat.getInteger(MediaFormat.KEY_HEIGHT), mediaFormat.getLong(MediaFormat.KEY_DURATION) * 1.0f / 1000000f};
                    break;
                }
            }
        } finally {
            mediaExtractor.release();
        }

        return size;
    }

    public static float[] getImageSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return new float[]{0, 0};
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the header, so no pixel memory is allocated; when the file cannot be
        // decoded, BitmapFactory sets outWidth to -1, and that value is returned as it is.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new float[]{(float) options.outWidth, (float) options.outHeight};
    }

    public static void launchApp(Context context, String packageName) {
        try {
            if (null == context || TextUtils.isEmpty(packageName)) {
                return;
            }
            PackageManager packageManager = context.getPackageManager();
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launchable activity, and the method then does nothing; setFlags below replaces any
            // flags on that intent with NEW_TASK alone.
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if (null == intent) {
                return;
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }

        PackageInfo packageInfo = null;
        try {
            // Flags of 0 request no extra package details; only the NameNotFoundException for a
            // missing package is caught, which leaves packageInfo null and the result false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * PackageManager.canRequestPackageInstalls exists only from API 26, so this is called only
     * behind the Build.VERSION_CODES.O check in installApk.
     */
    private static boolean canRequestInstalls(Context context) {
        if (null == context) {
            return false;
        }
        return context.getPackageManager().canRequestPackageInstalls();
    }

    private static void openUnknownSourcesSettings(Context context) {
        if (null == context) {
            return;
        }
        try {
            // Opens the system page where the user can allow this app, named by its package: URI,
            // to install unknown apps.
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    public static boolean installApk(Context context, String apkPathAll) {
        if (null == context || TextUtils.isEmpty(apkPathAll)) {
            return false;
        }
        File apkFile = new File(apkPathAll);
        if (!apkFile.exists()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // On API 26 and later, without install permission the user is sent to the settings
            // page and false is returned; the caller must call again after the user grants it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean b = canRequestInstalls(context);
                if (!b) {
                    openUnknownSourcesSettings(context);
                    return false;
                }
            }

            // The authority is the app's package name plus .magicAdSDK.fileprovider and must match
            // a FileProvider declared in the manifest with a path covering the APK; otherwise
            // getUriForFile throws and the catch returns false. The read grant lets the installer
            // open the content URI, and a true result means the installer was started, not that
            // installation finished.
            Uri uri = FileProvider.getUriForFile(context, DeviceUtils.getPackageName(context) + ".magicAdSDK.fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    public static void openLink(Context context, String linkUrl, int webBrowserMode) {
        if (TextUtils.isEmpty(linkUrl)) {
            return;
        }
        // Mode 1 opens an external app for the URL, mode 2 shows it in a MagicWebDialog over the
        // current screen with a fade animation, and any other value starts MagicWebActivity with
        // the URL under the url extra.
        if (webBrowserMode == 1) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(linkUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (webBrowserMode == 2) {
            Dialog dialog = new MagicWebDialog(context, linkUrl);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setWindowAnimations(R.style.MagicDialogFadeAnimation);
            }
            dialog.show();
        } else {
            Intent intent = new Intent(context, MagicWebActivity.class);
            intent.putExtra("url", linkUrl);
            context.startActivity(intent);
        }
    }

    /**
     * An Activity's runOnUiThread runs the task at once when already on the UI thread; the Handler
     * path always queues it on the main looper, so it runs later even when called from the main
     * thread.
     */
    public static void runOnUiThread2(Context context, Runnable task) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(task);
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
