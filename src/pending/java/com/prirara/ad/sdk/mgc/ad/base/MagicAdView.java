/*
 * Hosts one ad drawn by a Lua script inside a FrameLayout and connects that script to the host
 * app. The owner first passes bid data to setAdData, then setLuaData loads the script. The script
 * calls back into the public methods here to fetch resources, send logs, open links or deep links
 * and drive APK downloads, and setSourceData hands fetched files back to it. Progress is held in
 * the integer adStatus, and each change goes through feedback to the AdsListener and, for failure
 * codes, to the AdViewListener so it can release the view. Exposure, deep-link, download and
 * install events report through onAdMonitor, and releaseAD tears the whole chain down.
 */
package com.prirara.ad.sdk.mgc.ad.base;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.core.taobao.luaview.global.LuaView;
import com.core.taobao.luaview.global.c;
import com.prirara.ad.sdk.d.adcache.AdCacheManager;
import com.prirara.ad.sdk.core.bid.AdBidResult;
import com.prirara.ad.sdk.core.json.JsonObject2;
import com.prirara.ad.sdk.core.json.JsonValue;
import com.prirara.ad.sdk.core.listener.RequestListener2;
import com.prirara.ad.sdk.core.loader.LuaLoader;
import com.prirara.ad.sdk.core.log.BidLogger;
import com.prirara.ad.sdk.core.log.StatsReporter;
import com.prirara.ad.sdk.ad.manage.AdLoadResult;
import com.prirara.ad.sdk.ad.manage.AdViewListener;
import com.prirara.ad.sdk.ad.manage.AdsListener;
import com.prirara.ad.sdk.ad.manage.MagicAdManager;
import com.prirara.ad.sdk.net.DownloadTask;
import com.prirara.ad.sdk.net.NetManager;
import com.prirara.ad.sdk.net.ResultCallback;
import com.prirara.ad.sdk.core.permission.PermissionChecker;
import com.prirara.ad.sdk.core.report.ReportCache;
import com.prirara.ad.sdk.core.script.ScriptPrepareInfo;
import com.prirara.ad.sdk.stats.AdStatsTracker;
import com.prirara.ad.sdk.mgc.manage.ReflectWechat;
import com.prirara.ad.sdk.model.AdRequest;
import com.prirara.ad.sdk.util.AccelShakeDetector;
import com.prirara.ad.sdk.util.AdUtils;
import com.prirara.ad.sdk.util.DeviceUtils;
import com.prirara.ad.sdk.util.FileUtils;
import com.prirara.ad.sdk.util.GyroShakeDetector;
import com.prirara.ad.sdk.util.PriceEncryptor;
import com.prirara.ad.sdk.util.ShakeDetector;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONObject;

/**
 * Implements MagicExposureCallback so the detector created in loadSuccess can report exposure
 * start, stop and confirmation. These are passed on to the script as showView, hideView and
 * showViewConfirm events.
 */
public class MagicAdView extends FrameLayout implements MagicExposureCallback {

    /**
     * Set only inside the LuaLoader callback in setLuaData. Until then sendLuaEvent does nothing,
     * and loadSuccess reads it without a null check, so the script must have been created first.
     */
    LuaView luaView;
    private Context context;
    /**
     * Used as the URL of every AdLoadResult sent through feedback and as the cache key passed to
     * AdCacheManager.
     */
    private String lid;

    private AdViewListener viewListener;
    private AdsListener adListener;
    private AdRequest adRequest;

    private String logTag = "MagicAdView";

    /**
     * Bid result from setAdData; nearly every reader uses only its first ad, getAds().get(0).
     */
    private AdBidResult adData;
    /**
     * Raw ad JSON, returned to the script by getADContent and stored in the cache by loadSuccess.
     */
    private String adContentJson;
    private String adId;
    private String placementId;
    private Map<String, String> extraParams; //请求参数的基础上，后续数据基于这个Map追加
    private MagicExposureDetector exposureDetector;
    /**
     * Non-null only after loadSuccess received a selfRenderExtra object. It gates onClickAd and
     * the three video player callbacks, so those reach the script only for self-rendered ads.
     */
    private Map<String, Object> selfRenderExtra = null;
    /**
     * Latches after the first confirm or unconfirm report, so onAdsShowConfirm fires at most once
     * per view.
     */
    private boolean showConfirmed = false;

    private ShakeDetector shakeDetector;
    /**
     * At most one live tracker. startDeepLinkTracker cancels the previous one, and a finishing
     * tracker clears this field only if it still points to that tracker.
     */
    private DeepLinkOpenTracker deepLinkTracker;

    /**
     * Load-state code. The shown code sets 203 once the script path is accepted, 204 when the
     * script cannot be read, 205 on script failure or missing size, 206 when all sources arrived,
     * 207 on source failure, 208 from loadError or a failing script event, 209 when ready and 210
     * after release. setAdData never lowers it.
     */
    int adStatus;
    /**
     * Filled by loadSuccess. auctionPrice replaces ${AUCTION_PRICE} in monitor URLs.
     * priceEncryptStatus 0 makes it the PriceEncryptor output, 1 makes it the plain price, and any
     * other value leaves it unchanged.
     */
    private int price = 0;
    private int priceEncryptStatus = 0;
    private String auctionPrice;
    private boolean isVideo = false;
    private boolean isVideoPlay = false;
    /**
     * Set by the owner through setFromCache and only read back through isFromCache.
     */
    private boolean fromCache = false;
    /**
     * Also serves as the handle of the cache entry: zero means no entry. loadSuccess stores the
     * value returned by addCache, and onExposureStarted deletes the entry and resets it to zero.
     */
    private long cacheCreateTime = 0;

    /**
     * Dialog opened by downloadApk with type 1. Each such call replaces it, and releaseAD destroys
     * it.
     */
    private MagicSimpleView simpleView;
    private String downloadUrl;
    private String bundleId;
    /**
     * Created on the first script DOWNLOADING request and reused afterwards; releaseAD stops it.
     */
    private DownloadTask downloader;
    /**
     * Filled by DownloadTask.onResult or by the DownloadManager completion receiver. Once it is
     * set, downloadApk skips the download and goes straight to installation.
     */
    private String downloadedPath;
    /**
     * Tracking URL lists for the DownloadManager path. openDeepLink refills them, and onAdMonitor
     * pings them when the download starts, when it completes, when installation starts and when it
     * completes.
     */
    private List<String> downloadStartTrackers = new ArrayList<>();
    private List<String> downloadCompleteTrackers = new ArrayList<>();
    private List<String> installStartTrackers = new ArrayList<>();
    private List<String> installCompleteTrackers = new ArrayList<>();
    private List<String> activeAppTrackers = new ArrayList<>();
    /**
     * Package expected from an APK install. When it is non-empty, the install receiver reports
     * completion only for this package.
     */
    private String pkgName = "";

    /**
     * Event names passed to the script through sendLuaEvent.
     */
    private static final String EVENT_SHOW_VIEW = "showView";
    private static final String EVENT_SHOW_VIEW_CONFIRM = "showViewConfirm";
    private static final String EVENT_HIDE_VIEW = "hideView";
    private static final String EVENT_SOURCE_READY = "sourceReady";
    private static final String EVENT_DESTROY = "destroy";
    private static final String EVENT_DOWNLOAD_LUA_STATUS = "downloadLuaStatus";
    private static final String EVENT_PAUSE = "pause";
    private static final String EVENT_RESUME = "resume";
    private static final String EVENT_SHAKE = "shake";
    private static final String EVENT_CLICK_AD = "clickAd";
    private static final String EVENT_VIDEO_PLAYER_START = "onVideoPlayerStart";
    private static final String EVENT_VIDEO_PLAYER_FINISH = "onVideoPlayerFinish";
    private static final String EVENT_VIDEO_PLAYER_PROGRESS = "onVideoPlayerProgress";

    public static final String EMPTY_STRING = "";

    private static final String EMPTY_KEY = "";
    private static final String EMPTY_DEFAULT = "";
    /**
     * Size given by the owner. getViewWidth and getViewHeight return it to the script as numbers.
     */
    private float viewWidth, viewHeight;

    /**
     * Source descriptors requested by the script, each holding url and type. setSourceData adds
     * path, width, height and duration to them.
     */
    private List<Map<String, String>> sourceList;
    private boolean inited = false;
    /**
     * True while a downloadShowSource round is open. It lets setSourceData run outside state 203,
     * and it suppresses the 206 and 207 feedback for that round.
     */
    private boolean sourcePending = false;

    /**
     * Writes sdkVersion and supportShowDownload into the caller's extraParams map, so that map
     * must be non-null and mutable. The same reference later receives priceEncrpt and is
     * serialized by getADExtra.
     */
    public MagicAdView(Context ctx, String id, AdRequest request, float w, float h, Map<String, String> extraParam, AdsListener listener) {
        super(ctx);
        this.context = ctx;
        this.viewWidth = w;
        this.viewHeight = h;
        this.lid = id;
        adRequest = request;
        this.extraParams = extraParam;
        this.adListener = listener;
        sourceList = new ArrayList<>();
        inited = false;
        extraParams.put("sdkVersion", "0.0.62");
        extraParams.put("supportShowDownload", "1");
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found. It stops when getBaseContext
     * returns the same object, so it cannot loop forever. A chain that ends in a non-Activity
     * context gives null, and createDeepLinkTracker then yields no tracker.
     */
    private Activity getActivityContext() {
        Context cur = context;
        while (cur instanceof ContextWrapper) {
            if (cur instanceof Activity) {
                return (Activity) cur;
            }
            Context base = ((ContextWrapper) cur).getBaseContext();
            if (base == cur) {
                break;
            }
            cur = base;
        }
        return null;
    }

    //原生广告＞关闭广告
    public void adActionClose() {
        if (adListener != null) adListener.onAdsClose();
    }

    //原生广告＞曝光点击上报
    public void adActionExpClickLog(JsonObject2 adParams) {
        // Handles the script's exposure and click reports. Null or empty params, or a missing or
        // empty act, end the call.
        if (adParams == null || adParams.keys().length <= 0) {
            return;
        }
        // The converted map is what the instanceof List and instanceof String checks below
        // inspect.
        Map _adParams = AdUtils.toNestedMap(adParams);
        if (_adParams.get("act") == null || TextUtils.isEmpty((String) _adParams.get("act"))) {
            return;
        }
        String act = (String) _adParams.get("act");
        if (act.equals("exp") || act.equals(EMPTY_STRING)) {
            // Each monitor URL is pinged right away, and the entry is replaced by a plain list
            // copy of the same strings.
            if (_adParams.get("monitorUrl") != null && _adParams.get("monitorUrl") instanceof List) {
                List urls = (List) _adParams.get("monitorUrl");
                List monitorUrl = new ArrayList();
                for (int i = 0; i < urls.size(); i++) {
                    monitorUrl.add((String) urls.get(i));
                    onAdMonitor((String) urls.get(i));
                }
                _adParams.put("monitorUrl", monitorUrl);
            }
            // The host click callback fires only when clicked is absent or is the string "0". The
            // three click counters are bumped whatever that flag says, as long as a listener is
            // set.
            if (act.equals(EMPTY_STRING) && adListener != null) {
                // 广告需要被点击
                if (_adParams.get("clicked") == null || (_adParams.get("clicked") instanceof String && ((String) _adParams.get("clicked")).equals("0"))) {
                    adListener.onAdsClicked();
                }
                // 广告点击上报
                AdStatsTracker.getInstance().recordClick();
                // 广告单元点击上报
                AdStatsTracker.getInstance().recordAdClick(adId);
                // 广告位点击上报
                AdStatsTracker.getInstance().recordTargetClick(placementId);
            }
            if (act.equals("exp") && adListener != null) {
                // A missing or non-string type ends the call here, before any exposure callback.
                if (_adParams.get("type") == null || !(_adParams.get("type") instanceof String)) {
                    return;
                }
                String type = (String) _adParams.get("type");
                if (type.equals("showed")) {
                    adListener.onAdsShow(); // 广告需要被展示出来
                } else if (type.equals("hidden")) {
                    adListener.onAdsHidden(); // 广告从展示状态变成隐藏状态
                } else if (type.equals("confirm")) {
                    // Whichever of confirm or unconfirm arrives first decides the value passed to
                    // onAdsShowConfirm. Later reports of either kind no longer call it.
                    if (!this.showConfirmed) {
                        this.showConfirmed = true;
                        adListener.onAdsShowConfirm(true); // 广告曝光被确认
                    }
                    // Unlike the listener call, the impression counters are recorded on every
                    // confirm that carries monitorUrl.
                    if (_adParams.get("monitorUrl") != null) {
                        // 广告有效曝光上报
                        AdStatsTracker.getInstance().recordImpression();
                        // 广告单元有效曝光上报
                        AdStatsTracker.getInstance().recordAdImpression(adId);
                        // 广告位有效曝光上报
                        AdStatsTracker.getInstance().recordTargetImpression(placementId);
                    }
                } else if (type.equals("unconfirm")) {
                    if (!this.showConfirmed) {
                        this.showConfirmed = true;
                        adListener.onAdsShowConfirm(false); // 广告曝光未被确认
                    }
                }
            }
        }
    }

    //原生广告＞完成
    public void adActionFinish() {
        if (adListener != null) adListener.onAdsFinish();
    }

    //原生广告＞监测上报
    public void adActionSimpleClick(String url) {
        if (!TextUtils.isEmpty(url)) onAdMonitor(url);
    }

    /**
     * Each field holds at most one registered receiver. A new registration first unregisters the
     * old one, and releaseAD unregisters both.
     */
    private BroadcastReceiver downloadReceiver;
    private BroadcastReceiver installReceiver;

    //原生广告＞下载 APK
    public void downloadApk(final Context ctx, int type, String url, final String savedName, Map<String, Object> adParams) {
        // Has two modes. Type 1 opens a MagicSimpleView dialog built from the ad's Lua script; any
        // other type downloads the APK with the system DownloadManager. A null context, empty URL
        // or empty file name shows an error toast and stops.
        if (ctx == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(savedName)) {
            Toast.makeText(getContext(), "下载参数异常", Toast.LENGTH_SHORT).show();
            return;
        }
        if (type == 1) {
            // Any earlier dialog is destroyed first, so only one stays open. While the dialog is
            // up the main script gets hideView; on close or error it gets showView again and the
            // reference is dropped.
            if (simpleView != null) {
                simpleView.destroy();
                simpleView = null;
            }
            // Without a script path the dialog mode does nothing, but it still returns instead of
            // falling through to the download.
            if (adData != null && !TextUtils.isEmpty(adData.getLuaPath())) {
                simpleView = new MagicSimpleView(ctx, adData.getLuaPath(), this, adParams, new MagicSimpleViewCallBack() {
                    public void onSimpleViewOpen() {
                        sendLuaEvent(EVENT_HIDE_VIEW, new Object());
                    }

                    @Override
                    public void onSimpleViewError() {
                        sendLuaEvent(EVENT_SHOW_VIEW, new Object());
                        simpleView = null;
                    }

                    @Override
                    public void onSimpleViewClose() {
                        sendLuaEvent(EVENT_SHOW_VIEW, new Object());
                        simpleView = null;
                    }
                });
                simpleView.openDialog();
            }
            return;
        }
        // Without the permission, the request is raised and this tap ends, so a second tap is
        // needed after the permission is granted.
        if (!PermissionChecker.hasPermission(this.context)) {
            PermissionChecker.requestPermission(this.context);
            Toast.makeText(this.context, "", Toast.LENGTH_SHORT).show();
            return;
        }
        // A file already downloaded by this view is not fetched again; only the install step is
        // repeated.
        if (!TextUtils.isEmpty(this.downloadedPath)) {
            registerInstallReceiver();
            return;
        }

        // Start trackers fire before the request is queued, so they are sent even if the enqueue
        // below fails.
        for (int i = 0; i < downloadStartTrackers.size(); i++) {
            onAdMonitor(downloadStartTrackers.get(i)); // 下载开始上报
        }

        Toast.makeText(this.context, "", Toast.LENGTH_SHORT).show();

        // 创建下载请求
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The request allows Wi-Fi or mobile data, shows a notification and saves under the public
        // Downloads directory as savedName. openDeepLink passes the current time in milliseconds
        // followed by .apk.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
                DownloadManager.Request.NETWORK_MOBILE);
        // 设置下载标题和描述
        request.setTitle("");
        request.setDescription("");
        // 显示下载通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // 设置存储位置
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, savedName);

        // 开始下载
        DownloadManager downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        // getSystemService can return null; the call then ends with a toast and nothing is queued.
        if (downloadManager == null) {
            Toast.makeText(ctx, "下载服务不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        final long downloadId;
        try {
            // If enqueue throws, the error is logged, a toast is shown and no completion receiver
            // is registered.
            downloadId = downloadManager.enqueue(request);
        } catch (Exception e) {
            BidLogger.log(logTag, "enqueue download error:" + e.getMessage());
            Toast.makeText(ctx, "开始下载失败", Toast.LENGTH_SHORT).show();
            return;
        }

        // 注册下载完成广播接收器
        if (downloadReceiver != null && ctx != null) {
            // The previous completion receiver is unregistered before the new one is set up, so
            // only the newest download's completion is handled.
            try {
                ctx.unregisterReceiver(downloadReceiver);
            } catch (Exception e) {
                BidLogger.log(logTag, "unregister old downloadReceiver error:" + e.getMessage());
            }
            downloadReceiver = null;
        }
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The completion broadcast covers every DownloadManager download, so only the id
                // returned by enqueue is acted on. -1 is the fallback when the extra is missing,
                // and it never matches a real id.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (id == downloadId) {
                    Toast.makeText(MagicAdView.this.context, "", Toast.LENGTH_SHORT).show();
                    // 构造下载文件的完整路径
                    File downloadedFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), savedName);
                    // The path is rebuilt from the public Downloads directory and savedName, which
                    // matches the destination set on the request.
                    downloadedPath = downloadedFile.getAbsolutePath();

                    for (int i = 0; i < downloadCompleteTrackers.size(); i++) {
                        onAdMonitor(downloadCompleteTrackers.get(i)); // 下载完成上报
                    }

                    registerInstallReceiver();
                }
            }
        };
        try {
            // If registration fails, downloadReceiver stays null. The download still runs, but its
            // completion trackers and install step never fire from here.
            ctx.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        } catch (Exception e) {
            BidLogger.log(logTag, "register downloadReceiver error:" + e.getMessage());
            downloadReceiver = null;
            Toast.makeText(ctx, "下载监听注册失败", Toast.LENGTH_SHORT).show();
        }
    }

    // lua通知native下载apk
    public void downloadNativeStatus(JsonObject2 params) {
        // Download state machine driven by the script and keyed by state. DOWNLOADING starts or
        // resumes, PAUSE stops, SUCCESS installs downloadedPath and OPEN launches bundleId; other
        // values do nothing. Results go back through sendDownloadLuaStatus.
        String actionType = params.get("state").optString(EMPTY_STRING);
        if (TextUtils.isEmpty(actionType)) {
            return;
        }
        if (actionType.equals("DOWNLOADING")) {
            // 开始或恢复下载，先判断是否安装
            downloadUrl = params.get("url").optString(EMPTY_STRING);
            bundleId = params.get("bundle").optString(EMPTY_STRING);
            // A bundle id is required because it is how an installed app is detected; without one
            // the script gets ERROR.
            if (TextUtils.isEmpty(bundleId)) {
                sendDownloadLuaStatus("ERROR", EMPTY_STRING);
                return;
            }
            // If the app is already installed, the script is told OPEN and nothing is downloaded.
            if (AdUtils.isPackageInstalled(context, bundleId)) {
                sendDownloadLuaStatus("OPEN", EMPTY_STRING);
                return;
            }
            if (!TextUtils.isEmpty(downloadUrl)) {
                // The DownloadTask is created once per view and reused. A DOWNLOADING after PAUSE
                // calls start on the same task, so the URL from the first call stays in effect.
                if (downloader == null) {
                    Toast.makeText(context, "", 0);
                    downloader = new DownloadTask(context, downloadUrl, new RequestListener2() {
                        @Override
                        public void onPreLoad() {

                        }

                        @Override
                        public void onProgress(int progress) {
                            // Progress is sent to the script as a string in the progress field.
                            sendDownloadLuaStatus("DOWNLOADING", progress + EMPTY_STRING);
                        }

                        @Override
                        public void onError(String cause) {
                            sendDownloadLuaStatus("ERROR", EMPTY_STRING);
                        }

                        @Override
                        public void onResult(String result) {
                            // The result string is kept as the file path that SUCCESS later
                            // installs.
                            downloadedPath = result;
                            sendDownloadLuaStatus("SUCCESS", EMPTY_STRING);
                        }
                    });
                }
                downloader.start(); // 下载
            } else {
                sendDownloadLuaStatus("ERROR", EMPTY_STRING);
            }
        } else if (actionType.equals("PAUSE")) {
            // 暂停下载
            if (downloader != null) {
                downloader.stop();
            }
        } else if (actionType.equals("SUCCESS")) {
            // 安装
            AdUtils.installApk(this.context, this.downloadedPath);
        } else if (actionType.equals("OPEN")) {
            // 打开
            AdUtils.launchApp(this.context, this.bundleId);
        }
    }

    // lua请求真实资源
    public void downloadShowSource(JsonObject2 params) {
        // The round is marked pending before any check, so even a request that is ignored changes
        // how setSourceData treats later results.
        sourcePending = true;
        if (params == null || params.length() <= 0 || this.viewListener == null) {
            return;
        }
        // Unlike downloadSource, the list is cleared, so only this request's sources are awaited.
        sourceList.clear();
        for (int i = 0; i < params.length(); i++) {
            // The script's arrays are 1-based, hence getAt(i + 1). Entries without a URL are
            // skipped.
            JsonValue source = params.getAt(i + 1);
            String url = source.get("url").optString(EMPTY_STRING);
            String type = source.get("type").optString(EMPTY_STRING);
            Map<String, String> sourceMap = new HashMap<>();
            if (!TextUtils.isEmpty(url)) {
                sourceMap.put("url", url);
                sourceMap.put("type", type);
                this.sourceList.add(sourceMap);
            }
        }
        // If no usable entry remains, nothing is reported and no failure status is sent.
        if (sourceList.size() > 0) {
            this.viewListener.reportAdsData(this, this.sourceList);
        }
    }

    // lua请求资源
    public void downloadSource(JsonObject2 params) {
        // Appends the requested sources, keeping earlier ones, and asks the view listener to fetch
        // them. Null or empty params, no listener, or no entry with a URL all end in status 207.
        if (params != null && params.length() > 0 && this.viewListener != null) {
            for (int i = 0; i < params.length(); i++) {
                JsonValue source = params.getAt(i + 1);
                String url = source.get("url").optString(EMPTY_STRING);
                String type = source.get("type").optString(EMPTY_STRING);
                Map<String, String> sourceMap = new HashMap<>();
                if (!TextUtils.isEmpty(url)) {
                    sourceMap.put("url", url);
                    sourceMap.put("type", type);
                    this.sourceList.add(sourceMap);
                }
            }
            if (sourceList.size() > 0) {
                this.viewListener.reportAdsData(this, this.sourceList);
                return;
            }
        }
        this.adStatus = 207;
        AdLoadResult result = new AdLoadResult();
        result.setUrl(this.lid);
        result.setType(this.adStatus);
        feedback(result);
    }

    // 回调结果
    public void feedback(AdLoadResult result) {
        // Every status change goes through here. The AdsListener always sees the code, and 201
        // also logs a network error. Codes 201, 202, 204, 205, 207 and 208 ask the view listener
        // to release this view; other codes, such as 203, 206 and 209, only notify.
        if (this.adListener != null) {
            this.adListener.onAdsLoadCode(result);
        }
        if (result.getType() == 201) {
            logAdError("LOG_ERROR_NET_REQUEST", "tagid is " + this.lid);
        }
        if (result.getType() == 204 ||
                result.getType() == 207 ||
                result.getType() == 208 ||
                result.getType() == 205 ||
                result.getType() == 201 ||
                result.getType() == 202) {
            if (this.viewListener != null) {
                this.viewListener.onAdViewReleased(this);
            }
        }
    }

    // lua向native feedBack广告数据
    public void feedbackADData(JsonObject2 params) {
        // Three cases, tried in order. playStatus sets isVideoPlay, where 1 means playing and any
        // other number means not. Otherwise videoStatus 1, 2 and 3 map to the video start, end and
        // error callbacks. Otherwise the whole map goes to onAdsData. The status strings go
        // through Integer.valueOf, which throws NumberFormatException on non-numeric text.
        Map adParams = AdUtils.toNestedMap(params);
        if (adParams.get("playStatus") != null && !TextUtils.isEmpty((String) adParams.get("playStatus"))) {
            int playerStatus = Integer.valueOf((String) adParams.get("playStatus"));
            if (playerStatus == 1) {
                isVideoPlay = true; // 视频播放中
            } else {
                isVideoPlay = false;
            }
        } else if (adParams.get("videoStatus") != null && !TextUtils.isEmpty((String) adParams.get("videoStatus"))) {
            int playerStatus = Integer.valueOf((String) adParams.get("videoStatus"));
            if (playerStatus == 1) {
                if (adListener != null) {
                    adListener.onAdsVideoStart(); // 视频开始播放
                }
            } else if (playerStatus == 2) {
                if (adListener != null) {
                    adListener.onAdsVideoEnd(); // 视频播放完成
                }
            } else if (playerStatus == 3) {
                // A missing or empty error code or message is replaced by EMPTY_STRING before the
                // callback.
                String code =
                        adParams.get("videoErrorCode") != null &&
                                !TextUtils.isEmpty((String) adParams.get("videoErrorCode")) ?
                                (String) adParams.get("videoErrorCode") : EMPTY_STRING;
                String msg =
                        adParams.get("videoErrorMsg") != null &&
                                !TextUtils.isEmpty((String) adParams.get("videoErrorMsg")) ?
                                (String) adParams.get("videoErrorMsg") : EMPTY_STRING;
                if (adListener != null) {
                    adListener.onAdsVideoError(code, msg); // 视频播放失败
                }
            }
        } else if (adListener != null) {
            adListener.onAdsData(adParams);
        }
    }

    // lua获取adContent
    public JsonValue getADContent() {
        // Parses the stored JSON again on each call.
        return JsonValue.fromString(adContentJson);
    }

    // lua获取adExtra
    public JsonValue getADExtra() {
        // Serializes the current extraParams on each call, so keys added later, such as
        // priceEncrpt from setAdData, are visible to the script.
        return JsonValue.fromString(new JSONObject(extraParams).toString());
    }

    public long getCacheCreateTime() {
        return cacheCreateTime;
    }

    public String getLid() {
        return this.lid;
    }

    public int getPrice() {
        return price;
    }

    public Map<String, Object> getSelfRenderExtra() {
        return selfRenderExtra;
    }

    // lua获取
    public JsonValue getViewHeight() {
        return JsonValue.fromNumber(viewHeight);
    }

    // lua获取
    public JsonValue getViewWidth() {
        return JsonValue.fromNumber(viewWidth);
    }

    /**
     * Only an ad with a cache entry can expire. The check uses the cache time of the first ad's
     * slot, so adData must hold at least one ad.
     */
    public boolean isDataTimeout() {
        if (cacheCreateTime != 0) {
            return AdCacheManager.getInstance().isExpired(this.lid,
                    cacheCreateTime, this.adData.getAds().get(0).getAdSlot().getCacheTime());
        }
        return false;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public Boolean isPlaying() {
        return isVideoPlay;
    }

    // 广告是否可以展示
    public boolean isReady() {
        // Ready only in state 209, which loadSuccess sets when width and height were given. pause,
        // resume and the shake paths drop their events in any other state.
        return adStatus == 209;
    }

    public Boolean isVideo() {
        return isVideo;
    }

    // 数据解析失败
    public void loadError(JsonObject2 params) {
        // Params are not read. The script's failure becomes status 208, which also releases the
        // view through feedback.
        adStatus = 208;
        AdLoadResult result = new AdLoadResult();
        result.setUrl(this.lid);
        result.setType(adStatus);
        feedback(result);
    }

    // 加载完成
    public void loadSuccess(JsonObject2 params) {
        // Completes loading from the script's report. It reads width and height in dp, optional
        // selfRenderExtra, isVideo, price and priceEncrptStatus.
        String width = params.get("width").optString(EMPTY_STRING);
        String height = params.get("height").optString(EMPTY_STRING);
        JsonObject2 extra = params.get("selfRenderExtra").optObject((JsonObject2) null);
        if (extra != null) {
            this.selfRenderExtra = AdUtils.toNestedMap(extra);
            // The first ad slot's tArgs, when non-empty, is copied into selfRenderExtra for the
            // host.
            if (this.adData != null &&
                    this.adData.getAds() != null &&
                    this.adData.getAds().size() > 0 &&
                    this.adData.getAds().get(0).getAdSlot() != null &&
                    !TextUtils.isEmpty(this.adData.getAds().get(0).getAdSlot().getTArgs())) {
                this.selfRenderExtra.put("tArgs",
                        this.adData.getAds().get(0).getAdSlot().getTArgs());
            }
        }
        int videoStatus = params.get("isVideo").optInt(0);
        price = params.get("price").optInt(0);
        priceEncryptStatus = params.get("priceEncrptStatus").optInt(0);
        // Example: price 120 with status 1 sets auctionPrice to "120", while status 0 sets it to
        // PriceEncryptor's output for 120.
        if (priceEncryptStatus == 0) {
            auctionPrice = PriceEncryptor.encrypt(price, EMPTY_STRING, EMPTY_STRING);
        } else if (priceEncryptStatus == 1) {
            auctionPrice = String.valueOf(price);
        }
        // isVideo is only ever switched on here; a later report of 0 does not clear it.
        if (videoStatus == 1) {
            isVideo = true;
        }

        AdLoadResult result = new AdLoadResult();
        result.setUrl(this.lid);
        // A missing width or height gives status 205, which releases the view. Otherwise the view
        // becomes ready.
        if (TextUtils.isEmpty(width) || TextUtils.isEmpty(height)) {
            this.adStatus = 205;
        } else {
            // 创建曝光检测器
            if (this.exposureDetector == null) {
                // The detector is created only once, on the first load that had a size.
                this.exposureDetector = new MagicExposureDetector(this);
                this.exposureDetector.setExposureCallback(this);
            }
            this.adStatus = 209;
            // Sizes are dp converted to pixels, and a value that fails to parse becomes 0. For
            // example "320" gives dpToPx(320) while "abc" gives dpToPx(0).
            int w = DeviceUtils.dpToPx(this.context, parseFloatOrDefault(width, 0));
            int h = DeviceUtils.dpToPx(this.context, parseFloatOrDefault(height, 0));
            // The script view is detached from any earlier parent first, because addView rejects a
            // child that already has one.
            if (this.luaView.getParent() instanceof ViewGroup) {
                ((ViewGroup) this.luaView.getParent()).removeView(this.luaView);
            }
            addView(this.luaView, new LayoutParams(w, h));
            result.setWidth(w);
            result.setHeight(h);
        }
        result.setType(this.adStatus);
        // A cache entry is created only when none exists yet, so an ad restored through
        // setCacheCreateTime is not cached twice. This also runs for status 205, and it reads the
        // first ad's slot.
        if (cacheCreateTime == 0) {
            cacheCreateTime = AdCacheManager.getInstance().addCache(lid, adContentJson,
                    this.adData.getAds().get(0).getAdSlot().getCacheTime());
        }
        feedback(result);
    }

    /**
     * Sends the first ad's loss notices. The __win_price__ and __loss_reason__ macros are replaced
     * inside the stored list itself, so a later call finds them already filled. Example: a URL
     * ending in p=__win_price__ with price 120 becomes p=120; a price of 0 or less leaves the
     * macro untouched.
     */
    public void lossTracker(int price, String reason) {
        if (adData == null || adData.getAds() == null || adData.getAds().size() <= 0 ||
                adData.getAds().get(0).getLossUrls() == null ||
                adData.getAds().get(0).getLossUrls().size() <= 0) {
            return;
        }

        if (price > 0) {
            for (int i = 0; i < adData.getAds().get(0).getLossUrls().size(); i++) {
                String url =
                        adData.getAds().get(0).getLossUrls().get(i).replace("__win_price__", "" + price);
                adData.getAds().get(0).getLossUrls().set(i, url);
            }
        }
        if (!TextUtils.isEmpty(reason)) {
            for (int i = 0; i < adData.getAds().get(0).getLossUrls().size(); i++) {
                String url =
                        adData.getAds().get(0).getLossUrls().get(i).replace("__loss_reason__", reason);
                adData.getAds().get(0).getLossUrls().set(i, url);
            }
        }
        // Each URL is sent with requestGet, without the failure caching that onAdMonitor applies.
        for (int i = 0; i < adData.getAds().get(0).getLossUrls().size(); i++) {
            String url = adData.getAds().get(0).getLossUrls().get(i);
            NetManager.getInstance().requestGet(url);
        }
    }

    // 打点
    public void onAdLog(JsonObject2 params) {
        onAdLogMap(AdUtils.toNestedMap(params));
    }

    public void onAdLogDelay(JsonObject2 params) {
        onAdLogDelayMap(AdUtils.toNestedMap(params));
    }

    /**
     * Delayed report path, also used by logAdError.
     */
    public void onAdLogDelayMap(Map<String, Object> params) {
        StatsReporter.getInstance().reportDelay(params);
    }

    // 打点
    public void onAdLogMap(Map<String, Object> params) {
        StatsReporter.getInstance().report(params);
    }

    // ping rpt
    public void onAdMonitor(final String clickUrl) {
        // Pings one tracking URL. The ${AUCTION_PRICE} macro is filled only once loadSuccess has
        // set auctionPrice; before that the URL goes out unchanged. A failed request is saved to
        // ReportCache with the bid id captured when the call was made.
        if (TextUtils.isEmpty(clickUrl)) return;
        String bid_id = null;
        if (adData != null) {
            bid_id = adData.getBidId();
        }
        String finalUrl = clickUrl;
        final String failBidId = bid_id;
        if (!TextUtils.isEmpty(auctionPrice)) {
            finalUrl = clickUrl.replace("${AUCTION_PRICE}",
                    Matcher.quoteReplacement(auctionPrice));
        }
        final String failUrl = finalUrl;
        // 上报失败时缓存该请求
        NetManager.getInstance().requestGetFull(finalUrl,
                bid_id,
                new ResultCallback() {
                    @Override
                    public void onResult(boolean success, String response) {
                        if (!success) {
                            ReportCache.getInstance().save(failUrl, failBidId);
                        }
                    }
                });
    }

    /**
     * Leaving the window cancels any pending deep-link check, so a tracker cannot report once the
     * view is gone. The detector's onExposureConfirmed is then called, as it is on attach,
     * visibility and focus changes.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelDeepLinkTracker();
        if (this.exposureDetector != null) {
            this.exposureDetector.onExposureConfirmed();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.exposureDetector != null) {
            this.exposureDetector.onExposureConfirmed();
        }
    }

    // 自渲染用户点击广告上报
    public void onClickAd() {
        // Passes a host click to the script only for self-rendered ads, that is, after loadSuccess
        // set selfRenderExtra.
        if (this.selfRenderExtra != null) {
            sendLuaEvent(EVENT_CLICK_AD, new Object());
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (this.exposureDetector != null) {
            this.exposureDetector.onExposureConfirmed();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (this.exposureDetector != null) {
            this.exposureDetector.onExposureConfirmed();
        }
    }

    // 曝光确认回调
    @Override
    public void onExposureConfirmed(View view, boolean isConfirmed) {
        // Sends a one-element array whose first slot, 1-based as in the script, holds "1" when
        // confirmed and "0" otherwise.
        JsonValue result = new JsonObject2(1, 0);
        if (isConfirmed) {
            result.set(1, "1");
        } else {
            result.set(1, "0");
        }
        sendLuaEvent(EVENT_SHOW_VIEW_CONFIRM, result);
    }

    // 曝光开始回调
    @Override
    public void onExposureStarted(View view) {
        // Once exposure starts, the cache entry is deleted and the handle reset, so the shown ad's
        // cached copy is dropped.
        sendLuaEvent(EVENT_SHOW_VIEW, new Object());
        if (cacheCreateTime != 0) {
            AdCacheManager.getInstance().deleteCache(cacheCreateTime);
            cacheCreateTime = 0;
        }
    }

    // 曝光结束回调
    @Override
    public void onExposureStopped(View view) {
        sendLuaEvent(EVENT_HIDE_VIEW, new Object());
    }

    // 视频播放完成
    public void onVideoPlayerFinish() {
        if (this.selfRenderExtra != null) {
            sendLuaEvent(EVENT_VIDEO_PLAYER_FINISH, new Object());
        }
    }

    // 视频播放进度回调
    public void onVideoPlayerProgress(double position, double duration) {
        if (this.selfRenderExtra != null) {
            // Position and duration are passed unchanged as numbers under playTime and totalTime.
            JsonValue progress = new JsonObject2();
            progress.setNumber("playTime", position);
            progress.setNumber("totalTime", duration);
            sendLuaEvent(EVENT_VIDEO_PLAYER_PROGRESS, progress);
        }
    }

    // 视频开始播放
    public void onVideoPlayerStart() {
        if (this.selfRenderExtra != null) {
            sendLuaEvent(EVENT_VIDEO_PLAYER_START, new Object());
        }
    }

    // lua调用拉起外部链接
    public void openDeepLink(JsonObject2 params) {
        // Click handler called by the script. It reads webType ("1" or "2", else 0) and the
        // isDownload and isOpenDialog flags, then takes one of three paths. With no deeplink it
        // opens the landing URL or starts an APK download. With a deeplink outside download mode
        // it tries the app and watches the outcome. With a deeplink in download mode it skips the
        // app and goes to market or APK download.
        Map adParams = AdUtils.toNestedMap(params);
        int webType = 0;
        if (adParams.get("webType") != null && !TextUtils.isEmpty((String) adParams.get("webType"))) {
            if (((String) adParams.get("webType")).equals("1")) {
                webType = 1;
            } else if (((String) adParams.get("webType")).equals("2")) {
                webType = 2;
            }
        }
        boolean download = false;
        if (adParams.get("isDownload") != null &&
                !TextUtils.isEmpty((String) adParams.get("isDownload"))) {
            download = ((String) adParams.get("isDownload")).equals("1");
        }
        boolean isOpenDialog = false;
        if (adParams.get("isOpenDialog") != null &&
                !TextUtils.isEmpty((String) adParams.get("isOpenDialog"))) {
            isOpenDialog = ((String) adParams.get("isOpenDialog")).equals("1");
        }
        // Without a deeplink, the landing URL is read from the EMPTY_KEY entry and falls back to
        // EMPTY_DEFAULT.
        if (adParams.get("deeplink") == null ||
                TextUtils.isEmpty((String) adParams.get("deeplink"))) {
            String url = EMPTY_DEFAULT;
            if (adParams.get(EMPTY_KEY) != null) {
                url = (String) adParams.get(EMPTY_KEY);
            }
            if (!download) {
                AdUtils.openLink(this.context, url, webType);
            } else {
                if (adParams.get("pkgName") != null && adParams.get("pkgName") instanceof String) {
                    pkgName = (String) adParams.get("pkgName");
                }
                // Each download gets a new name from the current time in milliseconds. This path
                // does not refill the download tracker lists, so they keep whatever an earlier
                // call left.
                String fileName = "" + new Date().getTime() + ".apk";
                downloadApk(context, isOpenDialog ? 1 : 0, url, fileName, adParams);
            }
        } else {
            String deeplink = (String) adParams.get("deeplink");
            List<String> successTrackers = new ArrayList<>();
            List<String> failTrackers = new ArrayList<>();
            // Only list-typed tracker entries are copied; any other type is ignored.
            if (adParams.get("dpSuccTrackers") != null
                    && adParams.get("dpSuccTrackers") instanceof List) {
                List urls = (List) adParams.get("dpSuccTrackers");
                for (int i = 0; i < urls.size(); i++) {
                    successTrackers.add((String) urls.get(i));
                }
            }
            if (adParams.get("dpFailTrackers") != null
                    && adParams.get("dpFailTrackers") instanceof List) {
                List urls = (List) adParams.get("dpFailTrackers");
                for (int i = 0; i < urls.size(); i++) {
                    failTrackers.add((String) urls.get(i));
                }
            }
            boolean opened = false;
            DeepLinkOpenTracker tracker = null;
            // The deep link is tried only outside download mode. In download mode opened stays
            // false, so control goes straight to the fallback.
            if (!download) {
                // The target package is the pkgName param, else the first ad's package. The flag
                // checked by hasDeepLinkFlag empties it, and the tracker then counts any
                // backgrounding of this app as success.
                String pkg = resolvePackageName(adParams);
                if (hasDeepLinkFlag(adParams)) {
                    pkg = EMPTY_STRING;
                }
                BidLogger.log(logTag, "deeplink start: pkg_name=" + pkg + ", deeplink=" + deeplink);
                // The tracker is created and registered before the link is opened, so lifecycle
                // events caused by the launch are seen. Without an Activity, no tracker exists.
                tracker = createDeepLinkTracker(successTrackers, failTrackers, pkg);
                if (tracker != null) {
                    startDeepLinkTracker(tracker);
                    tracker.register();
                } else {
                    BidLogger.log(logTag, "deeplink tracker create failed");
                }
                opened = AdUtils.openUrlWithPackage(context, deeplink, true, pkg);
                BidLogger.log(logTag, "deeplink gotoSchemeApp result=" + opened);
            }
            // After a successful launch, the tracker's polling decides between success and failure
            // later. Without a tracker, success is reported at once.
            if (opened) {
                if (tracker != null) {
                    tracker.start();
                } else {
                    BidLogger.log(logTag, "deeplink success: tracker null fallback");
                    reportDeepLinkSuccess(successTrackers);
                }
            } else {
                // A failed launch cancels the tracker so it never reports. Outside download mode,
                // the failure trackers are sent directly below instead.
                if (tracker != null) {
                    BidLogger.log(logTag, "deeplink failed: cancel tracker");
                    tracker.cancel();
                }
                String url = EMPTY_DEFAULT;
                if (adParams.get(EMPTY_KEY) != null) {
                    url = (String) adParams.get(EMPTY_KEY);
                }
                // When the deep link fails outside download mode, the landing URL is opened and
                // deep-link failure is reported.
                if (!download) {
                    AdUtils.openLink(this.context, url, webType);
                    reportDeepLinkFailure(failTrackers);
                } else {
                    String marketUrl = EMPTY_DEFAULT;
                    if (adParams.get("market_url") != null) {
                        marketUrl = (String) adParams.get("market_url");
                    }
                    // In download mode, a market_url that opens ends the handling, and no download
                    // trackers are touched.
                    if (!TextUtils.isEmpty(marketUrl)
                            && AdUtils.openUrlWithPackage(context, marketUrl, true, EMPTY_STRING)) {
                        return;
                    }

                    // Each tap takes this ad's trackers afresh, so a repeated tap reports once.
                    downloadStartTrackers.clear();
                    downloadCompleteTrackers.clear();
                    installStartTrackers.clear();
                    installCompleteTrackers.clear();
                    activeAppTrackers.clear();
                    if (adParams.get("downloadStartTrackers") != null
                            && adParams.get("downloadStartTrackers") instanceof List) {
                        List urls = (List) adParams.get("downloadStartTrackers");
                        for (int i = 0; i < urls.size(); i++) {
                            downloadStartTrackers.add((String) urls.get(i));
                        }
                    }
                    if (adParams.get("downloadCompleteTrackers") != null &&
                            adParams.get("downloadCompleteTrackers") instanceof List) {
                        List urls = (List) adParams.get("downloadCompleteTrackers");
                        for (int i = 0; i < urls.size(); i++) {
                            downloadCompleteTrackers.add((String) urls.get(i));
                        }
                    }
                    if (adParams.get("installStartTrackers") != null &&
                            adParams.get("installStartTrackers") instanceof List) {
                        List urls = (List) adParams.get("installStartTrackers");
                        for (int i = 0; i < urls.size(); i++) {
                            installStartTrackers.add((String) urls.get(i));
                        }
                    }
                    if (adParams.get("installCompleteTrackers") != null &&
                            adParams.get("installCompleteTrackers") instanceof List) {
                        List urls = (List) adParams.get("installCompleteTrackers");
                        for (int i = 0; i < urls.size(); i++) {
                            installCompleteTrackers.add((String) urls.get(i));
                        }
                    }
                    if (adParams.get("activeAppTrackers") != null &&
                            adParams.get("activeAppTrackers") instanceof List) {
                        List urls = (List) adParams.get("activeAppTrackers");
                        for (int i = 0; i < urls.size(); i++) {
                            activeAppTrackers.add((String) urls.get(i));
                        }
                    }
                    // When pkgName is absent, the value from an earlier call stays, and the
                    // install receiver keeps filtering on it.
                    if (adParams.get("pkgName") != null && adParams.get("pkgName") instanceof String) {
                        pkgName = (String) adParams.get("pkgName");
                    }

                    String fileName = "" + new Date().getTime() + ".apk";
                    downloadApk(context, isOpenDialog ? 1 : 0, url, fileName, adParams);
                }
            }
        }
    }

    // lua调用拉起应用
    public void openHapApp(JsonObject2 params) {
        // Tries to open page with a view intent. If page is empty or the intent fails, it falls
        // back to url, with open type 1 when webType is "1" and 0 otherwise. Both values default
        // to EMPTY_DEFAULT.
        Map adParams = AdUtils.toNestedMap(params);
        String page = EMPTY_DEFAULT;
        if (adParams.get("") != null && !TextUtils.isEmpty((String) adParams.get(""))) {
            page = (String) adParams.get("");
        }
        String url = EMPTY_DEFAULT;
        if (adParams.get("") != null && !TextUtils.isEmpty((String) adParams.get(""))) {
            url = (String) adParams.get("");
        }
        boolean isWeb = false;
        if (adParams.get("webType") != null &&
                !TextUtils.isEmpty((String) adParams.get("webType"))) {
            isWeb = ((String) adParams.get("webType")).equals("1");
        }
        boolean isOpen = false;
        if (!TextUtils.isEmpty(page))
            isOpen = AdUtils.openViewIntent(this.context, page);
        if (!isOpen && !TextUtils.isEmpty(url)) {
            AdUtils.openLink(this.context, url, isWeb ? 1 : 0);
        }
    }

    // lua调用
    public void openLink(String url, int openType) {
        // Empty URLs are ignored. openType is passed to AdUtils.openLink unchanged; openWeb uses 1
        // and openWebkit uses 0.
        if (!TextUtils.isEmpty(url)) {
            AdUtils.openLink(this.context, url, openType);
        }
    }

    // lua调用
    public void openWeb(String url) {
        openLink(url, 1);
    }

    // lua调用
    public void openWebkit(String url) {
        openLink(url, 0);
    }

    // lua调用拉起微信小程序
    public void openWechat(JsonObject2 params) {
        Map adParams = AdUtils.toNestedMap(params);
        String id = EMPTY_DEFAULT;
        if (adParams.get("wx_appid") != null && !TextUtils.isEmpty((String) adParams.get("wx_appid"))) {
            id = (String) adParams.get("wx_appid");
        }
        String path = EMPTY_DEFAULT;
        if (adParams.get("wx_path") != null && !TextUtils.isEmpty((String) adParams.get("wx_path"))) {
            path = (String) adParams.get("wx_path");
        }
        String url = EMPTY_DEFAULT;
        if (adParams.get("") != null && !TextUtils.isEmpty((String) adParams.get(""))) {
            url = (String) adParams.get("");
        }
        boolean isWeb = false;
        if (adParams.get("webType") != null &&
                !TextUtils.isEmpty((String) adParams.get("webType"))) {
            isWeb = ((String) adParams.get("webType")).equals("1");
        }

        // Launches through ReflectWechat with wx_appid and wx_path. If launch returns false, the
        // fallback URL is opened, and openLink ignores it when empty.
        boolean launched = ReflectWechat.getInstance().launch(context, id, path);
        if (!launched) {
            openLink(url, isWeb ? 1 : 0);
        }
    }

    // lua调用
    public void pause() {
        // Acts only in the ready state, so the script is not told before loading completes or
        // after releaseAD.
        if (!isReady()) return;
        sendLuaEvent(EVENT_PAUSE, new Object());
    }

    //暂停摇一摇监听
    public void pauseShake() {
        if (shakeDetector != null) {
            shakeDetector.pause();
        }
    }

    /**
     * Tears down in this order: the pending deep-link check, the download task, the exposure
     * detector and the shake detector, then the script, which receives destroy before luaView.h()
     * runs. The broadcast receivers and the dialog come last. Status 210 and the nulled listeners
     * mean later feedback reaches no one, and setAdData afterwards accepts only codes of 210 or
     * more.
     */
    public void releaseAD() {
        cancelDeepLinkTracker();
        if (this.downloader != null) {
            this.downloader.stop();
        }
        if (this.exposureDetector != null) {
            this.exposureDetector.destroy();
        }
        releaseShake();
        if (this.luaView != null) {
            sendLuaEvent(EVENT_DESTROY, new Object());
            this.luaView.h();
        }
        if (this.downloadReceiver != null && this.context != null) {
            try {
                this.context.unregisterReceiver(this.downloadReceiver);
            } catch (Exception e) {
                BidLogger.log(logTag, "unregister downloadReceiver error:" + e.getMessage());
            }
            this.downloadReceiver = null;
        }
        if (this.installReceiver != null && this.context != null) {
            try {
                this.context.unregisterReceiver(this.installReceiver);
            } catch (Exception e) {
                BidLogger.log(logTag, "unregister installReceiver error:" + e.getMessage());
            }
            this.installReceiver = null;
        }
        if (this.simpleView != null) {
            this.simpleView.destroy();
            this.simpleView = null;
        }
        adStatus = 210;
        this.adListener = null;
        this.viewListener = null;
    }

    //析构摇一摇监听
    public void releaseShake() {
        // Dropping the detector lets a later startShake create a new one.
        if (shakeDetector != null) {
            shakeDetector.release();
            shakeDetector = null;
        }
    }

    // lua调用
    public void resume() {
        if (!isReady()) return;
        sendLuaEvent(EVENT_RESUME, new Object());
    }

    //恢复摇一摇监听
    public void resumeShake() {
        if (shakeDetector != null) {
            shakeDetector.resume();
        }
    }

    //设置广告数据
    public void setAdData(int adStatus, AdBidResult adData, String content) {
        // Accepts only a code no lower than the current one, so a late, lower status cannot roll
        // the view back. For example, at 203 an incoming 200 is ignored along with its data. An
        // equal code replaces the data.
        if (this.adStatus <= adStatus) {
            this.adStatus = adStatus;
            this.adData = adData;
            this.adContentJson = content;
            // From the first ad it records the ad id and placement id for the stats counters, and
            // stores the encrypted price in extraParams as priceEncrpt for the script.
            if (this.adData != null && this.adData.getAds() != null && this.adData.getAds().size() > 0) {
                adId = this.adData.getAds().get(0).getAdId();
                placementId = this.adData.getAds().get(0).getAdSlot().getPlacementId();
                String encrypt = PriceEncryptor.encrypt(this.adData.getAds().get(0).getPrice(), EMPTY_STRING, EMPTY_STRING);
                this.extraParams.put("priceEncrpt", encrypt);
            }
            // Every accepted call is reported, even when the code did not change.
            AdLoadResult result = new AdLoadResult();
            result.setUrl(this.lid);
            result.setType(this.adStatus);
            feedback(result);
        }
    }

    //设置广告监听器
    public void setAdViewInterface(AdViewListener listener) {
        this.viewListener = listener;
    }

    public void setCacheCreateTime(long create_time) {
        cacheCreateTime = create_time;
    }

    public void setFromCache(boolean from_cache) {
        fromCache = from_cache;
    }

    // 设置lua数据
    public void setLuaData(final String adKey, final String luaPath) {
        // Runs only in state 200 and only for the key that matches the bid's template URL;
        // anything else is ignored with no feedback. The single result object is shared by the
        // callbacks below, which set its type before each feedback.
        final AdLoadResult result = new AdLoadResult();
        result.setUrl(this.lid);

        if (this.adStatus == 200
                && adKey.equals(this.adData.getTemplateUrl())) {
            // A non-empty path moves the view to 203 and reports it before the script view is
            // created.
            if (!TextUtils.isEmpty(luaPath)) {
                this.adData.setLuaPath(luaPath);
                this.adStatus = 203;
                result.setType(203);
                feedback(result);
                LuaLoader.create(this.context, new LuaView.b() {
                    @Override
                    public void onCreated(LuaView view) {
                        luaView = view;
                        // The view itself is exposed to the script as the root variable adView,
                        // which is how the script reaches the public methods of this class.
                        luaView.a("adView", MagicAdView.this); //设置root环境变量 adView
                        // Paths ending in .bin are decrypted with FileUtils.decryptFile first. Any
                        // exception leaves bin null, which is reported as 204, the same as an
                        // unreadable script.
                        if (luaPath.endsWith(".bin")) {
                            String bin = null;
                            try {
                                if (!TextUtils.isEmpty(luaPath)) {
                                    bin = FileUtils.decryptFile(luaPath, EMPTY_DEFAULT);
                                }
                            } catch (Exception e) {
                            }
                            if (!TextUtils.isEmpty(bin)) {
                                luaView.b(bin, new c.d() {
                                    @Override
                                    public void onScriptExecuted(String errorMsg, boolean success) {
                                        // Only failures are acted on. They set status 205 and log
                                        // the script path, the error and any core error message.
                                        if (!success) {
                                            adStatus = 205;
                                            result.setType(adStatus);
                                            logAdError("LOG_ERROR_LUA_RUN",
                                                    describeScriptError(adKey, errorMsg));
                                            feedback(result);
                                        }
                                    }

                                    @Override
                                    public boolean onScriptPrepared(ScriptPrepareInfo scriptPrepareInfo) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onScriptCompiled(JsonValue jsonValue, JsonValue jsonValue1, JsonValue jsonValue2) {
                                        return false;
                                    }
                                });
                            } else {
                                adStatus = 204;
                                result.setType(adStatus);
                                logAdError("LOG_ERROR_LUA_DOWNLOAD", adKey);
                                feedback(result);
                            }
                        } else {
                            // Other paths are passed to luaView.a directly, with a callback that
                            // has the same failure handling.
                            luaView.a(luaPath, new c.d() {
                                @Override
                                public void onScriptExecuted(String errorMsg, boolean success) {
                                    if (!success) {
                                        adStatus = 205;
                                        result.setType(adStatus);
                                        logAdError("LOG_ERROR_LUA_RUN",
                                                describeScriptError(adKey, errorMsg));
                                        feedback(result);
                                    } else {
                                        BidLogger.log("******MagicSplashAd onScriptExecuted******", "success");
                                    }
                                }

                                @Override
                                public boolean onScriptPrepared(ScriptPrepareInfo scriptPrepareInfo) {
                                    return false;
                                }

                                @Override
                                public boolean onScriptCompiled(JsonValue jsonValue, JsonValue jsonValue1, JsonValue jsonValue2) {
                                    return false;
                                }
                            });
                        }
                    }
                });
            } else {
                this.adStatus = 204;
                result.setType(204);
                logAdError("LOG_ERROR_LUA_DOWNLOAD", adKey);
                feedback(result);
            }
        }
    }

    // 设置真实资源
    public void setSourceData(String url, String path, float width, float height, float duration) {
        // Accepts a fetched source while a show-source round is pending or the view is in state
        // 203; otherwise the source is dropped. Only the first list entry with the same URL is
        // updated.
        if (!sourcePending && this.adStatus != 203) return;
        if (sourceList.size() > 0) {
            boolean failed = false;
            for (int i = 0; i < sourceList.size(); i++) {
                Map sourceMap = sourceList.get(i);
                if (sourceMap.get("url").equals(url)) {
                    // An empty path marks the source as failed and logs it with the source URL.
                    if (TextUtils.isEmpty(path)) {
                        failed = true;
                        logAdError("LOG_ERROR_SOURCE_DOWNLOAD", (String) sourceMap.get("url"));
                    } else {
                        sourceMap.put("path", path);
                        sourceMap.put("width", String.valueOf(width));
                        sourceMap.put("height", String.valueOf(height));
                        sourceMap.put("duration", String.valueOf(duration));
                    }
                    break;
                }
            }
            AdLoadResult result = new AdLoadResult();
            result.setUrl(this.lid);

            // A failure ends loading with 207 only outside a pending round. During a round it is
            // only logged, and the script gets no event.
            if (failed) {
                if (!sourcePending) {
                    this.adStatus = 207;
                    result.setType(207);
                    feedback(result);
                }
            } else {
                // sourceReady is sent only once every listed source has a path. Example: with two
                // sources, the first arrival finds the second path empty and stops; the second
                // arrival builds a 1-based array of both.
                boolean hasAllSource = true;
                JsonObject2 params = new JsonObject2(sourceList.size(), 0);
                for (int i = 0; i < sourceList.size(); i++) {
                    Map sourceMap = sourceList.get(i);
                    if (TextUtils.isEmpty((String) sourceMap.get("path"))) {
                        hasAllSource = false;
                        break;
                    } else {
                        JsonValue source = new JsonObject2();
                        source.set("url", (String) sourceMap.get("url"));
                        source.set("path", (String) sourceMap.get("path"));
                        // Sizes were stored as strings and are parsed back here; an unparsable
                        // value becomes 0.
                        source.setNumber("width", parseFloatOrDefault((String) sourceMap.get("width"), 0));
                        source.setNumber("height", parseFloatOrDefault((String) sourceMap.get("height"), 0));
                        source.setNumber("duration", parseFloatOrDefault((String) sourceMap.get("duration"), 0));
                        params.set(i + 1, source);
                    }
                }
                if (hasAllSource) {
                    // Outside a round, the view moves to 206 and notifies. Inside a round, the
                    // round simply ends and adStatus stays as it was.
                    if (!sourcePending) {
                        this.adStatus = 206;
                        result.setType(206);
                        feedback(result);
                    } else {
                        sourcePending = false;
                    }
                    sendLuaEvent(EVENT_SOURCE_READY, params);
                }
            }
        }
    }

    // lua调用提示信息
    public void showToastMsg(String msg) {
        // 0 is the value of Toast.LENGTH_SHORT.
        Toast.makeText(this.context, msg, 0).show();
    }

    // lua调用
    public void startShake(JsonObject2 params) {
        // 传感器开关
        if (!MagicAdManager.getInstance().getConfig().isCanUseSensor()) {
            // If the SDK config disallows sensors, no detector is started.
            return;
        }
        Map adParams = AdUtils.toNestedMap(params);
        int type = 0;
        if (adParams.get("type") != null
                && !TextUtils.isEmpty((String) adParams.get("type"))) {
            type = parseIntOrDefault((String) adParams.get("type"), 0);
        }
        // Type 0 selects AccelShakeDetector with a default threshold of 15; any other type selects
        // GyroShakeDetector with 35. accelerate and time override the threshold and the duration,
        // which defaults to 1.0. Example: type "1" with no overrides starts GyroShakeDetector with
        // 35 and 1.0.
        int accelerate = type == 0 ? 15 : 35;
        float duration = 1.f;
        if (adParams.get("time") != null
                && !TextUtils.isEmpty((String) adParams.get("time"))) {
            duration = parseFloatOrDefault((String) adParams.get("time"), 1.f);
        }
        if (adParams.get("accelerate") != null
                && !TextUtils.isEmpty((String) adParams.get("accelerate"))) {
            accelerate = parseIntOrDefault((String) adParams.get("accelerate"), accelerate);
        }
        BidLogger.log(logTag, "accelerate is " + accelerate);
        // Only the first call creates and starts a detector. Later calls, even with other
        // parameters, are ignored until releaseShake.
        if (shakeDetector == null) {
            if (type == 0) {
                shakeDetector = new AccelShakeDetector(this.context);
            } else {
                shakeDetector = new GyroShakeDetector(this.context);
            }
            shakeDetector.setShakeListener(new ShakeDetector.ShakeListener() {
                @Override
                public void onShake() {
                    // Shakes are passed to the script only while the view is ready.
                    if (!isReady()) return;
                    sendLuaEvent(EVENT_SHAKE, new Object());
                }
            });
            shakeDetector.start(accelerate, duration);
        }
    }

    // native调用lua摇一摇事件
    public void triggerShakeEvent() {
        if (!isReady()) return;
        sendLuaEvent(EVENT_SHAKE, new Object());
    }

    /**
     * Builds "file:" plus the path and " error=" plus the message. When getLuaViewCore().e() gives
     * a non-empty string, it is appended on a new line after executeErrorMsg:.
     */
    final String describeScriptError(String scriptPath, String errorMsg) {
        String message = "file:" + scriptPath + " error=" + errorMsg;
        if (this.luaView != null && this.luaView.getLuaViewCore() != null) {
            String execErrorMsg = this.luaView.getLuaViewCore().e();
            if (TextUtils.isEmpty(execErrorMsg)) return message;
            message += "\nexecuteErrorMsg:" + execErrorMsg;
        }
        return message;
    }

    /**
     * Sends a delayed log record with type "1" and a detail text made of the error type and
     * message. The bid response id, template id and template URL are added only when present.
     */
    final void logAdError(String type, String error) {
        Map<String, Object> params = new HashMap<>();
        String bid_response_id = null;
        if (this.adData != null) {
            bid_response_id = this.adData.getBidResponseId();
        }
        params.put("type", "1");
        String detail = "error:" + type + "\nerrorMsg:" + error;
        if (!TextUtils.isEmpty(bid_response_id)) {
            detail += "\nbidResponseId:" + bid_response_id;
            params.put("bid_response_id", bid_response_id);
        }
        params.put("detail", detail);
        if (this.adData != null && !TextUtils.isEmpty(this.adData.getTemplateUrl())) {
            params.put("template_id", this.adData.getTemplateId());
            params.put("template_url", this.adData.getTemplateUrl());
        }
        onAdLogDelayMap(params);
    }

    /**
     * Trims before parsing. Null or unparsable input yields the default, for example " 35 " gives
     * 35 while "3.5" gives defaultValue.
     */
    private int parseIntOrDefault(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    /**
     * Same rules as parseIntOrDefault; for example "1.5" gives 1.5f and an unparsable string gives
     * defaultValue.
     */
    private float parseFloatOrDefault(String value, float defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    /**
     * Skips events quietly until the script view exists. Any exception from luaView.a becomes
     * status 208, and feedback then asks the view listener to release this view.
     */
    private void sendLuaEvent(String event, Object... args) {
        if (this.luaView != null) {
            try {
                this.luaView.a(event, args);
            } catch (Exception e) {
                AdLoadResult result = new AdLoadResult();
                result.setUrl(this.lid);
                adStatus = 208;
                result.setType(adStatus);
                feedback(result);
            }

        }
    }

    /**
     * Starts installation of downloadedPath, then listens for package added or replaced
     * broadcasts. The previous receiver is unregistered first, so each completion is counted by
     * only one receiver.
     */
    private void registerInstallReceiver() {
        if (this.context == null) return;
        if (installReceiver != null) {
            try {
                this.context.unregisterReceiver(installReceiver);
            } catch (Exception e) {
                BidLogger.log(logTag, "unregister old installReceiver error:" + e.getMessage());
            }
            installReceiver = null;
        }
        // Install-start trackers fire only when installApk reports that installation began.
        boolean installStarted = AdUtils.installApk(this.context, downloadedPath);
        if (installStarted) {
            for (int i = 0; i < this.installStartTrackers.size(); i++) {
                onAdMonitor(this.installStartTrackers.get(i)); // 安装开始上报
            }
        }
        // With pkgName set, only that package's install counts. With it empty, any package install
        // fires the completion trackers.
        installReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (Intent.ACTION_PACKAGE_ADDED.equals(action) ||
                        Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                    if (!TextUtils.isEmpty(pkgName)) {
                        // For package broadcasts the data URI has the form package:name, so the
                        // scheme-specific part is the package name.
                        String packageName = intent.getData().getSchemeSpecificPart();
                        if (pkgName.equals(packageName)) {
                            for (int i = 0; i < installCompleteTrackers.size(); i++) {
                                onAdMonitor(installCompleteTrackers.get(i)); // 安装成功上报
                            }

                        }
                    } else {
                        for (int i = 0; i < installCompleteTrackers.size(); i++) {
                            onAdMonitor(installCompleteTrackers.get(i)); // 安装成功上报
                        }
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package data URI, so the filter needs this scheme to match
        // them.
        filter.addDataScheme("package");

        try {
            this.context.registerReceiver(installReceiver, filter);
        } catch (Exception e) {
            BidLogger.log(logTag, "register installReceiver error:" + e.getMessage());
            installReceiver = null;
        }
    }

    /**
     * Returns null when there is no Activity or Application. openDeepLink then reports success
     * right after a launched link instead of polling.
     */
    private DeepLinkOpenTracker createDeepLinkTracker(List<String> successTrackers, List<String> failTrackers, String pkgName) {
        Activity activity = getActivityContext();
        if (activity == null) return null;
        Application application = activity.getApplication();
        if (application == null) return null;
        return new DeepLinkOpenTracker(activity, application, successTrackers, failTrackers, pkgName);
    }

    /**
     * Tells the script OPEN when bundleId is set and installed; otherwise does nothing.
     */
    private void reopenDownloadedApp() {
        if (!TextUtils.isEmpty(bundleId) && AdUtils.isPackageInstalled(context, bundleId)) {
            sendDownloadLuaStatus("OPEN", EMPTY_STRING);
        }

    }

    /**
     * Pings each success tracker and bumps the global, per-ad and per-placement deep-link success
     * counters. A null list skips only the pings.
     */
    private void reportDeepLinkSuccess(List<String> successTrackers) {
        if (successTrackers != null) {
            for (int i = 0; i < successTrackers.size(); i++) {
                onAdMonitor(successTrackers.get(i));
            }
        }
        AdStatsTracker.getInstance().recordDpSucc();
        AdStatsTracker.getInstance().recordAdDpSucc(adId);
        AdStatsTracker.getInstance().recordTargetDpSucc(placementId);
    }

    /**
     * Cancelling first means an older tracker cannot report after a new deep link starts.
     */
    private void startDeepLinkTracker(DeepLinkOpenTracker tracker) {
        cancelDeepLinkTracker();
        deepLinkTracker = tracker;
    }

    /**
     * True only when the entry under EMPTY_KEY is the string "1"; any other type or value counts
     * as false.
     */
    private boolean hasDeepLinkFlag(Map<String, Object> params) {
        if (params == null) return false;
        Object flagObj = params.get(EMPTY_KEY);
        return flagObj instanceof String && "1".equals(flagObj);
    }

    private void cancelDeepLinkTracker() {
        if (deepLinkTracker == null) return;
        deepLinkTracker.cancel();
        deepLinkTracker = null;
    }

    /**
     * Mirror of reportDeepLinkSuccess for the failure trackers and failure counters.
     */
    private void reportDeepLinkFailure(List<String> failTrackers) {
        if (failTrackers != null) {
            for (int i = 0; i < failTrackers.size(); i++) {
                onAdMonitor(failTrackers.get(i));
            }
        }
        AdStatsTracker.getInstance().recordDpFail();
        AdStatsTracker.getInstance().recordAdDpFail(adId);
        AdStatsTracker.getInstance().recordTargetDpFail(placementId);
    }

    /**
     * A non-empty pkgName param wins. Otherwise the first ad's package name is used, and
     * EMPTY_STRING when there is no ad.
     */
    private String resolvePackageName(Map<String, Object> params) {
        if (params == null) return EMPTY_STRING;
        Object pkgObj = params.get("pkgName");
        if (pkgObj instanceof String) {
            String pkg = (String) pkgObj;
            if (!TextUtils.isEmpty(pkg)) return pkg;
        }
        if (adData != null
                && adData.getAds() != null
                && adData.getAds().size() > 0) {
            return adData.getAds().get(0).getPackageName();
        }
        return EMPTY_STRING;
    }

    /**
     * Sends downloadLuaStatus with state and progress fields, for example state DOWNLOADING with
     * the progress as a string.
     */
    private void sendDownloadLuaStatus(String state, String progress) {
        JsonValue result = new JsonObject2(0, 2);
        result.set("state", state);
        result.set("progress", progress);
        sendLuaEvent(EVENT_DOWNLOAD_LUA_STATUS, result);
    }

    // 拉起deeplink后定时检测目标应用是否已在前台，以判定成功或失败
    private class DeepLinkOpenTracker {
        /**
         * Polls every 1000 ms. Elapsed time is increased before each check, so checks run at 1, 2,
         * 3, 4 and 5 seconds, and the fifth failed check times out.
         */
        private static final int MAX_WAIT_MS = 5000;
        private static final int CHECK_INTERVAL_MS = 1000;

        private final Activity targetActivity;
        private final Application application;
        private final List<String> successTrackers;
        private final List<String> failTrackers;
        private final String pkgName;
        /**
         * Posted to the main looper, so every check runs on the main thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * registered and finished turn repeated register, cancel, onSuccess and onTimeout calls
         * into no-ops, and after finishing no further report is made.
         */
        private boolean registered = false;
        private boolean finished = false;
        private int elapsedMs = 0;
        private final Runnable checkTask = new Runnable() {
            @Override
            public void run() {
                checkOpenResult();
            }
        };
        /**
         * Only the stop of the launching Activity is observed, and it is only logged; the decision
         * comes from polling.
         */
        private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (activity == targetActivity) {
                    BidLogger.log(logTag, "deeplink lifecycle: target activity stopped");
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };

        DeepLinkOpenTracker(Activity activity, Application application, List<String> successTrackers, List<String> failTrackers, String pkgName) {
            this.targetActivity = activity;
            this.application = application;
            this.successTrackers = successTrackers;
            this.failTrackers = failTrackers;
            this.pkgName = pkgName;
        }

        /**
         * Success needs this app in the background and one of three things: no target package, an
         * unknown top package, or a top package equal to the target. Example: with target x.y, the
         * app in the background and x.y on top at the second check, the result is success. If the
         * app stays in front at every check, failure is reported at 5000 ms.
         */
        private void checkOpenResult() {
            if (finished) {
                BidLogger.log(logTag, "deeplink check skipped: finished");
                return;
            }
            elapsedMs += CHECK_INTERVAL_MS;
            boolean isBackground = AdUtils.isAppInBackground(targetActivity);
            String topPackageName = AdUtils.getForegroundPackage(targetActivity);
            BidLogger.log(logTag, "deeplink check: elapsedMs=" + elapsedMs + ", background=" + isBackground
                    + ", pkg_name=" + pkgName + ", topPackageName=" + topPackageName);
            if (isBackground) {
                if (TextUtils.isEmpty(pkgName)) {
                    BidLogger.log(logTag, "deeplink success: pkg_name empty, app background");
                    onSuccess();
                    return;
                }
                if (TextUtils.isEmpty(topPackageName)) {
                    BidLogger.log(logTag, "deeplink success: top package empty, pkg_name=" + pkgName);
                    onSuccess();
                    return;
                }
                if (pkgName.equals(topPackageName)) {
                    BidLogger.log(logTag, "deeplink success: top package match, pkg_name=" + pkgName);
                    onSuccess();
                    return;
                }
                BidLogger.log(logTag, "deeplink no success: top package mismatch, pkg_name="
                        + pkgName + ", topPackageName=" + topPackageName);
            } else {
                BidLogger.log(logTag, "deeplink no success: app not background");
            }
            // Timeout is tested only after a check that did not succeed, so a success at the fifth
            // check still counts.
            if (elapsedMs >= MAX_WAIT_MS) {
                BidLogger.log(logTag, "deeplink no success: timeout");
                onTimeout();
                return;
            }
            scheduleCheck();
        }

        /**
         * Stops polling and drops the lifecycle callbacks. It clears the outer field only if that
         * field still points here, then reports deep-link failure.
         */
        private void onTimeout() {
            if (finished) return;
            finished = true;
            BidLogger.log(logTag, "deeplink tracker fail: timeout");
            handler.removeCallbacks(checkTask);
            unregisterLifecycle();
            if (deepLinkTracker == this) {
                deepLinkTracker = null;
            }
            reportDeepLinkFailure(failTrackers);
        }

        private void scheduleCheck() {
            handler.postDelayed(checkTask, CHECK_INTERVAL_MS);
        }

        /**
         * Called only after a successful launch; the first check runs one interval later.
         */
        void start() {
            BidLogger.log(logTag, "deeplink schedule check every " + CHECK_INTERVAL_MS
                    + "ms max " + MAX_WAIT_MS + "ms");
            scheduleCheck();
        }

        /**
         * Same teardown as onTimeout, but it reports nothing.
         */
        void cancel() {
            if (finished) return;
            finished = true;
            BidLogger.log(logTag, "deeplink tracker cancel");
            handler.removeCallbacks(checkTask);
            unregisterLifecycle();
            if (deepLinkTracker == this) {
                deepLinkTracker = null;
            }
        }

        /**
         * Adds the lifecycle callbacks once; openDeepLink calls this right before launching the
         * link.
         */
        void register() {
            if (registered) return;
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            registered = true;
            BidLogger.log(logTag, "deeplink tracker registered: pkg_name=" + pkgName);
        }

        private void unregisterLifecycle() {
            if (!registered) return;
            try {
                // Exceptions from unregistering are ignored so the teardown always finishes.
                application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            } catch (Exception ignored) {
            }
            registered = false;
        }

        /**
         * Same teardown as onTimeout, then reports deep-link success.
         */
        private void onSuccess() {
            if (finished) return;
            finished = true;
            handler.removeCallbacks(checkTask);
            unregisterLifecycle();
            if (deepLinkTracker == this) {
                deepLinkTracker = null;
            }
            reportDeepLinkSuccess(successTrackers);
        }
    }
}
