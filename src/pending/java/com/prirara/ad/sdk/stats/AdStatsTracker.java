/*
 * Keeps usage counters for an ad SDK in two stores. Overall tallies of requests, bids,
 * impressions, clicks, request failures and Dp successes and failures live in KeyValueCache under
 * paired "Today" and "Total" keys. Per-scheme and per-template tallies live as AdScheme and
 * AdTemplate rows in AdDatabase, again split into today and total tables. The record methods hand
 * each increment to the PreloadManager executor, so callers return at once and the
 * read-modify-write runs there. checkDayRollover compares a stored date with the current one and,
 * on a change, zeroes the today counters and clears the today tables, leaving totals intact, while
 * the get*Json methods read both stores back as JSON snapshots with short keys such as "i" for
 * impressions.
 */
package com.prirara.ad.sdk.stats;

import android.text.TextUtils;

import com.prirara.ad.sdk.core.cache.KeyValueCache;
import com.prirara.ad.sdk.db.AdDatabase;
import com.prirara.ad.sdk.core.model.AdScheme;
import com.prirara.ad.sdk.core.model.AdTemplate;
import com.prirara.ad.sdk.preload.PreloadManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached only through getInstance because the constructor is private; every counter lives in
 * KeyValueCache or AdDatabase, so the object itself carries no counts and the fields are fixed key
 * names.
 */
public class AdStatsTracker {
    private String tag = "a";
    /**
     * Set lazily by getInstance; the method is synchronized, so two threads cannot each run the
     * constructor and both bump the active-day count.
     */
    private static AdStatsTracker instance;

    /**
     * ActiveDays holds the last date counted and ActiveDaysCount the number of distinct dates
     * seen; the constructor is the only code that writes either key.
     */
    private final String activeDaysCountKey = "ActiveDaysCount";
    private final String activeDaysKey = "ActiveDays";

    /**
     * Today holds the date the daily counters belong to; all seven Today* keys below it are zeroed
     * together whenever that date no longer matches the current one.
     */
    private final String todayKey = "Today";
    private final String todayReqKey = "TodayReq";
    private final String todayBidKey = "TodayBid";
    private final String todayImpKey = "TodayImp";
    private final String todayClkKey = "TodayClk";
    private final String todayDpSuccKey = "TodayDpSucc";
    private final String todayDpFailKey = "TodayDpFail";
    private final String todayReqFailKey = "TodayReqFail";

    /**
     * Total* keys mirror the Today* ones but checkDayRollover never touches them, so they keep
     * growing across days; each record method bumps its today key and its total key in the same
     * task.
     */
    private final String totalReqKey = "TotalReq";
    private final String totalBidKey = "TotalBid";
    private final String totalImpKey = "TotalImp";
    private final String totalClkKey = "TotalClk";
    private final String totalDpSuccKey = "TotalDpSucc";
    private final String totalDpFailKey = "TotalDpFail";
    private final String totalReqFailKey = "TotalReqFail";

    /**
     * Builds the tracker on the first call, and that construction updates the active-day tally, so
     * the first getInstance in a run writes to the cache on a day not yet counted.
     */
    public static synchronized AdStatsTracker getInstance() {
        if (instance == null) {
            instance = new AdStatsTracker();
        }
        return instance;
    }

    private AdStatsTracker() {
        // Counts each distinct day on which the tracker is created.
        String date = currentDate();
        // On first run nothing is stored, so the default fails the comparison and the count goes
        // from 0 to 1; a second process started the same day finds the date already stored and
        // leaves the count alone, so it rises at most once per date.
        if (!KeyValueCache.getInstance().getString(activeDaysKey, "").equals(date)) {
            KeyValueCache.getInstance().putString(activeDaysKey, date);
            int count = KeyValueCache.getInstance().getInt(activeDaysCountKey, 0);
            KeyValueCache.getInstance().putInt(activeDaysCountKey, count + 1);
        }
    }

    /**
     * Formats the current moment as year-month-day with SimpleDateFormat's default locale and time
     * zone, so the day boundary behind both the active-day tally and checkDayRollover follows the
     * device's zone. A new formatter per call means no SimpleDateFormat instance, which is not
     * thread-safe, is shared between caller threads and executor threads.
     */
    private String currentDate() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date);
    }

    // Resets the daily counters once the stored date differs from today.
    public void checkDayRollover() {
        // Example: stored Today is the previous day's string and TodayImp is 7; the first call on
        // the new day writes the new date, sets all seven Today* counters to 0 and empties both
        // today tables, and every later call that day finds a match and does nothing.
        String date = currentDate();
        if (!KeyValueCache.getInstance().getString(todayKey, "").equals(date)) {
            KeyValueCache.getInstance().putString(todayKey, date);
            KeyValueCache.getInstance().putInt(todayReqKey, 0);
            KeyValueCache.getInstance().putInt(todayBidKey, 0);
            KeyValueCache.getInstance().putInt(todayImpKey, 0);
            KeyValueCache.getInstance().putInt(todayClkKey, 0);
            KeyValueCache.getInstance().putInt(todayDpSuccKey, 0);
            KeyValueCache.getInstance().putInt(todayDpFailKey, 0);
            KeyValueCache.getInstance().putInt(todayReqFailKey, 0);
            // The per-key today rows reset on the same trigger as the integer counters, so today's
            // scheme and template arrays start empty on a new date.
            AdDatabase.getInstance().clearTodaySchemes();
            AdDatabase.getInstance().clearTodayTemplates();
        }
    }

    /**
     * Reads without a date check; the value changes only in the constructor, and by at most one
     * per date.
     */
    public int getActiveDaysCount() {
        return KeyValueCache.getInstance().getInt(activeDaysCountKey, 0);
    }

    public JSONObject getTodayStatsJson() {
        // Rolls over first, so a snapshot taken early on a new day reports zeros rather than the
        // previous day's counts.
        checkDayRollover();
        JSONObject json = new JSONObject();
        int reqCount = KeyValueCache.getInstance().getInt(todayReqKey, 0);
        int bidCount = KeyValueCache.getInstance().getInt(todayBidKey, 0);
        int impCount = KeyValueCache.getInstance().getInt(todayImpKey, 0);
        int clkCount = KeyValueCache.getInstance().getInt(todayClkKey, 0);
        int dpSuccCount = KeyValueCache.getInstance().getInt(todayDpSuccKey, 0);
        int dpFailCount = KeyValueCache.getInstance().getInt(todayDpFailKey, 0);
        int reqFailCount = KeyValueCache.getInstance().getInt(todayReqFailKey, 0);
        // Keys: r requests, b bids, i impressions, c clicks, ds and df the Dp success and failure
        // counts, rf request failures. With constant non-null names and int values the put calls
        // have nothing to reject, and the object is returned with whatever was added.
        try {
            json.put("r", reqCount);
            json.put("b", bidCount);
            json.put("i", impCount);
            json.put("c", clkCount);
            json.put("ds", dpSuccCount);
            json.put("df", dpFailCount);
            json.put("rf", reqFailCount);
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * Builds one object per today AdScheme row, with the scheme id under "as" plus the same b, i,
     * c, ds and df names as the overall snapshot, and no r or rf entries.
     */
    public JSONArray getTodayAdsJson() {
        checkDayRollover();
        JSONArray array = new JSONArray();
        List<AdScheme> list = AdDatabase.getInstance().getTodaySchemes();
        // A null or empty list from the database yields an empty array rather than an error.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                JSONObject json = new JSONObject();
                try {
                    json.put("as", list.get(i).getSchemeId());
                    json.put("b", list.get(i).getBidCount());
                    json.put("i", list.get(i).getImpCount());
                    json.put("c", list.get(i).getClickCount());
                    json.put("ds", list.get(i).getDpSuccCount());
                    json.put("df", list.get(i).getDpFailCount());
                    // The row is added only after all six puts succeed, so a failing put drops
                    // that one row and the loop moves on to the next.
                    array.put(json);
                } catch (JSONException e) {
                }
            }
        }
        return array;
    }

    /**
     * Mirrors getTodayAdsJson for AdTemplate rows, naming the id "tid" instead of "as"; the today
     * template table it reads is emptied by the rollover just above on a new date.
     */
    public JSONArray getTodayTargetsJson() {
        checkDayRollover();
        JSONArray array = new JSONArray();
        List<AdTemplate> list = AdDatabase.getInstance().getTodayTemplates();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                JSONObject json = new JSONObject();
                try {
                    json.put("tid", list.get(i).getTemplateId());
                    json.put("b", list.get(i).getBidCount());
                    json.put("i", list.get(i).getImpCount());
                    json.put("c", list.get(i).getClickCount());
                    json.put("ds", list.get(i).getDpSuccCount());
                    json.put("df", list.get(i).getDpFailCount());
                    array.put(json);
                } catch (JSONException e) {
                }
            }
        }
        return array;
    }

    /**
     * Reads the Total* keys with no date check, which they do not need because checkDayRollover
     * never resets them; uses the same short key names as getTodayStatsJson.
     */
    public JSONObject getTotalStatsJson() {
        JSONObject json = new JSONObject();
        int reqCount = KeyValueCache.getInstance().getInt(totalReqKey, 0);
        int bidCount = KeyValueCache.getInstance().getInt(totalBidKey, 0);
        int impCount = KeyValueCache.getInstance().getInt(totalImpKey, 0);
        int clkCount = KeyValueCache.getInstance().getInt(totalClkKey, 0);
        int dpSuccCount = KeyValueCache.getInstance().getInt(totalDpSuccKey, 0);
        int dpFailCount = KeyValueCache.getInstance().getInt(totalDpFailKey, 0);
        int reqFailCount = KeyValueCache.getInstance().getInt(totalReqFailKey, 0);
        try {
            json.put("r", reqCount);
            json.put("b", bidCount);
            json.put("i", impCount);
            json.put("c", clkCount);
            json.put("ds", dpSuccCount);
            json.put("df", dpFailCount);
            json.put("rf", reqFailCount);
        } catch (JSONException e) {
        }
        return json;
    }

    public JSONArray getTotalAdsJson() {
        // The rollover here changes only the today counters and today tables; the total scheme
        // rows read below are not affected by it.
        checkDayRollover();
        JSONArray array = new JSONArray();
        List<AdScheme> list = AdDatabase.getInstance().getTotalSchemes();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                JSONObject json = new JSONObject();
                try {
                    json.put("as", list.get(i).getSchemeId());
                    json.put("b", list.get(i).getBidCount());
                    json.put("i", list.get(i).getImpCount());
                    json.put("c", list.get(i).getClickCount());
                    json.put("ds", list.get(i).getDpSuccCount());
                    json.put("df", list.get(i).getDpFailCount());
                    array.put(json);
                } catch (JSONException e) {
                }
            }
        }
        return array;
    }

    public JSONArray getTotalTargetsJson() {
        // Same shape as getTodayTargetsJson but over the total template table, whose rows survive
        // every rollover.
        checkDayRollover();
        JSONArray array = new JSONArray();
        List<AdTemplate> list = AdDatabase.getInstance().getTotalTemplates();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                JSONObject json = new JSONObject();
                try {
                    json.put("tid", list.get(i).getTemplateId());
                    json.put("b", list.get(i).getBidCount());
                    json.put("i", list.get(i).getImpCount());
                    json.put("c", list.get(i).getClickCount());
                    json.put("ds", list.get(i).getDpSuccCount());
                    json.put("df", list.get(i).getDpFailCount());
                    array.put(json);
                } catch (JSONException e) {
                }
            }
        }
        return array;
    }

    /**
     * Queues the increment and returns at once, so the count is written later by the executor and
     * a read made right after this returns may not include it yet. The task rolls the day over
     * before reading TodayBid. Example: TodayBid 7 from yesterday and TotalBid 40 become TodayBid
     * 1 and TotalBid 41 after the task runs.
     */
    public void recordBid() {
        PreloadManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                checkDayRollover();
                int bidCount = KeyValueCache.getInstance().getInt(todayBidKey, 0);
                KeyValueCache.getInstance().putInt(todayBidKey, bidCount + 1);

                // The total key is never reset, so it holds the count across every day since the
                // cache was first written.
                bidCount = KeyValueCache.getInstance().getInt(totalBidKey, 0);
                KeyValueCache.getInstance().putInt(totalBidKey, bidCount + 1);

            }
        });

    }

    /**
     * Updates only the overall click keys; per-scheme and per-template clicks go through
     * recordAdClick and recordTargetClick, which write database rows instead, so a caller that
     * wants both must call both.
     */
    public void recordClick() {
        PreloadManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                checkDayRollover();
                int clkCount = KeyValueCache.getInstance().getInt(todayClkKey, 0);
                KeyValueCache.getInstance().putInt(todayClkKey, clkCount + 1);

                clkCount = KeyValueCache.getInstance().getInt(totalClkKey, 0);
                KeyValueCache.getInstance().putInt(totalClkKey, clkCount + 1);
            }
        });
    }

    /**
     * Same queue-then-rollover pattern as recordBid, touching TodayDpFail and TotalDpFail, which
     * the snapshots read back as df.
     */
    public void recordDpFail() {
        PreloadManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                checkDayRollover();
                int dpFailCount = KeyValueCache.getInstance().getInt(todayDpFailKey, 0);
                KeyValueCache.getInstance().putInt(todayDpFailKey, dpFailCount + 1);

                dpFailCount = KeyValueCache.getInstance().getInt(totalDpFailKey, 0);
                KeyValueCache.getInstance().putInt(totalDpFailKey, dpFailCount + 1);
            }
        });

    }

    /**
     * Counterpart of recordDpFail for the ds entries; the success and failure counters are
     * separate keys, so one does not change when the other is recorded.
     */
    public void recordDpSucc() {
        PreloadManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                checkDayRollover();
                int dpSuccCount = KeyValueCache.getInstance().getInt(todayDpSuccKey, 0);
                KeyValueCache.getInstance().putInt(todayDpSuccKey, dpSuccCount + 1);

                dpSuccCount = KeyValueCache.getInstance().getInt(totalDpSuccKey, 0);
                KeyValueCache.getInstance().putInt(totalDpSuccKey, dpSuccCount + 1);
            }
        });

    }

    /**
     * Example on a day already rolled over: TodayImp 3 and TotalImp 120 become 4 and 121, read
     * back as i by getTodayStatsJson and getTotalStatsJson.
     */
    public void recordImpression() {
        PreloadManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                checkDayRollover();
                int impCount = KeyValueCache.getInstance().getInt(todayImpKey, 0);
                KeyValueCache.getInstance().putInt(todayImpKey, impCount + 1);

                impCount = KeyValueCache.getInstance().getInt(totalImpKey, 0);
                KeyValueCache.getInstance().putInt(totalImpKey, impCount + 1);
            }
        });

    }

    /**
     * Bumps the r counters; the today reset, the today write and the total write all happen inside
     * one task, so the steps of one call run in that order on the executor.
     */
    public void recordRequest() {
        PreloadManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                checkDayRollover();
                int reqCount = KeyValueCache.getInstance().getInt(todayReqKey, 0);
                KeyValueCache.getInstance().putInt(todayReqKey, reqCount + 1);

                reqCount = KeyValueCache.getInstance().getInt(totalReqKey, 0);
                KeyValueCache.getInstance().putInt(totalReqKey, reqCount + 1);
            }
        });

    }

    /**
     * Touches only the rf keys, not the request counters, so rf is a separate tally and adds to r
     * only if callers also call recordRequest.
     */
    public void recordRequestFail() {
        PreloadManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                checkDayRollover();
                int reqFailCount = KeyValueCache.getInstance().getInt(todayReqFailKey, 0);
                KeyValueCache.getInstance().putInt(todayReqFailKey, reqFailCount + 1);

                reqFailCount = KeyValueCache.getInstance().getInt(totalReqFailKey, 0);
                KeyValueCache.getInstance().putInt(totalReqFailKey, reqFailCount + 1);
            }
        });

    }

    /**
     * Returns before queuing anything when key is null or empty, so no row is created for such an
     * id.
     */
    public void recordAdClick(final String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        PreloadManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Upsert on the today table: when findTodayScheme returns null, a new AdScheme
                // gets only the id and a click count of 1 and is inserted; otherwise the fetched
                // row's click count goes up by one and is written back with updateTodayScheme.
                // Example: the second click of the day on a key finds count 1 and stores 2.
                AdScheme scheme = AdDatabase.getInstance().findTodayScheme(key);
                if (scheme == null) {
                    scheme = new AdScheme();
                    scheme.setSchemeId(key);
                    scheme.setClickCount(1);
                    AdDatabase.getInstance().insertTodayScheme(scheme);
                } else {
                    int count = scheme.getClickCount() + 1;
                    scheme.setClickCount(count);
                    AdDatabase.getInstance().updateTodayScheme(scheme);
                }

                // The total table is looked up on its own because a rollover clears only today
                // rows: a key clicked yesterday has a total row but no today row, so its first
                // click today inserts a today row at 1 while raising the total row, say, from 5 to
                // 6.
                scheme = AdDatabase.getInstance().findTotalScheme(key);
                if (scheme == null) {
                    scheme = new AdScheme();
                    scheme.setSchemeId(key);
                    scheme.setClickCount(1);
                    AdDatabase.getInstance().insertTotalScheme(scheme);
                } else {
                    int count = scheme.getClickCount() + 1;
                    scheme.setClickCount(count);
                    AdDatabase.getInstance().updateTotalScheme(scheme);
                }

            }
        });
    }

    /**
     * Template counterpart of recordAdDpSucc: the same null-or-empty guard and two-table upsert,
     * but keyed by template id in the AdTemplate tables and raising the Dp success count.
     */
    public void recordTargetDpSucc(final String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        PreloadManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // A new AdTemplate gets only its id and this one count; its other counts keep
                // whatever AdTemplate's constructor gives them, and getTodayTargetsJson later
                // reports those values.
                AdTemplate template = AdDatabase.getInstance().findTodayTemplate(key);
                if (template == null) {
                    template = new AdTemplate();
                    template.setTemplateId(key);
                    template.setDpSuccCount(1);
                    AdDatabase.getInstance().insertTodayTemplate(template);
                } else {
                    int count = template.getDpSuccCount() + 1;
                    template.setDpSuccCount(count);
                    AdDatabase.getInstance().updateTodayTemplate(template);
                }

                template = AdDatabase.getInstance().findTotalTemplate(key);
                if (template == null) {
                    template = new AdTemplate();
                    template.setTemplateId(key);
                    template.setDpSuccCount(1);
                    AdDatabase.getInstance().insertTotalTemplate(template);
                } else {
                    int count = template.getDpSuccCount() + 1;
                    template.setDpSuccCount(count);
                    AdDatabase.getInstance().updateTotalTemplate(template);
                }
            }
        });
    }

    /**
     * Raises a template's impression count in both tables; a template at 9 today and 30 overall is
     * left at 10 and 31 after one call, read back as i in the targets arrays.
     */
    public void recordTargetImpression(final String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        PreloadManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AdTemplate template = AdDatabase.getInstance().findTodayTemplate(key);
                if (template == null) {
                    template = new AdTemplate();
                    template.setTemplateId(key);
                    template.setImpCount(1);
                    AdDatabase.getInstance().insertTodayTemplate(template);
                } else {
                    int count = template.getImpCount() + 1;
                    template.setImpCount(count);
                    AdDatabase.getInstance().updateTodayTemplate(template);
                }

                template = AdDatabase.getInstance().findTotalTemplate(key);
                if (template == null) {
                    template = new AdTemplate();
                    template.setTemplateId(key);
                    template.setImpCount(1);
                    AdDatabase.getInstance().insertTotalTemplate(template);
                } else {
                    int count = template.getImpCount() + 1;
                    template.setImpCount(count);
                    AdDatabase.getInstance().updateTotalTemplate(template);
                }
            }
        });
    }

    /**
     * Per-scheme bid tally read back as b by getTodayAdsJson and getTotalAdsJson; it writes only
     * database rows, so TodayBid and TotalBid change only through recordBid.
     */
    public void recordAdBid(final String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        PreloadManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AdScheme scheme = AdDatabase.getInstance().findTodayScheme(key);
                if (scheme == null) {
                    scheme = new AdScheme();
                    scheme.setSchemeId(key);
                    scheme.setBidCount(1);
                    AdDatabase.getInstance().insertTodayScheme(scheme);
                } else {
                    int count = scheme.getBidCount() + 1;
                    scheme.setBidCount(count);
                    AdDatabase.getInstance().updateTodayScheme(scheme);
                }

                scheme = AdDatabase.getInstance().findTotalScheme(key);
                if (scheme == null) {
                    scheme = new AdScheme();
                    scheme.setSchemeId(key);
                    scheme.setBidCount(1);
                    AdDatabase.getInstance().insertTotalScheme(scheme);
                } else {
                    int count = scheme.getBidCount() + 1;
                    scheme.setBidCount(count);
                    AdDatabase.getInstance().updateTotalScheme(scheme);
                }
            }
        });
    }

    /**
     * Same upsert shape as recordAdClick, applied to the Dp success count of the scheme rows.
     */
    public void recordAdDpSucc(final String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        PreloadManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AdScheme scheme = AdDatabase.getInstance().findTodayScheme(key);
                if (scheme == null) {
                    scheme = new AdScheme();
                    scheme.setSchemeId(key);
                    scheme.setDpSuccCount(1);
                    AdDatabase.getInstance().insertTodayScheme(scheme);
                } else {
                    int count = scheme.getDpSuccCount() + 1;
                    scheme.setDpSuccCount(count);
                    AdDatabase.getInstance().updateTodayScheme(scheme);
                }

                scheme = AdDatabase.getInstance().findTotalScheme(key);
                if (scheme == null) {
                    scheme = new AdScheme();
                    scheme.setSchemeId(key);
                    scheme.setDpSuccCount(1);
                    AdDatabase.getInstance().insertTotalScheme(scheme);
                } else {
                    int count = scheme.getDpSuccCount() + 1;
                    scheme.setDpSuccCount(count);
                    AdDatabase.getInstance().updateTotalScheme(scheme);
                }
            }
        });
    }

    /**
     * Per-scheme impression tally; a new today row starts at 1 even when the key's total row
     * already holds a larger count, because the two tables are counted apart.
     */
    public void recordAdImpression(final String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        PreloadManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AdScheme scheme = AdDatabase.getInstance().findTodayScheme(key);
                if (scheme == null) {
                    scheme = new AdScheme();
                    scheme.setSchemeId(key);
                    scheme.setImpCount(1);
                    AdDatabase.getInstance().insertTodayScheme(scheme);
                } else {
                    int count = scheme.getImpCount() + 1;
                    scheme.setImpCount(count);
                    AdDatabase.getInstance().updateTodayScheme(scheme);
                }

                scheme = AdDatabase.getInstance().findTotalScheme(key);
                if (scheme == null) {
                    scheme = new AdScheme();
                    scheme.setSchemeId(key);
                    scheme.setImpCount(1);
                    AdDatabase.getInstance().insertTotalScheme(scheme);
                } else {
                    int count = scheme.getImpCount() + 1;
                    scheme.setImpCount(count);
                    AdDatabase.getInstance().updateTotalScheme(scheme);
                }
            }
        });
    }

    /**
     * Template click tally; the today template rows it writes are removed by the next
     * checkDayRollover that sees a new date.
     */
    public void recordTargetClick(final String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        PreloadManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AdTemplate template = AdDatabase.getInstance().findTodayTemplate(key);
                if (template == null) {
                    template = new AdTemplate();
                    template.setTemplateId(key);
                    template.setClickCount(1);
                    AdDatabase.getInstance().insertTodayTemplate(template);
                } else {
                    int count = template.getClickCount() + 1;
                    template.setClickCount(count);
                    AdDatabase.getInstance().updateTodayTemplate(template);
                }

                template = AdDatabase.getInstance().findTotalTemplate(key);
                if (template == null) {
                    template = new AdTemplate();
                    template.setTemplateId(key);
                    template.setClickCount(1);
                    AdDatabase.getInstance().insertTotalTemplate(template);
                } else {
                    int count = template.getClickCount() + 1;
                    template.setClickCount(count);
                    AdDatabase.getInstance().updateTotalTemplate(template);
                }
            }
        });
    }

    /**
     * Raises the template's Dp failure count, reported as df in the targets arrays; success and
     * failure are separate fields, so one template row can carry both.
     */
    public void recordTargetDpFail(final String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        PreloadManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AdTemplate template = AdDatabase.getInstance().findTodayTemplate(key);
                if (template == null) {
                    template = new AdTemplate();
                    template.setTemplateId(key);
                    template.setDpFailCount(1);
                    AdDatabase.getInstance().insertTodayTemplate(template);
                } else {
                    int count = template.getDpFailCount() + 1;
                    template.setDpFailCount(count);
                    AdDatabase.getInstance().updateTodayTemplate(template);
                }

                template = AdDatabase.getInstance().findTotalTemplate(key);
                if (template == null) {
                    template = new AdTemplate();
                    template.setTemplateId(key);
                    template.setDpFailCount(1);
                    AdDatabase.getInstance().insertTotalTemplate(template);
                } else {
                    int count = template.getDpFailCount() + 1;
                    template.setDpFailCount(count);
                    AdDatabase.getInstance().updateTotalTemplate(template);
                }
            }
        });
    }

    /**
     * Template bid tally: the first bid for a key inserts a row at 1 in each table that lacks one,
     * and later bids read the count, add one and update.
     */
    public void recordTargetBid(final String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        PreloadManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AdTemplate template = AdDatabase.getInstance().findTodayTemplate(key);
                if (template == null) {
                    template = new AdTemplate();
                    template.setTemplateId(key);
                    template.setBidCount(1);
                    AdDatabase.getInstance().insertTodayTemplate(template);
                } else {
                    int count = template.getBidCount() + 1;
                    template.setBidCount(count);
                    AdDatabase.getInstance().updateTodayTemplate(template);
                }

                template = AdDatabase.getInstance().findTotalTemplate(key);
                if (template == null) {
                    template = new AdTemplate();
                    template.setTemplateId(key);
                    template.setBidCount(1);
                    AdDatabase.getInstance().insertTotalTemplate(template);
                } else {
                    int count = template.getBidCount() + 1;
                    template.setBidCount(count);
                    AdDatabase.getInstance().updateTotalTemplate(template);
                }
            }
        });
    }

    /**
     * Scheme counterpart of recordTargetDpFail, writing the Dp failure count of AdScheme rows in
     * the today and total tables, read back as df by the ads arrays.
     */
    public void recordAdDpFail(final String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        PreloadManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AdScheme scheme = AdDatabase.getInstance().findTodayScheme(key);
                if (scheme == null) {
                    scheme = new AdScheme();
                    scheme.setSchemeId(key);
                    scheme.setDpFailCount(1);
                    AdDatabase.getInstance().insertTodayScheme(scheme);
                } else {
                    int count = scheme.getDpFailCount() + 1;
                    scheme.setDpFailCount(count);
                    AdDatabase.getInstance().updateTodayScheme(scheme);
                }

                scheme = AdDatabase.getInstance().findTotalScheme(key);
                if (scheme == null) {
                    scheme = new AdScheme();
                    scheme.setSchemeId(key);
                    scheme.setDpFailCount(1);
                    AdDatabase.getInstance().insertTotalScheme(scheme);
                } else {
                    int count = scheme.getDpFailCount() + 1;
                    scheme.setDpFailCount(count);
                    AdDatabase.getInstance().updateTotalScheme(scheme);
                }
            }
        });
    }
}
