/*
 * Adapts the Magic feed SDK to the mediation framework's custom native adapter. A load reads
 * app_id and tag_id from the server extras and initializes the SDK through MagicAdInitMediation.
 * It then creates a MagicNativeExpressAd on the UI thread, which starts its own feed request and
 * reports back through a MagicNativeLoadListener. On success the first native ad goes either to
 * the bidding listener with an eCPM or to the load listener's cache, and failures go to
 * notifyATLoadFail. destory releases the express ad on the loading Activity's UI thread.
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
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.anythink.nativead.unitgroup.api.CustomNativeAdapter;

import java.util.Map;
import java.util.UUID;

public class MagicNativeAdapter extends CustomNativeAdapter {
    private static final String TAG = "MagicNativeAdapter";
    /**
     * Holds the express ad created in startLoad; destory releases it and sets it back to null.
     */
    private MagicNativeExpressAd nativeExpressAd;
    private Activity activity;

    /**
     * Set by startBiddingRequest and never cleared, so it routes every later load success on this
     * instance to the bidding listener.
     */
    private boolean isC2SBidding = false;
    private String mAppId = "";
    private String mTagId = "";

    private void initRequestParams(Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        mAppId = ATInitMediation.getStringFromMap(serverExtra, "app_id");
        mTagId = ATInitMediation.getStringFromMap(serverExtra, "tag_id");

    }

    /**
     * 用来做C2S竞价逻辑
     */
    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> server_extra, Map<String, Object> local_extra, ATBiddingListener bidListener) {
        // The flag is set before loading because the asynchronous load callback reads it.
        isC2SBidding = true;
        loadCustomNetworkAd(context, server_extra, local_extra);//调用广告拉起流程，拉取广告并实现竞价回调
        return true;
    }

    @Override
    public void loadCustomNetworkAd(final Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        Log.i(TAG, "loadCustomNetworkAd localExtra=" + localExtra);
        initRequestParams(serverExtra, localExtra);
        // Missing IDs fail with 1000 before SDK initialization is attempted.
        if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mTagId)) {
            callLoadError(1000, "Magic appid or tagId is empty.");
            return;
        }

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
        // MagicNativeExpressAd takes an Activity, so any other context, or null, fails with 1002.
        if (context == null || !(context instanceof Activity)) {
            callLoadError(1002, "context is null or context not instanceof Activity");
            return;
        }
        this.activity = (Activity) context;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The constructor both builds and loads the feed ad, and the load outcome returns
                // through this listener.
                nativeExpressAd = new MagicNativeExpressAd(activity, mTagId, new MagicNativeLoadListener() {
                    @Override
                    public void notifyLoaded(CustomNativeAd... customNativeAds) {
                        if (isC2SBidding) {
                            double ecpm = 0;
                            try {
                                // The express ad reports a bid price of 0 when it is not ready,
                                // which leads to error 1003 below.
                                ecpm = Double.parseDouble(String.valueOf(nativeExpressAd.getBidPrice()));
                            } catch (Exception e) {

                            }
                            if (ecpm <= 0) {
                                callLoadError(1003, "bid ecpm error!");
                                return;
                            }
                            //出价以分为单位，上报时换算成元
                            ATAdConst.CURRENCY currency = ATAdConst.CURRENCY.RMB;
                            String requestId = UUID.randomUUID().toString();
                            if (mBiddingListener != null) {
                                // Only the first element is used, and MagicNativeExpressAd passes
                                // itself as the single element; the price is divided by 100, so
                                // 800 is reported as 8.0 RMB, and the ad is also handed over as
                                // the cached ad.
                                MagicATBiddingNotice magicATBiddingNotice = new MagicATBiddingNotice(customNativeAds[0]);
                                mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(ecpm / 100, requestId, magicATBiddingNotice, currency), customNativeAds[0]);
                            }
                        } else {
                            //信息流广告回调：广告被装入广告缓存且没有错误发生
                            if (mLoadListener != null) {
                                //信息流广告加载完成
                                mLoadListener.onAdCacheLoaded(customNativeAds[0]);
                            }
                        }
                    }

                    @Override
                    public void notifyError(int code, String msg) {
                        // Feed SDK errors arrive here with the SDK's own code and are forwarded
                        // unchanged.
                        callLoadError(code, msg);
                    }
                });

            }
        });
    }

    private void callLoadError(int code, String msg) {
        notifyATLoadFail("" + code, msg);
    }

    @Override
    public void destory() {
        // Runs on the loading Activity's UI thread when one exists; otherwise destroys on the
        // calling thread.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (nativeExpressAd != null) {
                        nativeExpressAd.destroy();
                        nativeExpressAd = null;
                    }
                }
            });
        } else {
            if (nativeExpressAd != null) {
                nativeExpressAd.destroy();
                nativeExpressAd = null;
            }
        }
    }

    @Override
    public String getNetworkPlacementId() {
        return mTagId;
    }

    @Override
    public String getNetworkSDKVersion() {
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
