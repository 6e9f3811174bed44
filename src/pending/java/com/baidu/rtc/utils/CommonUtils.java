/*
 * Scores network quality and tracks per-user quality reports. getQosFromLossRateRttJitter combines
 * loss rate, RTT and jitter into a weighted score and maps it onto a quality ordinal through fixed
 * band edges. isNetworkAvailable asks the platform ConnectivityManager whether an active network
 * is available. onReceivedBroadcastMessage parses a JSON message and writes its transmit and
 * receive quality into a caller-owned concurrent map keyed by user id, creating the entry the
 * first time a user is seen.
 */
package com.baidu.rtc.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.rtc.model.Constants;

import java.math.BigInteger;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

    private static final String TAG = "brtc_util";

    private static final int UNZIP_CACHE_SIZE = 1024;

    /**
     * Weights sum to 1000; an input equal to its threshold adds its weight times 1000 to the
     * score, far above the top band edge of 1000.
     */
    private static final int RTT_WEIGHT = 200;
    private static final int LOSS_RATE_WEIGHT = 600;
    private static final int JITTER_WEIGHT = 200;

    /**
     * For example, rtt 3000 with zero loss and jitter scores 3000*1000*200/1500000 = 400, which
     * lands in the Poor band; loss 35 alone scores 600, which is Bad.
     */
    private static final int RTT_THRESHOLD = 1500000;
    private static final int LOSS_RATE_THRESHOLD = 35000;
    private static final int JITTER_THRESHOLD = 400000;

    /**
     * Bands: [0,170) Excellent, [170,360) Good, [360,590) Poor, [590,1000) Bad, 1000 and above
     * VBad.
     */
    private static final int QOS_MARK_THRESHOLD_0 = 0;
    private static final int QOS_MARK_THRESHOLD_1 = 170;
    private static final int QOS_MARK_THRESHOLD_2 = 360;
    private static final int QOS_MARK_THRESHOLD_3 = 590;
    private static final int QOS_MARK_THRESHOLD_4 = 1000;

    /**
     * Latest transmit and receive quality reported for one user, filled in from broadcast
     * messages.
     */
    public static class RtcNetworkStats {
        public long userId;
        public int txQuality;
        public int rxQuality;
    }

    /**
     * Returns a RtcNetworkQuality ordinal, not the enum. Each term is multiplied before dividing,
     * in long arithmetic.
     */
    public static int getQosFromLossRateRttJitter(int lossRate, int rtt, int jitter) {
        // Weighted score of jitter, RTT and loss rate; a lower score means a better network.
        long score = (long) jitter * 1000 * JITTER_WEIGHT / JITTER_THRESHOLD + (long) rtt * 1000 * RTT_WEIGHT / RTT_THRESHOLD + (long) lossRate * 1000 * LOSS_RATE_WEIGHT / LOSS_RATE_THRESHOLD;
        
        // A negative score, from negative inputs, matches no band and falls through to
        // Unknown.
        if (score >= QOS_MARK_THRESHOLD_0 && score < QOS_MARK_THRESHOLD_1)
            return Constants.RtcNetworkQuality.RtcNetworkQualityExcellent.ordinal();
        else if(score >= QOS_MARK_THRESHOLD_1 && score < QOS_MARK_THRESHOLD_2)
            return Constants.RtcNetworkQuality.RtcNetworkQualityGood.ordinal();
        else if(score >= QOS_MARK_THRESHOLD_2 && score < QOS_MARK_THRESHOLD_3)
            return Constants.RtcNetworkQuality.RtcNetworkQualityPoor.ordinal();
        else if(score >= QOS_MARK_THRESHOLD_3 && score < QOS_MARK_THRESHOLD_4)
            return Constants.RtcNetworkQuality.RtcNetworkQualityBad.ordinal(); 
        else if(score >= QOS_MARK_THRESHOLD_4)
            return Constants.RtcNetworkQuality.RtcNetworkQualityVBad.ordinal();
        else
            return Constants.RtcNetworkQuality.RtcNetworkQualityUnknown.ordinal();
    }

   
    /**
     * Returns false when there is no active network, when it is unavailable, or on any exception,
     * such as from a null context; the exception is printed, not thrown.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isAvailable();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
  
    public static boolean onReceivedBroadcastMessage(ConcurrentHashMap<BigInteger, RtcNetworkStats> mQosStatistics, String jsonString) {
        // Empty input is rejected before parsing, so it never reaches the JSON parser.
        if (jsonString.length() == 0) {
            return false;
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            // optInt yields 0 for absent or non-numeric keys, so a message without type or version
            // is ignored.
            int type = json.optInt("type");
            int ver = json.optInt("version");
            // Only type 1, version 100 messages carry quality data; every other message returns
            // false without touching the map.
            if (type == 1 && ver == 100) {
                // A missing userid reads as 0, so such a message updates the entry for user 0.
                int userid = json.optInt("userid");
                int txq = json.optInt("txquality");
                int rxq = json.optInt("rxquality");

                // An existing entry is updated in place, so anyone already holding that object
                // sees the new values.
                RtcNetworkStats quality = mQosStatistics.get(BigInteger.valueOf(userid));
                if (quality == null) {
                    quality = new RtcNetworkStats();
                    quality.userId = (long)userid;
                    quality.txQuality = txq;
                    quality.rxQuality = rxq;
                    mQosStatistics.put(BigInteger.valueOf(userid), quality);
                } else {
                    quality.txQuality = txq;
                    quality.rxQuality = rxq;
                }
                
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }
}
