/*
 * Bridges a rewarded-video ad from the MagicRewardAd SDK into the mediation framework's
 * CustomRewardVideoAdapter contract. A load can start directly or through startBiddingRequest.
 * Either way it reads app_id and tag_id from serverExtra, initializes the SDK through the shared
 * MagicAdInitMediation singleton, then builds and loads a MagicRewardAd on the UI thread of the
 * requesting Activity. The SDK listener turns a successful load into either a priced client-side
 * bid or a cache-loaded notice, and forwards playback events to the framework's impression
 * listener. show, isAdReady and destory all work on the same magicRewardAd field, and isAdReady
 * gates show.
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
import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.prirara.ad.sdk.mgc.ad.reward.MagicRewardAd;
import com.prirara.ad.sdk.mgc.ad.reward.MagicRewardAdListener;
import com.prirara.ad.sdk.mgc.manage.MagicAdError;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MagicAdRewardAdapter extends CustomRewardVideoAdapter {


    private static final String TAG = MagicAdRewardAdapter.class.getSimpleName();

    /**
     * Set by startBiddingRequest. When true, a successful load reports a priced bid to the bidding
     * listener instead of calling onAdCacheLoaded.
     */
    private boolean isC2SBidding = false;
    /**
     * Created in startLoad on the UI thread, read by show and isAdReady, and set back to null by
     * destory. Null means no ad is loaded or it has been released.
     */
    private MagicRewardAd magicRewardAd;

    private String mAppId = "";
    private String mTagId = "";
    /**
     * The Activity remembered from startLoad, so that destory can post the SDK teardown to the
     * same UI thread the ad was created on. It stays null if a load never reached startLoad.
     */
    private Activity activity;
    /**
     * Makes onRewardedVideoAdPlayStart fire only once per load, even if the SDK reports video
     * start more than once. It is reset at the start of each startLoad.
     */
    private boolean hasNotifiedImpression;


    /**
     * Only serverExtra is read and localExtra is ignored. loadCustomNetworkAd checks both values
     * for emptiness before any SDK call.
     */
    private void initRequestParams(Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        mAppId = ATInitMediation.getStringFromMap(serverExtra, "app_id");
        mTagId = ATInitMediation.getStringFromMap(serverExtra, "tag_id");
    }

    @Override
    public boolean startBiddingRequest(final Context context, final Map<String, Object> serverExtra, final Map<String, Object> localExtra, final ATBiddingListener biddingListener) {
        // This must be set before the load starts, because the loaded callback reads it to choose
        // between the bidding path and the plain cache path.
        isC2SBidding = true;
        loadCustomNetworkAd(context, serverExtra, localExtra);
        return true;
    }

    @Override
    public void show(final Activity activity) {
        // Showing needs a non-null Activity and an ad that is loaded and not timed out. Otherwise
        // play failure 1004 is reported and nothing is shown.
        if (activity != null && isAdReady()) {
            // The SDK dialog is shown on the UI thread. Any exception thrown while showing becomes
            // play failure 1005 carrying the exception message, instead of reaching the caller.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Checked again inside the runnable, because destory may null the field
                        // between posting and running.
                        if (magicRewardAd != null) {
                            magicRewardAd.showDialog(activity);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        if (mImpressionListener != null) {
                            mImpressionListener.onRewardedVideoAdPlayFailed("1005", e.getMessage());
                        }
                    }
                }
            });
        } else {
            if (mImpressionListener != null) {
                mImpressionListener.onRewardedVideoAdPlayFailed("1004", "Magic reward ad is not ready or activity is null.");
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
        // SDK init gets the application context. The original context is kept for startLoad, which
        // needs an Activity.
        Context applicationContext = context.getApplicationContext();
        MagicAdInitMediation.getInstance().initSDK(applicationContext, serverExtra, new MediationInitCallback() {
            @Override
            public void onSuccess() {
                // Loading starts only after init succeeds. An init failure is reported as load
                // error 1001 with the SDK's message.
                startLoad(context);
            }

            @Override
            public void onFail(String msg) {
                callLoadError(1001, msg);
            }
        });

    }

    private void startLoad(Context context) {
        // Any context that is not an Activity fails the load with code 1002, because the ad is
        // built on an Activity's UI thread.
        if (context == null || !(context instanceof Activity)) {
            callLoadError(1002, "context is null or context not instanceof Activity");
            return;
        }
        hasNotifiedImpression = false;
        activity = (Activity) context;
        // Called before the ad is constructed. The reward ad below is sized with
        // getFullScreenHeight from the same singleton.
        MagicAdInitMediation.getInstance().setInitFullScreenHeight(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                 // An empty extras map, so the reward ad is loaded with no extra SDK settings.
                 Map<String, String> localExtras = new HashMap<>();
                magicRewardAd = new MagicRewardAd(context, mTagId, MagicAdInitMediation.getScreenWidth(context), MagicAdInitMediation.getInstance().getFullScreenHeight(), localExtras);

                magicRewardAd.loadAd(new MagicRewardAdListener() {
                    @Override
                    public void onMgcRewardAdLoaded(MagicRewardAd MagicRewardAd) {
                        Log.e(TAG, "onMgcRewardAdLoaded");
                        if (isC2SBidding) {
                            // The bid price is parsed through its string form. If parsing fails,
                            // ecpm stays at 0, and the next check rejects it as load error 1003,
                            // as it does for a zero or negative price.
                            double ecpm = 0;
                            try {
                                ecpm = Double.parseDouble(String.valueOf(MagicRewardAd.getBidPrice()));
                            } catch (Exception exception) {
                            }
                            if (ecpm <= 0) {
                                callLoadError(1003, "bid ecpm error!");
                                return;
                            }
                            ATAdConst.CURRENCY currency = ATAdConst.CURRENCY.RMB;
                            String bidId = UUID.randomUUID().toString();
                            if (mBiddingListener != null) {
                                MagicATBiddingNotice MagicATBiddingNotice = new MagicATBiddingNotice(MagicRewardAd);
                                // The price is divided by 100 before it is reported, so a bid
                                // price of 1500 is sent as 15.0 in RMB. A fresh random UUID serves
                                // as the bid id, and the loaded ad is wrapped in
                                // MagicATBiddingNotice.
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
                    public void onMgcRewardAdDidExposure(MagicRewardAd MagicRewardAd) {
                    }

                    @Override
                    public void onMgcRewardAdVideoStart(MagicRewardAd MagicRewardAd) {
                        if (!hasNotifiedImpression && mImpressionListener != null) {
                            hasNotifiedImpression = true;
                            mImpressionListener.onRewardedVideoAdPlayStart();
                        }
                    }

                    @Override
                    public void onMgcRewardAdVideoEnd(MagicRewardAd MagicRewardAd) {
                        if (mImpressionListener != null) {
                            mImpressionListener.onRewardedVideoAdPlayEnd();
                        }
                    }

                    @Override
                    public void onMgcRewardAdVideoError(MagicRewardAd magicRewardAd, String errorCode, String errorMsg) {
                        if (mImpressionListener != null) {
                            mImpressionListener.onRewardedVideoAdPlayFailed(errorCode, errorMsg);
                        }
                    }

                    @Override
                    public void onMgcRewardAdDidFinish(MagicRewardAd MagicRewardAd) {
                        // The reward is granted when the SDK reports the ad finished, not at video
                        // end.
                        if (mImpressionListener != null) {
                            mImpressionListener.onReward();
                        }
                    }

                    @Override
                    public void onMgcRewardAdClose(MagicRewardAd MagicRewardAd) {
                        if (mImpressionListener != null) {
                            mImpressionListener.onRewardedVideoAdClosed();
                        }
                    }

                    @Override
                    public void onMgcRewardAdClick(MagicRewardAd MagicRewardAd) {
                        if (mImpressionListener != null) {
                            mImpressionListener.onRewardedVideoAdPlayClicked();
                        }
                    }

                    @Override
                    public void onMgcRewardAdShow(MagicRewardAd MagicRewardAd) {

                    }

                    @Override
                    public void onMgcRewardAdData(MagicRewardAd MagicRewardAd, Map<String, Object> data) {

                    }

                    @Override
                    public void onMgcRewardAdHidden(MagicRewardAd MagicRewardAd) {

                    }

                    @Override
                    public void onMgcRewardAdError(MagicRewardAd MagicRewardAd, MagicAdError MagicAdError) {
                        // Every error from the SDK listener is forwarded as a load failure
                        // carrying the SDK's own code and message.
                        callLoadError(MagicAdError.getCode(), MagicAdError.getMsg());
                        Log.e(TAG, "onMgcRewardAdError  " + MagicAdError.getCode() + "   " + MagicAdError.getMsg());
                    }
                });

            }
        });

    }
    /**
     * All load failures pass through here, which turns the numeric code into the string that
     * notifyATLoadFail takes, for example 1002 into "1002".
     */
    private void callLoadError (int code, String msg){
        notifyATLoadFail("" + code, msg);
    }


    @Override
    public void destory() {
        Log.e(TAG, "destroy");
        // Teardown is posted to the UI thread of the Activity used for loading. If no load reached
        // startLoad, the field is checked and cleared directly on the calling thread.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (magicRewardAd != null) {
                        magicRewardAd.destroy();
                        magicRewardAd = null;
                    }
                }
            });
        } else {
            if (magicRewardAd != null) {
                magicRewardAd.destroy();
                magicRewardAd = null;
            }
        }
    }

    @Override
    public boolean isAdReady() {
        // An ad whose data the SDK reports as timed out counts as not ready, and show then reports
        // failure 1004 for it.
        return magicRewardAd != null && !magicRewardAd.isDataTimeout();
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
