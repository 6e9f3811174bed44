/*
 * Process-wide singleton that starts the SDK, creates ad views and routes loaded ad data and
 * downloaded files to them. initSdk checks its arguments and decrypts the static server constants.
 * It then wires up the loader, database, HTTP client, device info and preloading, and optionally
 * location and MSA ids, and reports success only after a trial LuaView script has run on the main
 * thread. createAdView registers each view in adViews and loads either from AdCacheManager or
 * through AdLoader; both paths end in onAdLoaded, which hands the data to the views whose lid
 * matches and starts resource preloading. A non-null serverType serves as the "initialized" flag;
 * notifyInitError clears it.
 */
package com.prirara.ad.sdk.ad.manage;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.core.taobao.luaview.global.LuaView;
import com.prirara.ad.sdk.SdkConstants;
import com.prirara.ad.sdk.ad.bundle.ScriptBundle;
import com.prirara.ad.sdk.d.adcache.AdCacheManager;
import com.prirara.ad.sdk.d.adcache.CacheResultCallback;
import com.prirara.ad.sdk.db.AdDatabase;
import com.prirara.ad.sdk.ad.http.HttpClientProvider;
import com.prirara.ad.sdk.ad.lifecycle.AppLifecycleMonitor;
import com.prirara.ad.sdk.ad.loader.AdLoader;
import com.prirara.ad.sdk.ad.log.BidLogger;
import com.prirara.ad.sdk.ad.log.StatsReporter;
import com.prirara.ad.sdk.ad.lua.LuaViewHelper;
import com.prirara.ad.sdk.ad.model.AdResponse;
import com.prirara.ad.sdk.net.NetManager;
import com.prirara.ad.sdk.preload.DownloadListener2;
import com.prirara.ad.sdk.preload.PreloadManager;
import com.prirara.ad.sdk.ad.script.JsonValue;
import com.prirara.ad.sdk.mgc.ad.base.MagicAdView;
import com.prirara.ad.sdk.mgc.manage.MagicInitAdListener;
import com.prirara.ad.sdk.mgc.manage.MagicMSA;
import com.prirara.ad.sdk.mgc.manage.MagicPrivateConfig;
import com.prirara.ad.sdk.mgc.manage.ReflectMSA;
import com.prirara.ad.sdk.mgc.manage.ReflectWechat;
import com.prirara.ad.sdk.util.CryptoUtils;
import com.prirara.ad.sdk.util.DeviceInfo;
import com.prirara.ad.sdk.util.DeviceUtils;
import com.prirara.ad.sdk.util.FileDownloader;
import com.prirara.ad.sdk.util.LocationHelper;
import com.prirara.ad.sdk.util.Md5Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Magic 广告 SDK 管理核心类
 * 负责SDK的初始化和广告创建
 */
public class MagicAdManager implements AdLoadListener, AdViewListener, DownloadListener2 {
    /**
     * Created lazily in the synchronized getInstance, so all callers share one manager.
     */
    private static MagicAdManager instance;
    private Context context;
    /**
     * Bound to the main looper; listener callbacks and view updates are posted through it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private String logTag = "";
    /**
     * Replaced on every initSdk call, even one that then fails validation.
     */
    private MagicInitAdListener initListener; // 存储初始化监听器
    /**
     * Drives BidLogger through setDebugMode. It is separate from debugMode, which is the flag
     * given to initSdk and seen by NetManager and isDebugMode.
     */
    private boolean devMode = false;
    private String appId;
    /**
     * Views that receive dispatched ad data and download results. createAdView adds to it on the
     * main thread, and releaseAdView removes from it there.
     */
    private List<MagicAdView> adViews = new ArrayList<>();
    private AdLoader adLoader;
    private LuaView luaView;
    private  boolean  cacheEnabled=true;
    /**
     * Also the init flag: null means not initialized (see isInited and notifyInitError).
     */
    private com.prirara.ad.sdk.SdkConstants.Environment2 serverType;
    private MagicPrivateConfig config;
    private ReflectMSA reflectMsa;
    /**
     * Once the host supplies ids through setMagicMSA, this is non-null and later ReflectMSA
     * results are ignored.
     */
    private MagicMSA magicMsa;
    private boolean debugMode;




    private MagicAdManager() {
    }
    private void setDebugMode(boolean debugMode) {
        this.devMode = debugMode;

        BidLogger.setDebug(debugMode);
    }
    public static synchronized MagicAdManager getInstance() {
        if (instance == null) {
            instance = new MagicAdManager();
        }
        return instance;
    }
    /**
     * 判断是否在主线程
     */
    private boolean isMainThread() {
        // Comparing the current thread's looper with the main looper is true only on the main
        // thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }
    private boolean isInited(){
        return serverType!=null;
    }
    /**
     * Passes true as isDevMode. That reaches NetManager.configure and isDebugMode, while logger
     * debug follows devMode, which initSdk sets to false.
     */
    public void initDebug(Context context, String appid, MagicPrivateConfig config,MagicInitAdListener listener){
        initSdk(context, appid,  config, listener,true);
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Posts the error to the listener on the main thread, if one is set. Clearing serverType makes
     * isInited false, so createAdView and setEnvironment refuse until a later init succeeds.
     */
    private void notifyInitError(final String error) {
        if(initListener!=null){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onMagicAdInitError(error);
                }
            });
        }
        serverType = null;
    }

    public MagicMSA getMagicMSA() {
        // Builds a new MagicMSA on each call from whatever ids DeviceInfo holds at that moment.
        // Those ids come from fillDeviceInfo, setMagicMSA or the ReflectMSA callback.
        DeviceInfo deviceInfo = DeviceUtils.getDeviceInfo();
        return new MagicMSA(deviceInfo.getOaid(),deviceInfo.getVaid(),deviceInfo.getAaid());
    }

    /**
     * A null runnable is ignored. On the main thread the runnable runs inline; otherwise it is
     * posted, so it runs later.
     */
    private void runOnMainThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        
        if (isMainThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public void init(Context context, String appid, MagicPrivateConfig config,MagicInitAdListener listener){
        initSdk(context, appid,  config, listener,false);


    }


    /**
     * The fields are assigned before validation, so a rejected call still replaces the context,
     * appId, config and listener.
     */
    public void initSdk(Context context, String appid, MagicPrivateConfig config,MagicInitAdListener listener,boolean isDevMode){
        this.context=context;
        this.appId=appid;
        this.config=config;
        this.initListener=listener;
        this.debugMode = isDevMode;

        // The checks run in order (context, appid, config), and only the first failure is
        // reported.
        if(context==null){
            notifyInitError("MagicAdSDK ctx not null");
            return;
        }
        if(TextUtils.isEmpty(appid)){
            notifyInitError("MagicAdSDK appid not null");
            return;
        }
        if(config==null){
            notifyInitError("MagicAdSDK config not null");
            return;
        }

        // A repeat call after a successful init only posts success again. The newly stored context
        // and appId do not reconfigure the loader or NetManager.
        if(isInited()){
            Log.i("MagicAdSDK", "sdk already init");
            if(this.initListener!=null){
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        initListener.onMagicAdInitSuccess();

                    }
                });
            }

        }else {

            // The hex digest is split into a key (the first 16 characters at most) and an IV (the
            // rest). For a 32-character digest, that gives characters 0–15 and 16–31.
            String time = Md5Utils.md5Hex("");
            String key = time.substring(0, Math.min(16, time.length()));
            String iv=time.substring(Math.min(16, time.length()));

            // Each static constant is overwritten with its decrypted value. Any exception ends
            // init with an error, and serverType stays null.
            try {
                com.prirara.ad.sdk.SdkConstants.productServer = CryptoUtils.decrypt(com.prirara.ad.sdk.SdkConstants.productServer,key,iv);
                com.prirara.ad.sdk.SdkConstants.testServer = CryptoUtils.decrypt(com.prirara.ad.sdk.SdkConstants.testServer,key,iv);
                com.prirara.ad.sdk.SdkConstants.productLuaServer = CryptoUtils.decrypt(com.prirara.ad.sdk.SdkConstants.productLuaServer,key,iv);
                com.prirara.ad.sdk.SdkConstants.testLuaServer = CryptoUtils.decrypt(com.prirara.ad.sdk.SdkConstants.testLuaServer,key,iv);

                com.prirara.ad.sdk.ad.api.ApiConstants.host = CryptoUtils.decrypt(com.prirara.ad.sdk.ad.api.ApiConstants.host,key,iv);

                com.prirara.ad.sdk.ad.api.ApiConstants.path = CryptoUtils.decrypt(com.prirara.ad.sdk.ad.api.ApiConstants.path,key,iv);

                com.prirara.ad.sdk.ad.api.ApiConstants.token = CryptoUtils.decrypt(com.prirara.ad.sdk.ad.api.ApiConstants.token,key,iv);

            } catch (Exception e) {

                notifyInitError("MagicAdSDK 配置 config 失败");
                return;
            }
            // setDebugMode(false) sets devMode to false, so the next BidLogger.setDebug also
            // receives false.
            setDebugMode(false);
            // Setting serverType here marks the SDK as initialized. createAdView accepts calls
            // from now on, before the LuaView check below reports success.
            serverType = com.prirara.ad.sdk.SdkConstants.Environment2.ServerProduct;
            BidLogger.setDebug(devMode);
            // AdLoader reports results back through onAdLoaded, because this class implements
            // AdLoadListener.
            adLoader=new AdLoader();
            adLoader.setListener(this);


            LuaViewHelper.init(this.context);
            AdDatabase.getInstance().init(context);
            HttpClientProvider.getInstance().init(context);



            // The location and MSA callbacks below fill only the fields that are still 0 or empty
            // after this call.
            DeviceUtils.fillDeviceInfo(this.context,config);
            NetManager.getInstance().configure(this.serverType,this.appId,debugMode);

            PreloadManager.getInstance().setContext(context);

            FileDownloader.getInstance().init(context);



            // 获取位置信息(权限是否允许情况下)
            if(config.isCanUseLocation()){
                // Latitude and longitude are written only while still 0, so values already in
                // DeviceInfo are kept. Updates stop after the first fix or on error.
                LocationHelper.requestLocation(context, new LocationHelper.LocationCallback() {
                    @Override
                    public void onLocation(Location location) {

                        //经纬获取
                        if(DeviceUtils.getDeviceInfo().getLatitude() == 0){
                            DeviceUtils.getDeviceInfo().setLatitude(location.getLatitude());
                        }
                        if(DeviceUtils.getDeviceInfo().getLongitude() == 0){
                            DeviceUtils.getDeviceInfo().setLongitude(location.getLongitude());
                        }


                        // 获取完位置后停止更新
                        LocationHelper.stopLocationUpdates();
                    }

                    @Override
                    public void onError(String error) {
                        LocationHelper.stopLocationUpdates();
                    }
                });
            }


            // serverType was just set to ServerProduct, so the else branch runs and preloading is
            // disabled. setEnvironment repeats the same check.
            if (serverType == com.prirara.ad.sdk.SdkConstants.Environment2.ServerProductLuaLocal || serverType == com.prirara.ad.sdk.SdkConstants.Environment2.ServerTestLuaLocal) {
                PreloadManager.getInstance().setEnabled(true);
            } else {
                PreloadManager.getInstance().setEnabled(false);
            }
            // Registers the manager as the download listener, so onDownloaded and
            // onDownloadedWithSize can fan results out to the views.
            PreloadManager.getInstance().addListener(this);



            StatsReporter.init();
            AppLifecycleMonitor.register();

            // 初始化统计追踪器
            com.prirara.ad.sdk.stats.AdStatsTracker.getInstance();
            if(config.isCanUseMSA()){

                reflectMsa=new ReflectMSA();
                reflectMsa.getMSA(context, new ReflectMSA.ReflectMSAResult() {
                    @Override
                    public void onRSAResult(boolean isSupported, String oaid, String vaid, String aaid) {
                        // Each id is filled only if empty, with its MD5 stored alongside. Nothing
                        // is filled if the device is unsupported or the host has already called
                        // setMagicMSA.
                        if(isSupported && magicMsa==null){
                            DeviceInfo deviceInfo = DeviceUtils.getDeviceInfo();
                            if (TextUtils.isEmpty(deviceInfo.getVaid())) {
                                deviceInfo.setVaid(vaid);
                                deviceInfo.setVaidMd5(Md5Utils.md5Hex(vaid));
                            }


                            if (TextUtils.isEmpty(deviceInfo.getAaid())) {
                                deviceInfo.setAaid(aaid);
                                deviceInfo.setAaidMd5(Md5Utils.md5Hex(aaid));
                            }

                            if (TextUtils.isEmpty(deviceInfo.getOaid())) {
                                deviceInfo.setOaid(oaid);
                                deviceInfo.setOaidMd5(Md5Utils.md5Hex(oaid));
                            }
                        }else {
                            Log.d("deviceinfo","no support rsa");
                        }
                    }
                });
            }

            // The app key is the first 16 characters of the appId's MD5 hex, at most, and the IV
            // is the remainder. This is the same split as for the decryption key above.
            DeviceInfo deviceInfo = com.prirara.ad.sdk.util.DeviceUtils.getDeviceInfo();
            deviceInfo.setAppId(this.appId);

            // 由 appId 的哈希前16位和剩余部分得出密钥
            String pkEnc = Md5Utils.md5Hex("" + this.appId);
            deviceInfo.setAppKey(pkEnc.substring(0, Math.min(16, pkEnc.length())));
            deviceInfo.setAppIv(pkEnc.substring(Math.min(16, pkEnc.length())));

            // Checks support here; initWechat checks again after it is given a WeChat app id.
            ReflectWechat.getInstance().checkSupport();

            // The LuaView is created on the main thread and runs a one-line trial script. Whatever
            // the result, the view is then disposed, and success or failure goes to the listener.
            runOnMainThread(new Runnable() {
                @Override
                public void run() {


                    LuaViewHelper.createLuaView(MagicAdManager.this.context, new LuaView.b() {
                        @Override
                        public void onCreated(LuaView luaView) {
                            MagicAdManager.this.luaView = luaView;
                            MagicAdManager.this.luaView.b("local test = 1", new com.core.taobao.luaview.global.c.d() {
                                @Override
                                public void onScriptExecuted(String scriptName, boolean success) {
                                    MagicAdManager.this.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The field is nulled right after use, so the view is
                                            // handled only once.
                                            if (MagicAdManager.this.luaView != null) {
                                                MagicAdManager.this.luaView.h();
                                                MagicAdManager.this.luaView = null;
                                            }
                                            if (MagicAdManager.this.initListener != null) {
                                                if (success) {
                                                    mainHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            MagicAdManager.this.initListener.onMagicAdInitSuccess();
                                                        }
                                                    });

                                                } else {
                                                    // Failure reports an empty message and clears
                                                    // serverType. Everything set up above, such as the
                                                    // loader and the database, stays initialized.
                                                    MagicAdManager.this.notifyInitError("");
                                                }
                                            }
                                        }
                                    });
                                }

                                @Override
                                public boolean onScriptCompiled(JsonValue jsonValueArr, JsonValue globalVar, JsonValue timeTag) {
                                    // Both hooks return false and take no other action at these
                                    // stages.
                                    return false;
                                }

                                @Override
                                public boolean onScriptPrepared(ScriptBundle request) {
                                    return false;
                                }
                            });
                        }
                    });
                }
            });


        }







    }






    public Context getContext() {
        return context;
    }



    /**
     * 设置环境
     * @param isTest
     */
    public void setEnvironment(boolean isTest){
        // Before init there is no appId or NetManager setup, so the call only logs and returns.
        if(!isInited()){
            Log.e("MagicAdSDK","请先初始化完成再调用设置环境方法");
            return;
        }


        // true selects ServerTest and false selects ServerProduct. NetManager is reconfigured with
        // the new server type; neither value is one of the two that enable preloading.
        if(isTest){
            this.serverType= com.prirara.ad.sdk.SdkConstants.Environment2.ServerTest;
        }else {
            this.serverType= com.prirara.ad.sdk.SdkConstants.Environment2.ServerProduct;
        }
        NetManager.getInstance().configure(this.serverType,this.appId,debugMode);
        if (serverType == com.prirara.ad.sdk.SdkConstants.Environment2.ServerProductLuaLocal || serverType == com.prirara.ad.sdk.SdkConstants.Environment2.ServerTestLuaLocal) {
            PreloadManager.getInstance().setEnabled(true);
        } else {
            PreloadManager.getInstance().setEnabled(false);
        }
    }

    /**
     * 释放ADView
     * @param adView
     */
    public void releaseAdView(final MagicAdView adView) {
        // Runs on the main thread, and a null view is ignored. Removing the view from adViews
        // stops it receiving later dispatches and download results.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    adView.releaseAD();
                    adViews.remove(adView);
                }
            }
        });
    }


    /**
     * Posts to the main thread, then gives the data to every registered view whose lid equals
     * localName. Several views that share a lid all receive the same response.
     */
    private void dispatchAdData(final String localName, final int code, final AdResponse data,final  String adMarkup) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for(int i=0;i<adViews.size();i++){
                    if(adViews.get(i).getLid().equals(localName)){
                        adViews.get(i).setAdData(code,data,adMarkup);
                    }

                }
            }
        });

    }

    /**
     * Returns null if init has not happened or if the call is off the main thread. W and H are
     * converted from px to dp for the view, but AdLoader receives the raw pixel values.
     */
    public MagicAdView createAdView(Context context, String lid, SdkConstants.AdOptions options, float W, float H, int position,Map<String, String> values,boolean disableCache,AdsListener adsListener) {
        if(!isInited()){
            Log.e(logTag,"MagicAdSDK is not init");
            return null;
        }

        if (!isMainThread()) {
            Log.e(logTag, "MagicAdInstance.getLiAdView must be called on main thread, current=" + Thread.currentThread().getName());
            return null;
        }


        float viewWidth=DeviceUtils.pxToDp(this.context,W);
        float viewHeight=DeviceUtils.pxToDp(this.context,H);
        MagicAdView adView=new MagicAdView(context, lid, options, viewWidth, viewHeight, values,adsListener);
        adView.setAdViewInterface(this);
        // The view is registered before any load starts, so dispatchAdData can find it by lid when
        // the data arrives.
        adViews.add(adView);


        // With disableCache set, the cache is skipped and a network request goes straight through
        // AdLoader.
        if(disableCache){
            BidLogger.log(logTag,"disableCache cache");

            adLoader.loadAd(NetManager.getInstance().getRequestUrl(), appId, lid, options.getAdType(), W, H, position);

        }else {
            // A null cached response falls back to a network load. Otherwise the cached response
            // is fed through onAdLoaded as code 200, and the view is marked as coming from cache
            // with its cache time.
            AdCacheManager.getInstance().getCache(lid, new CacheResultCallback() {
                @Override
                public void onResult(AdResponse data, String adMarkup,long cacheTime) {
                    if(data==null){
                        BidLogger.log(logTag,"has no cache");
                        // 无缓存，加载新广告
                        adLoader.loadAd(NetManager.getInstance().getRequestUrl(),appId,lid,options.getAdType(), W, H, position);
                    }else {
                        // 使用缓存广告
                        BidLogger.log(logTag,"use cache");
                        onAdLoaded(lid,200,data,adMarkup);
                        adView.setCacheCreateTime(cacheTime);

                        // onAdLoaded only posts work and dispatchAdData posts again. When this
                        // callback runs on the main thread, these flags are therefore set before
                        // setAdData reaches the view.
                        adView.setFromCache(true);

                    }
                }
            });
        }


        return adView;
    }
    /**
     * 是否打开广告缓存
     * @param cached
     */

    public void setAdCacheEnabled(boolean cached) {
        this.cacheEnabled = cached;

    }


    /**
     * Non-empty ids overwrite DeviceInfo, unlike the ReflectMSA path, which fills only empty
     * fields. Passing null just clears magicMsa, so a later ReflectMSA result is no longer
     * blocked.
     */
    public void setMagicMSA(MagicMSA magicMSA) {
        this.magicMsa=magicMSA;
        if (magicMSA != null) {
            DeviceInfo deviceInfo = DeviceUtils.getDeviceInfo();
            if (!TextUtils.isEmpty(magicMSA.getVaid())) {
                deviceInfo.setVaid(magicMSA.getVaid());
                deviceInfo.setVaidMd5(Md5Utils.md5Hex(magicMSA.getVaid()));
            }
            if (!TextUtils.isEmpty(magicMSA.getAaid())) {
                deviceInfo.setAaid(magicMSA.getAaid());
                deviceInfo.setAaidMd5(Md5Utils.md5Hex(magicMSA.getAaid()));
            }
            if (!TextUtils.isEmpty(magicMSA.getOaid())) {
                deviceInfo.setOaid(magicMSA.getOaid());
                deviceInfo.setOaidMd5(Md5Utils.md5Hex(magicMSA.getOaid()));
            }
        }
    }

    /**
     * Initializes WeChat support with the given app id, then repeats the support check that
     * initSdk ran without one.
     */
    public void initWechat(String wxAppId){

        // 初始化反射加载器
        ReflectWechat.getInstance().init(wxAppId);
        ReflectWechat.getInstance().checkSupport();


    }

    public MagicPrivateConfig getConfig() {
        return config;
    }

    // 广告加载回调
    @Override
    public void onAdLoaded(final String lid, final int code, final AdResponse data,final  String adMarkup) {
        // Posts to the main thread, and dispatchAdData posts once more, so views get the data a
        // loop turn later. Code 200 needs non-null data, which the cache path always passes.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatchAdData(lid,code,data,adMarkup);
                if(code==200){
                    // Both stay empty unless the first ad has a resource with a non-empty URL. For
                    // example, if ads[0].resource has url "u" and name "n", they become "u" and
                    // "n", and the preload entry is {url: "u", localName: lid}.
                    String mUrl=""; //下载地址
                    String mName="";//文件名
                    if(data.getAds()!=null && data.getAds().size()>0){
                        if(data.getAds().get(0).getResource()!=null){
                            if(!TextUtils.isEmpty(data.getAds().get(0).getResource().getUrl())){
                                mUrl=data.getAds().get(0).getResource().getUrl();
                                mName=data.getAds().get(0).getResource().getName();

                            }
                        }
                    }
                    data.setResourceName(mName);
                    data.setResourceUrl(mUrl);

                    Map<String,String> fileMap=new HashMap<>();
                    fileMap.put("url",mUrl);
                    fileMap.put("localName",lid);

                    List<Map<String, String>> fileList=new ArrayList<>();
                    fileList.add(fileMap);

                    // 立即开始预加载
                    PreloadManager.getInstance().preloadWithLocalFallback(fileList);
                }
            }
        });

    }
    @Override
    public void reportAdsData(MagicAdView adView, final List<Map<String, String>> reportData) {
        // 触发预加载

        PreloadManager.getInstance().preloadResources(reportData);
    }


    @Override
    public void onAdViewReleased(MagicAdView adView) {
        // Goes through releaseAdView, so the release and the removal from adViews happen on the
        // main thread.
        releaseAdView(adView);
    }

    @Override
    public void onDownloaded(String mName, String mFilePath) {
        // Each downloaded file is given to every registered view, whatever its lid; only the name
        // and path are passed along.
        for(int i=0;i<adViews.size();i++){
            adViews.get(i).setLuaData(mName,mFilePath);
        }
    }

    @Override
    public void onDownloadedWithSize(String mName, String mFilePath, float width, float height, float duration) {
        // Also broadcast to every view, this time with the media's width, height and duration.
        for(int i=0;i<adViews.size();i++){
            adViews.get(i).setSourceData(mName,mFilePath,width,height,duration);
        }

    }

    public static String getSdkVersion(){
        return  "0.0.62";
    }


}
