/*
 * Bridges a splash ad from the MagicSplashAd SDK into the mediation framework's
 * CustomSplashAdapter contract. A load reads app_id and tag_id from serverExtra, initializes the
 * SDK through MagicAdInitMediation, then builds and loads the ad on the requesting Activity's UI
 * thread. A successful load reports either a priced client-side bid or a cache-loaded notice,
 * depending on whether startBiddingRequest started it. Showing posts onto the supplied container.
 * Exposure, click, skip and finish callbacks map to the framework's splash impression listener,
 * and both show-failure paths report a failure followed by a dismiss.
 */
package com.prirara.taku.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.core.api.ATInitMediation;
import com.anythink.core.api.ErrorCode;
import com.anythink.core.api.MediationInitCallback;
import com.anythink.splashad.unitgroup.api.CustomSplashAdapter;
import com.prirara.ad.sdk.mgc.ad.splash.MagicSplashAd;
import com.prirara.ad.sdk.mgc.ad.splash.MagicSplashAdListener;
import com.prirara.ad.sdk.mgc.manage.MagicAdError;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MagicAdSplashAdapter extends CustomSplashAdapter {

    private static final String TAG = MagicAdSplashAdapter.class.getSimpleName();

    /**
     * Set by startBiddingRequest. When true, a successful load reports a bid instead of calling
     * onAdCacheLoaded.
     */
    private boolean isC2SBidding = false;
    /**
     * Created in startLoad on the UI thread, read by show and isAdReady, and set back to null by
     * destory.
     */
    private MagicSplashAd magicSplashAd;

    private String mAppId = "";
    private String mTagId = "";
    /**
     * Kept from startLoad so that destory can post teardown to the Activity's UI thread. It stays
     * null if no load reached startLoad.
     */
    private Activity activity;
    /**
     * Makes onSplashAdShow fire at most once per load. It is reset at the start of each startLoad.
     */
    private boolean hasNotifiedImpression;


    /**
     * Only serverExtra is read. The emptiness check in loadCustomNetworkAd relies on these two
     * values.
     */
    private void initRequestParams(Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        mAppId = ATInitMediation.getStringFromMap(serverExtra, "app_id");
        mTagId = ATInitMediation.getStringFromMap(serverExtra, "tag_id");
    }

    @Override
    public boolean startBiddingRequest(final Context context, final Map<String, Object> serverExtra, final Map<String, Object> localExtra, final ATBiddingListener biddingListener) {
        // This must be set before the load starts, because the loaded callback reads it to pick
        // the bidding path.
        isC2SBidding = true;
        loadCustomNetworkAd(context, serverExtra, localExtra);
        return true;
    }


    @Override
    public void show(final Activity activity, final ViewGroup container) {
        // Showing needs a container, an Activity and a ready ad. Otherwise the listener gets show
        // failure 4006 and then a dismiss, with mDismissType set to 99 before both calls.
        if (container != null && activity != null && isAdReady()) {
            // View.post runs the show on the container's UI thread. If show throws, the same
            // fail-then-dismiss sequence with mDismissType 99 follows.
            container.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Checked again inside the runnable, because destory may null the field
                        // before it runs.
                        if (magicSplashAd != null) {
                            magicSplashAd.show(activity, container);
                        }
                    } catch (Throwable e) {
                        if (mImpressionListener != null) {
                            mDismissType = 99;
                            mImpressionListener.onSplashAdShowFail(ErrorCode.getErrorCode("4006", "", "GDT Splash show with exception"));
                            mImpressionListener.onSplashAdDismiss();
                        }
                    }
                }
            });
        } else {
            if (mImpressionListener != null) {
                mDismissType = 99;
                mImpressionListener.onSplashAdShowFail(ErrorCode.getErrorCode("4006", "", "Magic splash ad is not ready, container is null, or activity is null."));
                mImpressionListener.onSplashAdDismiss();
            }
        }
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {

        Log.i(TAG, "loadCustomNetworkAd localExtra=" + localExtra);
        initRequestParams(serverExtra, localExtra);
        // Code 1000 stops the load before SDK init when either id is empty.
        if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mTagId)) {
            callLoadError(1000, "Magic appid or tagId is empty.");
            return;
        }
        // SDK init gets the application context. The original context is passed on to startLoad,
        // which needs an Activity.
        Context applicationContext = context.getApplicationContext();
        MagicAdInitMediation.getInstance().initSDK(applicationContext, serverExtra, new MediationInitCallback() {
            @Override
            public void onSuccess() {
                // Loading starts only after init succeeds. An init failure becomes load error
                // 1001.
                startLoad(context);
            }

            @Override
            public void onFail(String msg) {
                callLoadError(1001, msg);
            }
        });

    }

    private void startLoad(Context context) {
        // Any context that is not an Activity fails the load with code 1002.
        if (context == null || !(context instanceof Activity)) {
            callLoadError(1002, "context is null or context not instanceof Activity");
            return;
        }
        hasNotifiedImpression = false;
        activity = (Activity) context;
        // The full-screen height is still recorded here, although the splash below is sized with
        // getScreenHeight instead.
        MagicAdInitMediation.getInstance().setInitFullScreenHeight(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> localExtras = new HashMap<>();
                // optional load setting passed to the SDK
                localExtras.put("ExtraTolerateTimeoutKey", "3");
                // The width and height passed to the ad come from the screen-size helpers of
                // MagicAdInitMediation.
                magicSplashAd = new MagicSplashAd(context, mTagId, MagicAdInitMediation.getScreenWidth(context), MagicAdInitMediation.getScreenHeight(context), localExtras);
                magicSplashAd.loadAd(new MagicSplashAdListener() {
                    @Override
                    public void onMgcSplashAdLoaded(MagicSplashAd MagicSplashAd) {
                        Log.e(TAG, "onMgcSplashAdLoaded");
                        if (isC2SBidding) {
                            // A price that fails to parse leaves ecpm at 0. The next check turns
                            // that, or any price that is not positive, into load error 1003.
                            double ecpm = 0;
                            try {
                                ecpm = Double.parseDouble(String.valueOf(MagicSplashAd.getBidPrice()));
                            } catch (Exception exception) {
                            }
                            if (ecpm <= 0) {
                                callLoadError(1003, "bid ecpm error!");
                                return;
                            }
                            ATAdConst.CURRENCY currency = ATAdConst.CURRENCY.RMB;
                            String bidId = UUID.randomUUID().toString();
                            if (mBiddingListener != null) {
                                MagicATBiddingNotice MagicATBiddingNotice = new MagicATBiddingNotice(MagicSplashAd);
                                // The price is divided by 100, so a bid price of 1500 is reported
                                // as 15.0 in RMB, with a random UUID as the bid id.
                                mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(ecpm / 100, bidId, MagicATBiddingNotice, currency), null);
                            }
                        } else {
                            if (mLoadListener != null) {
                                // Without bidding, the framework is only told the ad is cached.
                                mLoadListener.onAdCacheLoaded();
                            }
                        }
                    }

                    @Override
                    public void onMgcSplashAdDidExposure(MagicSplashAd MagicSplashAd) {
                        // The SDK's exposure callback, not its show callback, marks the
                        // impression.
                        if (!hasNotifiedImpression && mImpressionListener != null) {
                            hasNotifiedImpression = true;
                            mImpressionListener.onSplashAdShow();
                        }
                    }

                    @Override
                    public void onMgcSplashAdDidFinish(MagicSplashAd MagicSplashAd) {
                        // A normal finish and a user skip both end the splash with a dismiss.
                        if (mImpressionListener != null) {
                            mImpressionListener.onSplashAdDismiss();
                        }

                    }

                    @Override
                    public void onMgcSplashAdSkip(MagicSplashAd MagicSplashAd) {
                        if (mImpressionListener != null) {
                            mImpressionListener.onSplashAdDismiss();
                        }
                    }

                    @Override
                    public void onMgcSplashAdTimeout(MagicSplashAd MagicSplashAd) {
                        // A timeout is only logged. No load failure or dismiss is reported from
                        // here.
                        Log.e(TAG, "onMgcSplashAdTimeout");
                    }

                    @Override
                    public void onMgcSplashAdClick(MagicSplashAd MagicSplashAd) {
                        if (mImpressionListener != null) {
                            mImpressionListener.onSplashAdClicked();
                        }
                    }

                    @Override
                    public void onMgcSplashAdShow(MagicSplashAd MagicSplashAd) {

                    }

                    @Override
                    public void onMgcSplashAdData(MagicSplashAd MagicSplashAd, Map<String, Object> data) {
                    }

                    @Override
                    public void onMgcSplashAdHidden(MagicSplashAd MagicSplashAd) {

                    }

                    @Override
                    public void onMgcSplashAdError(MagicSplashAd MagicSplashAd, MagicAdError MagicAdError) {
                        // Every error from the SDK listener becomes a load failure carrying the
                        // SDK's code and message.
                        callLoadError(MagicAdError.getCode(), MagicAdError.getMsg());
                        Log.e(TAG, "onMgcSplashAdError  " + MagicAdError.getCode() + "   " + MagicAdError.getMsg());
                    }
                });

            }
        });
    }

    /**
     * Turns the numeric code into the string that notifyATLoadFail takes, for example 1000 into
     * "1000".
     */
    private void callLoadError (int code, String msg){
        notifyATLoadFail("" + code, msg);
    }


    @Override
    public void destory() {
        Log.e(TAG, "destroy");

        // Teardown runs on the UI thread of the loading Activity when one is known, and directly
        // on the calling thread otherwise.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (magicSplashAd != null) {
                        magicSplashAd.destroy();
                        magicSplashAd = null;
                    }
                }
            });
        } else {
            if (magicSplashAd != null) {
                magicSplashAd.destroy();
                magicSplashAd = null;
            }
        }

    }

    @Override
    public boolean isAdReady() {
        // An ad whose data has timed out counts as not ready, so show takes its failure path.
        return magicSplashAd != null && !magicSplashAd.isDataTimeout();
    }

    @Override
    public String getNetworkPlacementId() {
        // The tag_id read from serverExtra, which stays empty until a load has read it.
        return mTagId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return MagicAdInitMediation.getInstance().getSdkVersion();
    }

    @Override
    public String getNetworkName() {
        return MagicAdInitMediation.getInstance().getName();
    }

    @Override
    public ATInitMediation getMediationInitManager() {
        return MagicAdInitMediation.getInstance();
    }

}
