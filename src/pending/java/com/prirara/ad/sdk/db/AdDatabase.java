/*
 * Stores ad records in one SQLite database through a single shared instance. The records are ad
 * file URLs and paths, text logs, downloads with a status, per-tag caches with expiry times,
 * per-scheme and per-template counters kept in separate current and total tables, and tracker URLs
 * with a retry counter. getInstance returns the shared object, and init must run before any other
 * method, because every table access goes through the helper that init creates. Each method that
 * touches a table is synchronized on the instance, opens the writable database, runs one insert,
 * update, delete or query, and closes the database again. The save and cache-validity methods
 * combine these single steps under the same lock. Most failures are caught and returned as false,
 * null or an empty list rather than thrown.
 */
package com.prirara.ad.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prirara.ad.sdk.core.model.AdCache;
import com.prirara.ad.sdk.core.model.AdData;
import com.prirara.ad.sdk.core.model.AdDownload;
import com.prirara.ad.sdk.core.model.AdLog;
import com.prirara.ad.sdk.core.model.AdScheme;
import com.prirara.ad.sdk.core.model.AdTemplate;
import com.prirara.ad.sdk.core.model.AdTracker;
import com.prirara.ad.sdk.core.util.BidLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds no per-call state besides the helper. The column order in each create statement and in
 * each query's column array must match, because every query reads its result columns by index.
 */
public class AdDatabase {
    public static String TAG = "DBHelper";
    /**
     * Every table uses an autoincrement _id starting at 1, which is why the getAll and clear
     * methods can select all rows with _id > '0'. The _time and _expir columns hold epoch
     * milliseconds as written by the insert methods.
     */
    private static final String CREATE_ADDATAS_TABLE = "create table addatas (_id integer primary key autoincrement, _url text,_path text,_time integer);";
    private static final String CREATE_ADLOGS_TABLE = "create table adlogs (_id integer primary key autoincrement, _content text,_time integer);";
    private static final String CREATE_ADDOWNLOADS_TABLE = "create table addownloads (_id integer primary key autoincrement, _url text,_path text,_status integer,_time integer);";
    private static final String CREATE_ADCACHES_TABLE = "create table adcaches (_id integer primary key autoincrement, _tagid text,_data text,_time integer,_expir integer);";
    /**
     * The current and total scheme tables share one column layout, so the same AdScheme fields map
     * onto either; which table is touched depends only on the method called.
     */
    private static final String CREATE_ADVSCHEME_TABLE = "create table advscheme (_id integer primary key autoincrement, _scheme text,_bid integer,_imp integer,_clk integer,_dp_succ integer,_dp_fail integer);";
    private static final String CREATE_ADVTOTALSCHEME_TABLE = "create table advtotalscheme (_id integer primary key autoincrement, _scheme text,_bid integer,_imp integer,_clk integer,_dp_succ integer,_dp_fail integer);";

    /**
     * The two template tables mirror the two scheme tables column for column, keyed by _tid
     * instead of _scheme.
     */
    private static final String CREATE_ADVTEMPLATE_TABLE = "create table advtemplate (_id integer primary key autoincrement, _tid text,_bid integer,_imp integer,_clk integer,_dp_succ integer,_dp_fail integer);";
    private static final String CREATE_ADVTOTALTEMPLATE_TABLE = "create table advtotaltemplate (_id integer primary key autoincrement, _tid text,_bid integer,_imp integer,_clk integer,_dp_succ integer,_dp_fail integer);";

    /**
     * _counter records how many times saveTracker has seen the URL; getTrackersBefore reads it
     * together with _time to decide which rows to drop.
     */
    private static final String CREATE_ADTRACKER_TABLE = "create table adtracker (_id integer primary key autoincrement, _url text,_ua text,_counter integer,_time integer);";

    private static final String TABLE_ADDATAS = "addatas";
    private static final String TABLE_ADLOGS = "adlogs";
    private static final String TABLE_ADDOWNLOADS = "addownloads";
    private static final String TABLE_ADCACHES = "adcaches";
    private static final String TABLE_ADVSCHEME = "advscheme";
    private static final String TABLE_ADVTOTALSCHEME = "advtotalscheme";

    private static final String TABLE_ADVTEMPLATE = "advtemplate";
    private static final String TABLE_ADVTOTALTEMPLATE = "advtotaltemplate";

    private static final String TABLE_ADTRACKER = "adtracker";

    /**
     * Set by init and null until then, so any table method called earlier fails on its first use
     * of the helper.
     */
    private DatabaseHelper helper;
    /**
     * Raising this needs two changes: the new table added to onCreate for fresh installs, and a
     * branch added to onUpgrade for existing ones. SQLiteOpenHelper calls at most one of the two
     * when the database is opened.
     */
    private static final int DB_VERSION = 7;
    /**
     * Used as the database file name by the helper constructor and as the log tag in onUpgrade.
     */
    private static String DB_NAME = "LI.ADlOG.DB";

    /**
     * Lazily created shared instance; see getInstance.
     */
    private static AdDatabase instance;

    private AdDatabase() {
    }

    /**
     * SQLiteOpenHelper does not open the file in its constructor; creation or upgrade happens on
     * the first getWritableDatabase call, so init itself does no disk work.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        /**
         * Runs only when the database file does not exist yet. It creates all nine tables at the
         * current version, so onUpgrade never runs for a fresh install.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL(CREATE_ADDATAS_TABLE);
                db.execSQL(CREATE_ADLOGS_TABLE);
                db.execSQL(CREATE_ADDOWNLOADS_TABLE);
                db.execSQL(CREATE_ADCACHES_TABLE);
                db.execSQL(CREATE_ADVTOTALSCHEME_TABLE);
                db.execSQL(CREATE_ADVSCHEME_TABLE);
                db.execSQL(CREATE_ADVTEMPLATE_TABLE);
                db.execSQL(CREATE_ADVTOTALTEMPLATE_TABLE);
                db.execSQL(CREATE_ADTRACKER_TABLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Only adds tables, one version step at a time; rows already in the older tables are left
         * as they are.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            BidLogger.log(DB_NAME, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will merage  data");
            // Each version step adds the tables introduced in that version
            for (int v = oldVersion + 1; v <= newVersion; ++v) {
                // Upgrading from 2 to 7 walks v = 3, 4, 5, 6, 7 and creates the scheme table, the
                // total scheme table, both template tables and the tracker table. Step 5 has no
                // branch and adds nothing.
                if (v == 3) {
                    createAdSchemeTable(db);
                } else if (v == 4) {
                    createTotalSchemeTable(db);
                } else if (v == 6) {
                    createTemplateTables(db);
                } else if (v == 7) {
                    createTrackerTable(db);
                }
            }
        }

        /**
         * Each create helper has its own try. If a table already exists, execSQL throws; the error
         * is printed, and the remaining version steps still run.
         */
        private void createAdSchemeTable(SQLiteDatabase db) {
            try {
                db.execSQL(CREATE_ADVSCHEME_TABLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void createTotalSchemeTable(SQLiteDatabase db) {
            try {
                db.execSQL(CREATE_ADVTOTALSCHEME_TABLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void createTemplateTables(SQLiteDatabase db) {
            try {
                db.execSQL(CREATE_ADVTEMPLATE_TABLE);
                db.execSQL(CREATE_ADVTOTALTEMPLATE_TABLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void createTrackerTable(SQLiteDatabase db) {
            try {
                db.execSQL(CREATE_ADTRACKER_TABLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Locks on the class rather than the instance, so it never waits on a running table method.
     * The object is created on the first call and never replaced.
     */
    public static synchronized AdDatabase getInstance() {
        if (instance == null) {
            instance = new AdDatabase();
        }
        return instance;
    }

    /**
     * Must run before any table method. A second call replaces the helper, and later calls use the
     * new one.
     */
    public void init(Context ctx) {
        helper = new DatabaseHelper(ctx);
    }

    /**
     * Stamps _time with the current clock rather than any time on the object, so getAdDataBefore
     * and deleteAdDataBefore age rows from when they were written. SQLiteDatabase.insert returns
     * the new row id or -1 on error, and ids start at 1, hence the > 0 test.
     */
    public synchronized boolean insertAdData(AdData ad) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_url", ad.getUrl());
            values.put("_path", ad.getPath());
            values.put("_time", new Date().getTime());
            long rid = db.insert(TABLE_ADDATAS, null, values);
            // Closing here makes the next call reopen through the helper. Because every table
            // method holds the instance lock, no other call on this object can close the database
            // while this one is using it.
            db.close();
            return rid > 0L;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Same write pattern as insertAdData, but failures are printed before false is returned.
     */
    public synchronized boolean insertLog(String content) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_content", content);
            values.put("_time", new Date().getTime());
            long rid = db.insert(TABLE_ADLOGS, null, values);
            db.close();
            return rid > 0L;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unlike the other inserts, _time comes from the cache object, because queryCacheAt and
     * deleteCachesAt later look the row up by that exact value. _expir is the absolute time after
     * which getValidCache and countValidCaches treat the row as expired.
     */
    public synchronized boolean insertCache(AdCache cache) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_tagid", cache.getTagId());
            values.put("_data", cache.getData());
            values.put("_time", cache.getTime());
            values.put("_expir", cache.getExpire());
            long rid = db.insert(TABLE_ADCACHES, null, values);
            db.close();
            return rid > 0L;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Matches rows by URL and rewrites path and _time, so every row with that URL is refreshed.
     * Returns true when at least one row changed, and false when none matched or an error
     * occurred.
     */
    public synchronized boolean updateAdData(AdData ad) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_url", ad.getUrl());
            values.put("_path", ad.getPath());
            values.put("_time", new Date().getTime());
            int rownum = db.update(TABLE_ADDATAS, values, "_url=?", new String[]{ad.getUrl()});
            db.close();
            return rownum != 0;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * The bound is inclusive. The number is quoted as text, but _time has integer affinity, so
     * SQLite converts the literal and compares numerically: for time 1000, a row at 1000 is
     * deleted and one at 1001 is kept. Returns false both when nothing matched and on error.
     */
    public synchronized boolean deleteLogsBefore(long time) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            boolean suc = db.delete(TABLE_ADLOGS, "_time <='" + time + '\'', null) > 0;
            db.close();
            return suc;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same inclusive numeric cutoff as deleteLogsBefore, applied to the write times of ad data
     * rows.
     */
    public synchronized boolean deleteAdDataBefore(long time) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            boolean suc = db.delete(TABLE_ADDATAS, "_time <='" + time + '\'', null) > 0;
            db.close();
            return suc;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Same inclusive cutoff on _time. updateDownload refreshes that column, so a download that was
     * updated recently survives.
     */
    public synchronized boolean deleteDownloadsBefore(long time) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            boolean suc = db.delete(TABLE_ADDOWNLOADS, "_time <='" + time + '\'', null) > 0;
            db.close();
            return suc;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Filters on _expir rather than _time, with no tag condition. It therefore removes every
     * cache, for all tag ids, whose expiry is at or before the given time; getValidCache and
     * countValidCaches rely on this when they purge.
     */
    public synchronized boolean deleteExpiredCaches(long time) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            boolean suc = db.delete(TABLE_ADCACHES, "_expir <='" + time + '\'', null) > 0;
            db.close();
            return suc;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Removes caches whose stored time equals the argument exactly, across all tags; queryCacheAt
     * uses the same key.
     */
    public synchronized boolean deleteCachesAt(long time) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            boolean suc = db.delete(TABLE_ADCACHES, "_time ='" + time + '\'', null) > 0;
            db.close();
            return suc;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Walks every row with the URL and overwrites data each time, so when duplicates exist the
     * last row the cursor returns wins. Null means no row or an error. The finally block closes
     * the database even when the query throws.
     */
    public synchronized AdData queryAdData(String url) {
        SQLiteDatabase db = null;
        AdData data = null;
        try {
            db = helper.getWritableDatabase();
            Cursor cursor = db.query(TABLE_ADDATAS, new String[]{"_id", "_url", "_path", "_time"}, "_url =?", new String[]{url}, null, null, null);
            if ((cursor != null) && (cursor.moveToFirst()))
                do {
                    data = new AdData();
                    data.setId(cursor.getInt(0));
                    data.setUrl(cursor.getString(1));
                    data.setPath(cursor.getString(2));
                    data.setTime(cursor.getLong(3));
                } while (cursor.moveToNext());
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return data;
    }

    /**
     * Binds the time as a string; integer affinity on _time makes the equality numeric. Only
     * SQLException is caught here, so any other exception reaches the caller after the finally
     * block has closed any open database.
     */
    public synchronized AdCache queryCacheAt(long time) {
        SQLiteDatabase db = null;
        AdCache cache = null;
        try {
            db = helper.getWritableDatabase();
            Cursor cursor = db.query(TABLE_ADCACHES, new String[]{"_id", "_tagid", "_data", "_time", "_expir"}, "_time =?", new String[]{String.valueOf(time)}, null, null, null, null);
            if ((cursor != null) && (cursor.moveToFirst()))
                do {
                    cache = new AdCache();
                    cache.setId(cursor.getInt(0));
                    cache.setTagId(cursor.getString(1));
                    cache.setData(cursor.getString(2));
                    cache.setTime(cursor.getLong(3));
                    cache.setExpire(cursor.getLong(4));
                } while (cursor.moveToNext());
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return cache;
    }

    /**
     * Same last-row-wins lookup as queryAdData. saveDownload uses its null result to choose
     * between insert and update.
     */
    public synchronized AdDownload queryDownload(String url) {
        SQLiteDatabase db = null;
        AdDownload data = null;
        try {
            db = helper.getWritableDatabase();
            Cursor cursor = db.query(TABLE_ADDOWNLOADS, new String[]{"_id", "_url", "_path", "_status", "_time"}, "_url =?", new String[]{url}, null, null, null);
            if ((cursor != null) && (cursor.moveToFirst()))
                do {
                    data = new AdDownload();
                    data.setId(cursor.getInt(0));
                    data.setUrl(cursor.getString(1));
                    data.setPath(cursor.getString(2));
                    data.setStatus(cursor.getInt(3));
                    data.setTime(cursor.getLong(4));
                } while (cursor.moveToNext());
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return data;
    }

    /**
     * Returns every download stamped at or before the time, in cursor order. The list is empty
     * when nothing matches or on error, and is never null.
     */
    public synchronized List<AdDownload> getDownloadsBefore(long time) {
        List<AdDownload> list = new ArrayList();
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            Cursor cursor = db.query(TABLE_ADDOWNLOADS, new String[]{"_id", "_url", "_path", "_status", "_time"}, "_time <='" + time + '\'', null, null, null, null);
            if ((cursor != null) && (cursor.moveToFirst()))
                do {
                    AdDownload data = new AdDownload();
                    data.setId(cursor.getInt(0));
                    data.setUrl(cursor.getString(1));
                    data.setPath(cursor.getString(2));
                    data.setStatus(cursor.getInt(3));
                    data.setTime(cursor.getLong(4));
                    list.add(data);
                } while (cursor.moveToNext());
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return list;
    }

    /**
     * Inclusive numeric cutoff on _time; the result is empty rather than null when nothing
     * matches.
     */
    public synchronized List<AdLog> getLogsBefore(long time) {
        List<AdLog> list = new ArrayList();
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            Cursor cursor = db.query(TABLE_ADLOGS, new String[]{"_id", "_content", "_time"}, "_time <='" + time + '\'', null, null, null, null);
            if ((cursor != null) && (cursor.moveToFirst()))
                do {
                    AdLog data = new AdLog();
                    data.setId(cursor.getInt(0));
                    data.setContent(cursor.getString(1));
                    data.setTime(cursor.getLong(2));
                    list.add(data);
                } while (cursor.moveToNext());
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return list;
    }

    /**
     * Inclusive cutoff as in deleteAdDataBefore, so calling this first and then the delete with
     * the same time covers the same rows.
     */
    public synchronized List<AdData> getAdDataBefore(long time) {
        List<AdData> list = new ArrayList();
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            Cursor cursor = db.query(TABLE_ADDATAS, new String[]{"_id", "_url", "_path", "_time"}, "_time <='" + time + '\'', null, null, null, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                do {
                    AdData data = new AdData();
                    data.setId(cursor.getInt(0));
                    data.setUrl(cursor.getString(1));
                    data.setPath(cursor.getString(2));
                    data.setTime(cursor.getLong(3));
                    list.add(data);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return list;
    }

    /**
     * The status comes from the object, while _time is always the current clock at insert.
     */
    public synchronized boolean insertDownload(AdDownload data) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_url", data.getUrl());
            values.put("_path", data.getPath());
            values.put("_status", data.getStatus());
            values.put("_time", new Date().getTime());
            long rid = db.insert(TABLE_ADDOWNLOADS, null, values);
            db.close();
            return rid > 0L;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Rewrites status and path for every row with the URL and refreshes _time to now, which also
     * postpones the row's removal by deleteDownloadsBefore.
     */
    public synchronized boolean updateDownload(AdDownload data) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_url", data.getUrl());
            values.put("_path", data.getPath());
            values.put("_status", data.getStatus());
            values.put("_time", new Date().getTime());
            int rownum = db.update(TABLE_ADDOWNLOADS, values, "_url=?", new String[]{data.getUrl()});
            db.close();
            return rownum != 0;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Upsert by URL: a lookup, then an insert or an update. The inner calls synchronize on this
     * same object, and Java locks are reentrant, so the whole check-and-write runs under one lock
     * and no other call on this instance can insert the same URL in between. A failed lookup
     * returns null and leads to an insert.
     */
    public synchronized boolean saveAdData(AdData ad) {
        AdData _ad = queryAdData(ad.getUrl());
        return _ad == null ? insertAdData(ad) : updateAdData(ad);
    }

    /**
     * Same reentrant upsert as saveAdData, keyed by the download URL.
     */
    public synchronized boolean saveDownload(AdDownload data) {
        AdDownload _data = queryDownload(data.getUrl());
        return _data == null ? insertDownload(data) : updateDownload(data);
    }

    /**
     * Sorted by _time ascending, so the oldest cache for the tag comes first; getValidCache
     * depends on this order.
     */
    public synchronized List<AdCache> queryCaches(String tagid) {
        List<AdCache> list = new ArrayList();
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            Cursor cursor = db.query(TABLE_ADCACHES, new String[]{"_id", "_tagid", "_data", "_time", "_expir"}, "_tagid =?", new String[]{tagid}, null, null, "_time ASC");
            if ((cursor != null) && (cursor.moveToFirst()))
                do {
                    AdCache cache = new AdCache();
                    cache.setId(cursor.getInt(0));
                    cache.setTagId(cursor.getString(1));
                    cache.setData(cursor.getString(2));
                    cache.setTime(cursor.getLong(3));
                    cache.setExpire(cursor.getLong(4));
                    list.add(cache);
                } while (cursor.moveToNext());
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return list;
    }

    /**
     * Returns the oldest cache of the tag whose _expir is at or after now. It purges expired
     * caches only if it passed an expired one on the way. Example with now = 1000 and caches in
     * time order expiring at 900, 1500, 800: the first sets clearDB, the second is returned and
     * the loop stops, then deleteExpiredCaches(1000) removes the rows expiring at 900 and 800 for
     * every tag. If the first cache is already valid, nothing is deleted.
     */
    public synchronized AdCache getValidCache(String tagid) {
        AdCache validCache = null;
        List<AdCache> caches = queryCaches(tagid);
        if ((caches != null) && (caches.size() > 0)) {
            boolean clearDB = false;
            long now = new Date().getTime();
            for (AdCache cache : caches) {
                if (cache.getExpire() >= now) {
                    validCache = cache;
                    break;
                }
                clearDB = true;
            }
            if (clearDB)
                deleteExpiredCaches(now);
        }
        return validCache;
    }

    /**
     * Counts the tag's caches that expire at or after now, visiting all of them rather than
     * stopping early. If any of them had expired, it purges expired caches of every tag. With now
     * = 1000 and expiries 900, 1500 and 2000, the count is 2 and deleteExpiredCaches(1000) runs.
     */
    public synchronized int countValidCaches(String tagid) {
        int count = 0;
        List<AdCache> caches = queryCaches(tagid);
        if ((caches != null) && (caches.size() > 0)) {
            boolean clearDB = false;
            long now = new Date().getTime();
            for (int i = 0; i < caches.size(); i++) {
                AdCache cache = caches.get(i);
                if (cache.getExpire() < now) {
                    clearDB = true;
                } else {
                    count++;
                }
            }
            if (clearDB) {
                deleteExpiredCaches(now);
                // Logs a fixed message under a separate tag after the purge.
                BidLogger.log("MagicAdInstance", "删除过期缓存");
            }
        }
        return count;
    }

    /**
     * Last matching row wins, and null means no row or an error.
     */
    public synchronized AdScheme queryScheme(String scheme) {
        SQLiteDatabase db = null;
        AdScheme data = null;
        try {
            db = helper.getWritableDatabase();
            Cursor cursor = db.query(TABLE_ADVSCHEME, new String[]{"_id", "_scheme", "_bid", "_imp", "_clk", "_dp_succ", "_dp_fail"}, "_scheme =?", new String[]{scheme}, null, null, null);
            if ((cursor != null) && (cursor.moveToFirst()))
                do {
                    data = new AdScheme();
                    data.setId(cursor.getInt(0));
                    data.setScheme(cursor.getString(1));
                    data.setBid(cursor.getInt(2));
                    data.setImp(cursor.getInt(3));
                    data.setClk(cursor.getInt(4));
                    data.setDpSucc(cursor.getInt(5));
                    data.setDpFail(cursor.getInt(6));
                } while (cursor.moveToNext());
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return data;
    }

    /**
     * Same lookup against the total table. A scheme can exist in one table and not the other,
     * because each table is written and cleared independently.
     */
    public synchronized AdScheme queryTotalScheme(String scheme) {
        SQLiteDatabase db = null;
        AdScheme data = null;
        try {
            db = helper.getWritableDatabase();
            Cursor cursor = db.query(TABLE_ADVTOTALSCHEME, new String[]{"_id", "_scheme", "_bid", "_imp", "_clk", "_dp_succ", "_dp_fail"}, "_scheme =?", new String[]{scheme}, null, null, null);
            if ((cursor != null) && (cursor.moveToFirst()))
                do {
                    data = new AdScheme();
                    data.setId(cursor.getInt(0));
                    data.setScheme(cursor.getString(1));
                    data.setBid(cursor.getInt(2));
                    data.setImp(cursor.getInt(3));
                    data.setClk(cursor.getInt(4));
                    data.setDpSucc(cursor.getInt(5));
                    data.setDpFail(cursor.getInt(6));
                } while (cursor.moveToNext());
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return data;
    }

    /**
     * Writes the counters exactly as the object holds them. Schemes and templates store no _time,
     * so no age-based cleanup applies to them.
     */
    public synchronized boolean insertScheme(AdScheme data) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_scheme", data.getScheme());
            values.put("_bid", data.getBid());
            values.put("_imp", data.getImp());
            values.put("_clk", data.getClk());
            values.put("_dp_succ", data.getDpSucc());
            values.put("_dp_fail", data.getDpFail());
            long rid = db.insert(TABLE_ADVSCHEME, null, values);
            db.close();
            return rid > 0L;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Same columns as insertScheme, written to the total table instead.
     */
    public synchronized boolean insertTotalScheme(AdScheme data) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_scheme", data.getScheme());
            values.put("_bid", data.getBid());
            values.put("_imp", data.getImp());
            values.put("_clk", data.getClk());
            values.put("_dp_succ", data.getDpSucc());
            values.put("_dp_fail", data.getDpFail());
            long rid = db.insert(TABLE_ADVTOTALSCHEME, null, values);
            db.close();
            return rid > 0L;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Replaces all five counters of rows matching the scheme string with the object's values
     * rather than adding to them, so any accumulation has to happen in the object before this
     * call.
     */
    public synchronized boolean updateScheme(AdScheme data) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_scheme", data.getScheme());
            values.put("_bid", data.getBid());
            values.put("_imp", data.getImp());
            values.put("_clk", data.getClk());
            values.put("_dp_succ", data.getDpSucc());
            values.put("_dp_fail", data.getDpFail());
            int rownum = db.update(TABLE_ADVSCHEME, values, "_scheme=?", new String[]{data.getScheme()});
            db.close();
            return rownum != 0;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Same replacement of counters, applied to the total table.
     */
    public synchronized boolean updateTotalScheme(AdScheme data) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_scheme", data.getScheme());
            values.put("_bid", data.getBid());
            values.put("_imp", data.getImp());
            values.put("_clk", data.getClk());
            values.put("_dp_succ", data.getDpSucc());
            values.put("_dp_fail", data.getDpFail());
            int rownum = db.update(TABLE_ADVTOTALSCHEME, values, "_scheme=?", new String[]{data.getScheme()});
            db.close();
            return rownum != 0;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * _id >'0' matches every row, since autoincrement ids start at 1 and the quoted 0 compares
     * numerically under integer affinity. Rows come back in cursor order; the list is empty on no
     * rows or error.
     */
    public synchronized List<AdScheme> getAllTotalSchemes() {
        List<AdScheme> list = new ArrayList();
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            Cursor cursor = db.query(TABLE_ADVTOTALSCHEME, new String[]{"_id", "_scheme", "_bid", "_imp", "_clk", "_dp_succ", "_dp_fail"}, "_id >'0'", null, null, null, null);
            if ((cursor != null) && (cursor.moveToFirst()))
                do {
                    AdScheme data = new AdScheme();
                    data.setId(cursor.getInt(0));
                    data.setScheme(cursor.getString(1));
                    data.setBid(cursor.getInt(2));
                    data.setImp(cursor.getInt(3));
                    data.setClk(cursor.getInt(4));
                    data.setDpSucc(cursor.getInt(5));
                    data.setDpFail(cursor.getInt(6));
                    list.add(data);
                } while (cursor.moveToNext());
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return list;
    }

    /**
     * Same full-table read as getAllTotalSchemes, against the current scheme table.
     */
    public synchronized List<AdScheme> getAllSchemes() {
        List<AdScheme> list = new ArrayList();
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            Cursor cursor = db.query(TABLE_ADVSCHEME, new String[]{"_id", "_scheme", "_bid", "_imp", "_clk", "_dp_succ", "_dp_fail"}, "_id >'0'", null, null, null, null);
            if ((cursor != null) && (cursor.moveToFirst()))
                do {
                    AdScheme data = new AdScheme();
                    data.setId(cursor.getInt(0));
                    data.setScheme(cursor.getString(1));
                    data.setBid(cursor.getInt(2));
                    data.setImp(cursor.getInt(3));
                    data.setClk(cursor.getInt(4));
                    data.setDpSucc(cursor.getInt(5));
                    data.setDpFail(cursor.getInt(6));
                    list.add(data);
                } while (cursor.moveToNext());
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return list;
    }

    /**
     * Empties only advscheme; advtotalscheme keeps its rows. Returns false when the table was
     * already empty as well as on error.
     */
    public synchronized boolean clearSchemes() {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            boolean suc = db.delete(TABLE_ADVSCHEME, "_id >'0'", null) > 0;
            db.close();
            return suc;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Last matching row wins, and null means no row or an error.
     */
    public synchronized AdTemplate queryTemplate(String tid) {
        SQLiteDatabase db = null;
        AdTemplate data = null;
        try {
            db = helper.getWritableDatabase();
            Cursor cursor = db.query(TABLE_ADVTEMPLATE, new String[]{"_id", "_tid", "_bid", "_imp", "_clk", "_dp_succ", "_dp_fail"}, "_tid =?", new String[]{tid}, null, null, null, null);
            if ((cursor != null) && (cursor.moveToFirst()))
                do {
                    data = new AdTemplate();
                    data.setId(cursor.getInt(0));
                    data.setTid(cursor.getString(1));
                    data.setBid(cursor.getInt(2));
                    data.setImp(cursor.getInt(3));
                    data.setClk(cursor.getInt(4));
                    data.setDpSucc(cursor.getInt(5));
                    data.setDpFail(cursor.getInt(6));
                } while (cursor.moveToNext());
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return data;
    }

    /**
     * Same lookup against the total template table, which is written and cleared independently of
     * advtemplate.
     */
    public synchronized AdTemplate queryTotalTemplate(String tid) {
        SQLiteDatabase db = null;
        AdTemplate data = null;
        try {
            db = helper.getWritableDatabase();
            Cursor cursor = db.query(TABLE_ADVTOTALTEMPLATE, new String[]{"_id", "_tid", "_bid", "_imp", "_clk", "_dp_succ", "_dp_fail"}, "_tid =?", new String[]{tid}, null, null, null, null);
            if ((cursor != null) && (cursor.moveToFirst()))
                do {
                    data = new AdTemplate();
                    data.setId(cursor.getInt(0));
                    data.setTid(cursor.getString(1));
                    data.setBid(cursor.getInt(2));
                    data.setImp(cursor.getInt(3));
                    data.setClk(cursor.getInt(4));
                    data.setDpSucc(cursor.getInt(5));
                    data.setDpFail(cursor.getInt(6));
                } while (cursor.moveToNext());
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return data;
    }

    /**
     * Stores the counters as given, keyed by the _tid string.
     */
    public synchronized boolean insertTemplate(AdTemplate data) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_tid", data.getTid());
            values.put("_bid", data.getBid());
            values.put("_imp", data.getImp());
            values.put("_clk", data.getClk());
            values.put("_dp_succ", data.getDpSucc());
            values.put("_dp_fail", data.getDpFail());
            long rid = db.insert(TABLE_ADVTEMPLATE, null, values);
            db.close();
            return rid > 0L;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Same columns as insertTemplate, written to the total template table.
     */
    public synchronized boolean insertTotalTemplate(AdTemplate data) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_tid", data.getTid());
            values.put("_bid", data.getBid());
            values.put("_imp", data.getImp());
            values.put("_clk", data.getClk());
            values.put("_dp_succ", data.getDpSucc());
            values.put("_dp_fail", data.getDpFail());
            long rid = db.insert(TABLE_ADVTOTALTEMPLATE, null, values);
            db.close();
            return rid > 0L;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Overwrites, rather than adds to, the counters of every row with the same _tid.
     */
    public synchronized boolean updateTemplate(AdTemplate data) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_tid", data.getTid());
            values.put("_bid", data.getBid());
            values.put("_imp", data.getImp());
            values.put("_clk", data.getClk());
            values.put("_dp_succ", data.getDpSucc());
            values.put("_dp_fail", data.getDpFail());
            int rownum = db.update(TABLE_ADVTEMPLATE, values, "_tid=?", new String[]{data.getTid()});
            db.close();
            return rownum != 0;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Same overwrite as updateTemplate, in the total template table.
     */
    public synchronized boolean updateTotalTemplate(AdTemplate data) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_tid", data.getTid());
            values.put("_bid", data.getBid());
            values.put("_imp", data.getImp());
            values.put("_clk", data.getClk());
            values.put("_dp_succ", data.getDpSucc());
            values.put("_dp_fail", data.getDpFail());
            int rownum = db.update(TABLE_ADVTOTALTEMPLATE, values, "_tid=?", new String[]{data.getTid()});
            db.close();
            return rownum != 0;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Reads every row through the same _id > '0' condition used for schemes.
     */
    public synchronized List<AdTemplate> getAllTotalTemplates() {
        List<AdTemplate> list = new ArrayList();
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            Cursor cursor = db.query(TABLE_ADVTOTALTEMPLATE, new String[]{"_id", "_tid", "_bid", "_imp", "_clk", "_dp_succ", "_dp_fail"}, "_id >'0'", null, null, null, null);
            if ((cursor != null) && (cursor.moveToFirst()))
                do {
                    AdTemplate data = new AdTemplate();
                    data.setId(cursor.getInt(0));
                    data.setTid(cursor.getString(1));
                    data.setBid(cursor.getInt(2));
                    data.setImp(cursor.getInt(3));
                    data.setClk(cursor.getInt(4));
                    data.setDpSucc(cursor.getInt(5));
                    data.setDpFail(cursor.getInt(6));
                    list.add(data);
                } while (cursor.moveToNext());
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return list;
    }

    /**
     * Full read of the current template table, empty rather than null on no rows or error.
     */
    public synchronized List<AdTemplate> getAllTemplates() {
        List<AdTemplate> list = new ArrayList();
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            Cursor cursor = db.query(TABLE_ADVTEMPLATE, new String[]{"_id", "_tid", "_bid", "_imp", "_clk", "_dp_succ", "_dp_fail"}, "_id >'0'", null, null, null, null);
            if ((cursor != null) && (cursor.moveToFirst()))
                do {
                    AdTemplate data = new AdTemplate();
                    data.setId(cursor.getInt(0));
                    data.setTid(cursor.getString(1));
                    data.setBid(cursor.getInt(2));
                    data.setImp(cursor.getInt(3));
                    data.setClk(cursor.getInt(4));
                    data.setDpSucc(cursor.getInt(5));
                    data.setDpFail(cursor.getInt(6));
                    list.add(data);
                } while (cursor.moveToNext());
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return list;
    }

    /**
     * Clears only advtemplate and leaves the total table untouched; returns false on an empty
     * table or error.
     */
    public synchronized boolean clearTemplates() {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            boolean suc = db.delete(TABLE_ADVTEMPLATE, "_id >'0'", null) > 0;
            db.close();
            return suc;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Stores a null or empty user agent as an empty string, so _ua is never null from this path.
     * The counter is taken from the object as given, and _time is set to now, which starts the age
     * limit applied in getTrackersBefore.
     */
    public synchronized boolean insertTracker(AdTracker tracker) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_url", tracker.getUrl());
            if ((tracker.getUa() != null) && (tracker.getUa().length() != 0))
                values.put("_ua", tracker.getUa());
            else {
                values.put("_ua", "");
            }
            values.put("_counter", tracker.getCounter());
            values.put("_time", new Date().getTime());
            long rid = db.insert(TABLE_ADTRACKER, null, values);
            db.close();
            return rid > 0L;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Writes only _counter for rows with the URL. _time and _ua stay as first inserted, so a
     * tracker's age keeps counting from its first save.
     */
    public synchronized boolean updateTracker(AdTracker tracker) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_counter", tracker.getCounter());
            int rownum = db.update(TABLE_ADTRACKER, values, "_url=?", new String[]{tracker.getUrl()});
            db.close();
            return rownum != 0;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Last matching row wins; saveTracker treats null as a URL seen for the first time.
     */
    public synchronized AdTracker queryTracker(String url) {
        SQLiteDatabase db = null;
        AdTracker tracker = null;
        try {
            db = helper.getWritableDatabase();
            Cursor cursor = db.query(TABLE_ADTRACKER, new String[]{"_id", "_url", "_ua", "_counter", "_time"}, "_url =?", new String[]{url}, null, null, null);
            if ((cursor != null) && (cursor.moveToFirst()))
                do {
                    tracker = new AdTracker();
                    tracker.setId(cursor.getInt(0));
                    tracker.setUrl(cursor.getString(1));
                    tracker.setUa(cursor.getString(2));
                    tracker.setCounter(cursor.getInt(3));
                    tracker.setTime(cursor.getLong(4));
                } while (cursor.moveToNext());
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return tracker;
    }

    /**
     * On the first sight of a URL it inserts with the caller's counter. Later calls set the
     * caller's object to the stored counter plus one and write that, so the passed object is
     * changed. Example: a stored counter of 3 becomes 4, and the next getTrackersBefore then drops
     * the row.
     */
    public synchronized boolean saveTracker(AdTracker tracker) {
        AdTracker _tracker = queryTracker(tracker.getUrl());
        if (_tracker == null)
            return insertTracker(tracker);
        tracker.setCounter(_tracker.getCounter() + 1);
        return updateTracker(tracker);
    }

    /**
     * Removes every row with the URL; returns false when none matched or on error.
     */
    public synchronized boolean deleteTracker(String url) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            boolean suc = db.delete(TABLE_ADTRACKER, "_url =?", new String[]{url}) > 0;
            db.close();
            return suc;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Reads trackers stamped at or before now and splits them into rows to keep and rows to drop.
     * It deletes the dropped URLs and returns only the kept rows. Example with now = 50,000,000: a
     * row with counter 4 is dropped. A row with counter 1 and time 10,000,000 is 40,000,000 ms
     * old, within 43,200,000, and is returned. One with time 5,000,000 is 45,000,000 ms old and is
     * dropped.
     */
    public synchronized List<AdTracker> getTrackersBefore(long now) {
        List<AdTracker> list = new ArrayList();
        List<String> urls = new ArrayList();
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            Cursor cursor = db.query(TABLE_ADTRACKER, new String[]{"_id", "_url", "_ua", "_counter", "_time"}, "_time <='" + now + '\'', null, null, null, null);
            if ((cursor != null) && (cursor.moveToFirst()))
                do {
                    AdTracker tracker = new AdTracker();
                    tracker.setId(cursor.getInt(0));
                    tracker.setUrl(cursor.getString(1));
                    tracker.setUa(cursor.getString(2));
                    tracker.setCounter(cursor.getInt(3));
                    tracker.setTime(cursor.getLong(4));
                    // Trackers retried more than 3 times or older than 12 hours are dropped
                    if ((tracker.getCounter() > 3) || (now - tracker.getTime() > 43200000L))
                        urls.add(tracker.getUrl());
                    else
                        list.add(tracker);
                } while (cursor.moveToNext());
            // Closing the cursor first ends the read before the deletes on the same table run.
            cursor.close();
            // Each delete matches by URL, so it removes every row sharing that URL; the result of
            // each delete is not checked.
            for (String url : urls)
                db.delete(TABLE_ADTRACKER, "_url =?", new String[]{url});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return list;
    }
}
