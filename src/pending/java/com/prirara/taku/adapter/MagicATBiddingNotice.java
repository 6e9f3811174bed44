/*
 * Receives the mediation framework's bid-result notices for one ad object. On a loss, it forwards
 * a non-negative integer winning price and a mapped reason code to that ad's lossTracker. Win and
 * display notices are only logged, and getNoticePriceCurrency declares prices as RMB cents.
 */
package com.prirara.taku.adapter;

import android.text.TextUtils;
import android.util.Log;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingNotice;
import com.prirara.ad.sdk.mgc.ad.banner.MagicBannerAd;
import com.prirara.ad.sdk.mgc.ad.feed.MagicFeedAd;
import com.prirara.ad.sdk.mgc.ad.interstitial.MagicInterstitialAd;
import com.prirara.ad.sdk.mgc.ad.reward.MagicRewardAd;
import com.prirara.ad.sdk.mgc.ad.splash.MagicSplashAd;

import java.util.Map;

public class MagicATBiddingNotice implements ATBiddingNotice {

    private static final String TAG = "MagicATBiddingNotice";
    /**
     * This may be null, and sendLossTracker dispatches on its runtime type.
     */
    private Object adObject;

    public MagicATBiddingNotice(Object adObject) {
        this.adObject = adObject;
    }

    @Override
    public void notifyBidWin(double costPrice, double secondPrice, Map<String, Object> otherNoticeParams) {
        // A win is logged only; no tracker is called.
        Log.i(TAG, "notifyBidWin secondPrice=" + secondPrice
                + ", extra=" + otherNoticeParams
                + ", class=" + getObjectClassName(adObject));
    }

    @Override
    public void notifyBidLoss(String lossCode, double winnerPrice, Map<String, Object> otherNoticeParams) {
        // For example, 1234.6 becomes 1235; a negative price becomes 0.
        int winPrice = sanitizeWinPrice(winnerPrice);
        String reason = mapLossReason(lossCode);
        Log.i(TAG, "notifyBidLoss lossCode=" + lossCode
                + ", winPrice=" + winnerPrice
                + ", winnerPriceCent=" + winPrice
                + ", lossReason=" + reason
                + ", extra=" + otherNoticeParams
                + ", class=" + getObjectClassName(adObject));
        // Tracking happens after logging, so the log line is written even if dispatch later fails.
        sendLossTracker(adObject, winPrice, reason);
    }

    @Override
    public void notifyBidDisplay(boolean isWinner, double displayPrice) {
        Log.i(TAG, "notifyBidDisplay isWinner=" + isWinner
                + ", displayPrice=" + displayPrice
                + ", class=" + getObjectClassName(adObject));
    }

    @Override
    public ATAdConst.CURRENCY getNoticePriceCurrency() {
        // This tells the framework that the prices passed to these notices are in RMB cents.
        return ATAdConst.CURRENCY.RMB_CENT;
    }

    /**
     * "102" and "103" map to "101", "2" maps to "102", and any other code, including null
     * (TextUtils.equals accepts null), maps to "106".
     */
    private static String mapLossReason(String lossCode) {
        if (TextUtils.equals(lossCode, "102")
                || TextUtils.equals(lossCode, "103")) {
            return "101";
        }
        if (TextUtils.equals(lossCode, "2")) {
            return "102";
        }
        return "106";
    }

    private static int sanitizeWinPrice(double winPrice) {
        // NaN and infinite prices become 0 before rounding.
        if (Double.isNaN(winPrice) || Double.isInfinite(winPrice)) {
            return 0;
        }
        // Math.round on a double returns a long, which is then narrowed to int.
        int rounded = (int) Math.round(winPrice);
        return Math.max(rounded, 0);
    }

    private static String getObjectClassName(Object object) {
        // "nil" stands in for a null object in log output.
        return object == null ? "nil" : object.getClass().getName();
    }

    private void sendLossTracker(Object object, int winPrice, String autoTrackReason) {
        if (object == null) {
            Log.w(TAG, "lossTracker skipped because adObject is null"
                    + ", winPrice=" + winPrice
                    + ", reason=" + autoTrackReason);
            return;
        }

        // The first matching type wins. A MagicNativeExpressAd is unwrapped to its MagicFeedAd
        // before the MagicFeedAd check, and unsupported types are only logged.
        try {
            if (object instanceof MagicBannerAd) {
                ((MagicBannerAd) object).lossTracker(winPrice, autoTrackReason);
                return;
            }

            if (object instanceof MagicInterstitialAd) {
                ((MagicInterstitialAd) object).lossTracker(winPrice, autoTrackReason);
                return;
            }

            if (object instanceof MagicRewardAd) {
                ((MagicRewardAd) object).lossTracker(winPrice, autoTrackReason);
                return;
            }

            if (object instanceof MagicSplashAd) {
                ((MagicSplashAd) object).lossTracker(winPrice, autoTrackReason);
                return;
            }

            if (object instanceof MagicNativeExpressAd) {
                MagicFeedAd feedAd = ((MagicNativeExpressAd) object).getFeedAd();
                if (feedAd != null) {
                    feedAd.lossTracker(winPrice, autoTrackReason);
                } else {
                    Log.w(TAG, "lossTracker skipped because native feedAd is null"
                            + ", reason=" + autoTrackReason);
                }
                return;
            }

            if (object instanceof MagicFeedAd) {
                ((MagicFeedAd) object).lossTracker(winPrice, autoTrackReason);
                return;
            }

            Log.w(TAG, "lossTracker skipped because unsupported adObject class="
                    + object.getClass().getName()
                    + ", winPrice=" + winPrice
                    + ", reason=" + autoTrackReason);
        } catch (Throwable throwable) {
            // Catching Throwable keeps any failure inside lossTracker from propagating into the
            // framework's notice call; it is logged instead.
            Log.e(TAG, "lossTracker dispatch error"
                    + ", class=" + getObjectClassName(object)
                    + ", winPrice=" + winPrice
                    + ", reason=" + autoTrackReason, throwable);
        }
    }

}
