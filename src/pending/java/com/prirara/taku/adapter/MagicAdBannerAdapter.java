/*
 * Bridges MagicBannerAd into the mediation framework's custom banner contract. loadCustomNetworkAd
 * reads app_id and tag_id from serverExtra and initializes the SDK through the shared
 * MagicAdInitMediation singleton. startLoad then creates and loads a MagicBannerAd on the
 * activity's UI thread. A successful load goes to the load listener or, once startBiddingRequest
 * has set isC2SBidding, to the bidding listener with a price and a MagicATBiddingNotice. Clicks,
 * closes and the first exposure go to the impression listener. getBannerView and isAdReady read
 * the same magicBannerAd field that destory clears.
 */
package com.prirara.taku.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.banner.unitgroup.api.CustomBannerAdapter;
import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.core.api.ATInitMediation;
import com.anythink.core.api.MediationInitCallback;
import com.prirara.ad.sdk.mgc.ad.banner.MagicBannerAd;
import com.prirara.ad.sdk.mgc.ad.banner.MagicBannerAdListener;
import com.prirara.ad.sdk.mgc.manage.MagicAdError;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MagicAdBannerAdapter extends CustomBannerAdapter {

	private static final String TAG = "MagicAdBannerAdapter";
	private String mAppId = "";
	private String mTagId = "";
	private MagicBannerAd magicBannerAd;
	private Activity activity;
	/**
	 * Only startBiddingRequest sets this, and nothing in this class sets it back to false.
	 */
	private boolean isC2SBidding = false;

	private void initRequestParams(Map<String, Object> serverExtra, Map<String, Object> localExtra) {
		mAppId = ATInitMediation.getStringFromMap(serverExtra, "app_id");
		mTagId = ATInitMediation.getStringFromMap(serverExtra, "tag_id");
	}

	@Override
	public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, ATBiddingListener _listener) {
		// The flag is set before loading so onMgcBannerAdLoaded reports through mBiddingListener
		// rather than mLoadListener.
		isC2SBidding = true;
		loadCustomNetworkAd(context, serverExtra, localExtra);
		return true;
	}

	@Override
	public View getBannerView() {
		if (isAdReady()){
			// A view without layout params gets FrameLayout params sized to the ad's actual width
			// and height.
			if (magicBannerAd.getADView().getLayoutParams()==null){
				magicBannerAd.getADView().setLayoutParams(new FrameLayout.LayoutParams(magicBannerAd.getActWidth(), magicBannerAd.getActHeight()));
			}
			return magicBannerAd.getADView();
		}
		return null;
	}

	@Override
	public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
		Log.i(TAG, "loadCustomNetworkAd localExtra=" + localExtra );
		initRequestParams(serverExtra, localExtra);
		// Missing ids fail with code 1000 before any SDK initialization.
		if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mTagId)) {
			callLoadError(1000, "Magic appid or tagId is empty.");
			return;
		}
		// The SDK is initialized with the application context, while the original context goes to
		// startLoad, which requires an Activity.
		Context applicationContext = context.getApplicationContext();
		MagicAdInitMediation.getInstance().initSDK(applicationContext, serverExtra, new MediationInitCallback() {
			@Override
			public void onSuccess() {
				startLoad(context);
			}

			@Override
			public void onFail(String s) {
				callLoadError(1001, s);
			}
		});
	}

	private void startLoad(Context context) {
		// Only an Activity context is accepted; anything else fails with code 1002.
		if (context == null || !(context instanceof Activity)) {
			callLoadError(1002, "context is null or context not instanceof Activity");
			return;
		}
		// Reset on each load so the next exposure reports onBannerAdShow once.
		hasNotifiedImpression = false;
		activity = (Activity) context;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> extra = new HashMap<>();
				// The ad is built with the tag id, the screen width in pixels and an empty extra
				// map.
				magicBannerAd = new MagicBannerAd(context, mTagId, MagicAdInitMediation.getScreenWidth(context), 20, extra);
				magicBannerAd.loadAd(new MagicBannerAdListener() {
					@Override
					public void onMgcBannerAdLoaded(MagicBannerAd ad) {
						Log.e(TAG, "onMgcBannerAdLoaded");
						if (isC2SBidding) {
							double ecpm = 0;
							try {
								// String.valueOf lets any numeric bid type parse. A parse failure
								// leaves ecpm at 0, which is reported as error 1003.
								ecpm = Double.parseDouble(String.valueOf(ad.getBidPrice()));
							} catch (Exception e) {

							}
							if (ecpm <= 0) {
								callLoadError(1003, "bid ecpm error!");
							} else {
								ATAdConst.CURRENCY currency = ATAdConst.CURRENCY.RMB;
								// A random UUID string, named price, is passed as the result's
								// second argument. The reported value is the bid divided by 100,
								// so a bid of 500 is reported as 5.0 in RMB.
								String price = UUID.randomUUID().toString();
								if (mBiddingListener != null) {
									mBiddingListener.onC2SBiddingResultWithCache(
											ATBiddingResult.success(ecpm / 100, price, new MagicATBiddingNotice(ad), currency), null);
								}
							}
						} else {
							// Outside bidding, success is signalled only as a cached load.
							if (mLoadListener != null) {
								mLoadListener.onAdCacheLoaded();
							}
						}
					}

					@Override
					public void onMgcBannerAdShow(MagicBannerAd ad) {

					}

					@Override
					public void onMgcBannerAdClick(MagicBannerAd ad) {
						if (mImpressionEventListener != null) {
							mImpressionEventListener.onBannerAdClicked();
						}
					}

					@Override
					public void onMgcBannerAdData(MagicBannerAd ad, Map<String, Object> extendInfo) {

					}

					@Override
					public void onMgcBannerAdError(MagicBannerAd ad, MagicAdError info) {
						// SDK errors become load failures with the SDK's own code and message, in
						// bidding mode as well.
						callLoadError(info.getCode(), info.getMsg());
						Log.e(TAG, "onMgcBannerAdError  " + info.getCode() + "   " + info.getMsg());
					}

					@Override
					public void onMgcBannerAdClose(MagicBannerAd ad) {
						if (mImpressionEventListener != null) {
							mImpressionEventListener.onBannerAdClose();
						}
					}

					@Override
					public void onMgcBannerAdHidden(MagicBannerAd ad) {

					}

					@Override
					public void onMgcBannerAdDidExposure(MagicBannerAd ad) {
						// The flag limits onBannerAdShow to the first exposure callback after each
						// load.
						if (!hasNotifiedImpression && mImpressionEventListener != null) {
							hasNotifiedImpression = true;
							mImpressionEventListener.onBannerAdShow();
						}
					}

				});
			}
		});
	}

	private void callLoadError(int code, String msg) {
		// Integer codes are turned into the string form that notifyATLoadFail takes.
		notifyATLoadFail("" + code, msg);
	}

	@Override
	public void destory() {
		Log.e(TAG, "destroy");
		// When an activity is known, destruction is posted to its UI thread, so the field may be
		// cleared after this method returns. After clearing, isAdReady returns false.
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (magicBannerAd != null) {
						magicBannerAd.destroy();
						magicBannerAd = null;
					}
				}
			});
		} else {
			if (magicBannerAd != null) {
				magicBannerAd.destroy();
				magicBannerAd = null;
			}
		}
	}

	@Override
	public boolean isAdReady() {
		// The ad counts as ready only while the object exists and the SDK reports that its data
		// has not timed out.
		return magicBannerAd!=null&&!magicBannerAd.isDataTimeout();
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
	public String getNetworkName() {
		return MagicAdInitMediation.getInstance().getName();
	}

	@Override
	public ATInitMediation getMediationInitManager() {
		return MagicAdInitMediation.getInstance();
	}

	private boolean hasNotifiedImpression;
}
