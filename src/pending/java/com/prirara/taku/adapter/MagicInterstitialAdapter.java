/*
 * Adapts the Magic interstitial SDK to the mediation framework's custom interstitial adapter. A
 * load reads app_id and tag_id from the server extras and initializes the SDK through the shared
 * MagicAdInitMediation singleton. It then builds and loads a MagicInterstitialAd on the UI thread,
 * sized to the screen width and a recorded full-screen height. A successful load goes to the
 * bidding listener with an eCPM when startBiddingRequest set the C2S flag, otherwise to the load
 * listener. Later SDK callbacks forward clicks, closes and one impression per load to the
 * impression listener, and show requires an Activity and a ready ad.
 */
package com.prirara.taku.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.core.api.ATInitMediation;
import com.anythink.core.api.MediationInitCallback;
import com.anythink.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.prirara.ad.sdk.mgc.ad.interstitial.MagicInterstitialAd;
import com.prirara.ad.sdk.mgc.ad.interstitial.MagicInterstitialListener;
import com.prirara.ad.sdk.mgc.manage.MagicAdError;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MagicInterstitialAdapter extends CustomInterstitialAdapter {
    private static final String TAG = "MagicInterstitialAdapter";
    /**
     * Created in startLoad on the UI thread; it is null before that and after destory, which is
     * what isAdReady and show rely on.
     */
    private MagicInterstitialAd magicInterstitialAd;
    /**
     * The Activity from the last load that reached startLoad; destory uses it to run on the UI
     * thread and otherwise destroys on the calling thread.
     */
    private Activity activity;

    /**
     * Set only by startBiddingRequest and never cleared, so once set, every later load success on
     * this instance goes to the bidding listener instead of the load listener.
     */
    private boolean isC2SBidding = false;
    private String mAppId = "";
    private String mTagId = "";
    /**
     * Reset at the start of each load so that only the first exposure callback of that load
     * produces onInterstitialAdShow.
     */
    private boolean hasNotifiedImpression;

    /**
     * Both IDs come only from the server extras and localExtra is not read; TextUtils.isEmpty
     * treats a null result and an empty string alike in the check that follows.
     */
    private void initRequestParams(Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        mAppId = ATInitMediation.getStringFromMap(serverExtra, "app_id");
        mTagId = ATInitMediation.getStringFromMap(serverExtra, "tag_id");
    }

    /**
     * 用来做C2S竞价逻辑
     */
    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> server_extra, Map<String, Object> local_extra, ATBiddingListener bidListener) {
        // The flag must be set before loading because it is read later in the asynchronous load
        // callback, which reports the bid through the inherited mBiddingListener.
        isC2SBidding = true;
        loadCustomNetworkAd(context, server_extra, local_extra);//调用广告拉起流程，拉取广告并实现竞价回调
        return true;
  }

    @Override
    public void show(Activity activity) {
        // Error 1004 covers both a null Activity and an ad that is missing or whose data has timed
        // out according to isAdReady.
        if (activity == null || !isAdReady()) {
            if (mImpressListener != null) {
                mImpressListener.onInterstitialAdVideoError("1004", "Magic interstitial ad is not ready or activity is null.");
            }
            return;
        }
        // The SDK show call runs on the UI thread, and any Throwable it raises is reported as
        // error 1005 with the exception message.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (magicInterstitialAd != null) {
                        magicInterstitialAd.showDialog(activity);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    if (mImpressListener != null) {
                        mImpressListener.onInterstitialAdVideoError("1005", e.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void loadCustomNetworkAd(final Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        Log.i(TAG, "loadCustomNetworkAd localExtra=" + localExtra);
        initRequestParams(serverExtra, localExtra);

        // Fails with 1000 before any SDK initialization, for example when the server extras carry
        // app_id but no tag_id.
        if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mTagId)) {
            callLoadError(1000, "Magic appid or tagId is empty.");
            return;
        }

        // The SDK is initialized with the application context, while startLoad receives the
        // original context because the ad itself needs an Activity.
        Context applicationContext = context.getApplicationContext();
        MagicAdInitMediation.getInstance().initSDK(applicationContext, serverExtra, new MediationInitCallback() {
            @Override
            public void onSuccess() {
                startLoad(context);
            }

            @Override
            public void onFail(String errorMsg) {
                callLoadError(1001, errorMsg);
            }
        });

    }

    private void startLoad(Context context) {
        // A Service or application context ends the load with 1002; null also fails the instanceof
        // test.
        if (context == null || !(context instanceof Activity)) {
            //需要有上下文
            callLoadError(1002, "context is null or context not instanceof Activity");
            return;
        }
        hasNotifiedImpression = false;
        this.activity = (Activity) context;
        // The full-screen height is recorded from this Activity before the ad is built, because
        // the constructor below reads getFullScreenHeight.
        MagicAdInitMediation.getInstance().setInitFullScreenHeight(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> hashMap = new HashMap<>();
                // The empty map is passed as the ad's extra request parameters.
                magicInterstitialAd = new MagicInterstitialAd(context, mTagId, MagicAdInitMediation.getScreenWidth(context), MagicAdInitMediation.getInstance().getFullScreenHeight(), hashMap);
                magicInterstitialAd.loadAd(new MagicInterstitialListener() {
                    @Override
                    public void onMgcInterstitialAdLoaded(MagicInterstitialAd magicInterstitialAd) {
                        // Magic广告加载完成
                        Log.e(TAG, "onMgcInterstitialAdLoaded");
                        if (isC2SBidding) {
                            double ecpm = 0;
                            try {
                                // The bid price goes through String.valueOf and parseDouble, so a
                                // value that does not parse as a number leaves ecpm at 0 and ends
                                // in error 1003.
                                ecpm = Double.parseDouble(String.valueOf(magicInterstitialAd.getBidPrice()));
                            } catch (Exception e) {

                            }
                            // A zero or negative bid fails the load with 1003 instead of entering
                            // the auction.
                            if (ecpm <= 0) {
                                callLoadError(1003, "bid ecpm error!");
                                return;
                            }
                            //出价以分为单位，上报时换算成元
                            ATAdConst.CURRENCY currency = ATAdConst.CURRENCY.RMB;
                            String requestId = UUID.randomUUID().toString();
                            if (mBiddingListener != null) {
                                MagicATBiddingNotice magicATBiddingNotice = new MagicATBiddingNotice(magicInterstitialAd);
                                // The bid is divided by 100 as it is reported, so a price of 1500
                                // becomes 15.0 RMB; each bid gets a fresh random UUID as its
                                // request id, and null is passed as the cached ad.
                                mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(ecpm / 100, requestId, magicATBiddingNotice, currency), null);
                            }
                        } else {
                            //插屏广告回调：广告被装入广告缓存且没有错误发生
                            if (mLoadListener != null) {
                                //插屏广告加载完成
                                mLoadListener.onAdCacheLoaded();
                            }
                        }

                    }

                    @Override
                    public void onMgcInterstitialAdError(MagicInterstitialAd magicInterstitialAd, MagicAdError magicAdError) {
                        // Magic广告加载失败
                        callLoadError(magicAdError.getCode(), magicAdError.getMsg());
                        Log.e(TAG, "onMgcInterstitialAdError  " + magicAdError.getCode() + "   " + magicAdError.getMsg());

                    }

                    @Override
                    public void onMgcInterstitialAdClick(MagicInterstitialAd magicInterstitialAd) {
                        // Magic广告点击
                        if (mImpressListener != null) {
                            mImpressListener.onInterstitialAdClicked();
                        }
                    }

                    @Override
                    public void onMgcInterstitialAdClose(MagicInterstitialAd magicInterstitialAd) {
                        // Magic广告关闭
                        if (mImpressListener != null) {
                            mImpressListener.onInterstitialAdClose();
                        }
                    }

                    @Override
                    public void onMgcInterstitialAdShow(MagicInterstitialAd magicInterstitialAd) {
                        // Magic广告展示
                    }

                    @Override
                    public void onMgcInterstitialAdDidExposure(MagicInterstitialAd magicInterstitialAd) {
                        // Magic广告曝光
                        if (!hasNotifiedImpression) {
                            if (mImpressListener != null) {
                                hasNotifiedImpression = true;
                                mImpressListener.onInterstitialAdShow();
                            }
                        }
                    }

                    @Override
                    public void onMgcInterstitialAdHidden(MagicInterstitialAd magicInterstitialAd) {
                        // Magic广告退出弹框
                    }

                    @Override
                    public void onMgcInterstitialAdVideoStart(MagicInterstitialAd magicInterstitialAd) {
                        // Magic广告视频播放开始
                    }

                    @Override
                    public void onMgcInterstitialAdVideoEnd(MagicInterstitialAd magicInterstitialAd) {
                        // Magic广告视频播放结束
                    }

                    @Override
                    public void onMgcInterstitialAdVideoError(MagicInterstitialAd magicInterstitialAd, String code, String msg) {
                        // Magic广告视频播放错误
                    }

                    @Override
                    public void onMgcInterstitialAdData(MagicInterstitialAd magicInterstitialAd, Map<String, Object> data) {
                        // Magic广告数据
                    }

                    @Override
                    public void onMgcInterstitialAdDidFinish(MagicInterstitialAd magicInterstitialAd) {
                        // Magic广告播放完成
                    }
                });
            }
        });

    }

    /**
     * The numeric code becomes its decimal string, so 1003 is reported as "1003".
     */
    private void callLoadError(int code, String msg) {
        notifyATLoadFail("" + code, msg);
    }

    @Override
    public void destory() {
        Log.e(TAG, "destroy");
        // Destruction runs on the UI thread of the loading Activity when there is one, and
        // directly on the caller's thread otherwise.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (magicInterstitialAd != null) {
                        magicInterstitialAd.destroy();
                        magicInterstitialAd = null;
                    }
                }
            });
        } else {
            if (magicInterstitialAd != null) {
                magicInterstitialAd.destroy();
                magicInterstitialAd = null;
            }
        }
    }

    @Override
    public boolean isAdReady() {
        // Ready means an ad object exists and the SDK has not marked its data as timed out, so an
        // ad that loaded earlier can later stop being ready.
        return magicInterstitialAd != null && !magicInterstitialAd.isDataTimeout();
    }

    @Override
    public String getNetworkPlacementId() {
        // Returns the tag_id from the last load, or the initial empty string if no load has run.
        return mTagId;
    }

    @Override
    public String getNetworkSDKVersion() {
        // SDK version, init manager and network name are all taken from the MagicAdInitMediation
        // singleton.
        return MagicAdInitMediation.getInstance().getSdkVersion();
    }

    @Override
    public ATInitMediation getMediationInitManager() {
        return MagicAdInitMediation.getInstance();
    }

    @Override
    public String getNetworkName() {
        return MagicAdInitMediation.getInstance().getName();
    }
}
