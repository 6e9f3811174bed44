/*
 * Collects ad log records as encoded JSON and moves them to the server, with the local database as
 * a retry buffer. One instance, built on the first getInstance, owns a Timer that every minute has
 * uploadPendingLogs send the stored rows and delete them once the send succeeds. logAd tries the
 * network first and stores the record only on failure, while insertLogSync and insertLogAsync
 * store it at once for the next timer pass. Database writes and upload work run on the executor
 * taken from PreloadManager.
 */
package com.prirara.ad.sdk.log;

import com.prirara.ad.sdk.bid.BidRequestMapper;
import com.prirara.ad.sdk.db.AdDatabase;
import com.prirara.ad.sdk.core.model.AdLog;
import com.prirara.ad.sdk.net.BoolCallback;
import com.prirara.ad.sdk.net.NetManager;
import com.prirara.ad.sdk.preload.PreloadManager;
import com.prirara.ad.sdk.util.StringCodec;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class StatsReporter {

    public static final String LOG_TYPE_ONE = "1", LOG_TYPE_TWO = "2", LOG_TYPE_EXPOSURE = "exp",
            LOG_TYPE_CLICK = "clk", ERROR_LUA_RUN = "LOG_ERROR_LUA_RUN", ERROR_LUA_DOWNLOAD = "LOG_ERROR_LUA_DOWNLOAD",
            ERROR_SOURCE_DOWNLOAD = "LOG_ERROR_SOURCE_DOWNLOAD",
            ERROR_NET_REQUEST = "LOG_ERROR_NET_REQUEST";

    private String TAG = "b";

    private Timer timer;

    /**
     * Serves as both the first delay and the repeat interval of the upload timer in milliseconds,
     * so the first pass comes one minute after the instance is built.
     */
    private static long flushPeriod = 60000;

    private static StatsReporter instance = null;

    /**
     * Synchronized so two threads calling at once cannot each build an instance and start two
     * upload timers.
     */
    public static synchronized StatsReporter getInstance() {
        if (instance == null) {
            instance = new StatsReporter();
        }

        return instance;
    }

    private StatsReporter() {
        timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A java.util.Timer thread stops for good on an uncaught exception, so errors are
                // caught here to keep later uploads running.
                try {
                    uploadPendingLogs();
                } catch (Exception e) {
                    BidLogger.error(TAG, "log timer error:" + e.getMessage());
                }
            }
        }, flushPeriod, flushPeriod);
    }

    /**
     * Builds the record from deviceParams, encodes it and inserts it on the calling thread; the
     * return value is whatever the database insert reports.
     */
    public boolean insertLogSync(Map<String, Object> deviceParams) {
        String json = BidRequestMapper.buildBidJson(deviceParams);
        json = StringCodec.encode(json);
        BidLogger.error(TAG, "onAdLogDelaySync:" + json);
        return AdDatabase.getInstance().insertLog(json);
    }

    public void insertLogAsync(Map<String, Object> deviceParams) {
        String json = BidRequestMapper.buildBidJson(deviceParams);
        json = StringCodec.encode(json);
        // json is reassigned above, so a final copy is needed for the anonymous Runnable to
        // capture it.
        final String finalJson = json;
        BidLogger.error(TAG, "onAdLogDelay:" + json);
        PreloadManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AdDatabase.getInstance().insertLog(finalJson);
            }
        });
    }

    private void uploadPendingLogs() {
        PreloadManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // One cutoff is taken before reading and reused for the delete, so rows inserted
                // while the send is in flight are not removed. With cutoff 1000, rows before 1000
                // are sent and later deleted, and a row added at 1005 waits for the next pass.
                final long now = new Date().getTime();
                final List<AdLog> originalLogs = AdDatabase.getInstance()
                        .getLogsBefore(now);

                final List<String> logList = new ArrayList<String>();
                // A null or empty result sends nothing, so no request goes out while the buffer is
                // empty.
                if (originalLogs != null && originalLogs.size() > 0) {
                    for (int i = 0; i < originalLogs.size(); i++) {
                        AdLog adLog = originalLogs.get(i);
                        logList.add(adLog.getContent());
                    }

                    NetManager.getInstance().sendLogs(logList, new BoolCallback() {
                        @Override
                        public void onFinished(boolean success) {
                            if (success) {
                                BidLogger.error(TAG, "日志上传成功" + logList.size());
                                PreloadManager.getInstance().getExecutor().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        AdDatabase.getInstance().deleteLogsBefore(now);
                                    }
                                });
                            } else {
                                // Nothing is deleted here, so the same rows are read again on the
                                // next timer pass.
                                BidLogger.error(TAG, "日志上传失败" + logList.size());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends one record right away; only when the send reports failure is it written to the
     * database for the timer to retry.
     */
    public void logAd(Map<String, Object> deviceParams) {
        String json = BidRequestMapper.buildBidJson(deviceParams);
        json = StringCodec.encode(json);
        BidLogger.error(TAG, "onAdLog:" + json);
        final String finalJson = json;
        List<String> jsonList = new ArrayList<String>();
        jsonList.add(json);
        NetManager.getInstance().sendLogs(jsonList, new BoolCallback() {
            @Override
            public void onFinished(boolean success) {
                if (success)
                    BidLogger.error(TAG, "onAdLog success");
                else {
                    BidLogger.error(TAG, "onAdLog error");
                    PreloadManager.getInstance().getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            AdDatabase.getInstance().insertLog(finalJson);
                        }
                    });
                }
            }
        });
    }
}
