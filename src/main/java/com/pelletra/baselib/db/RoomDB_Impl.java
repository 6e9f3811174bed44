/*
 * Backs RoomDB with four SQLite tables at schema version 3 and hands out the chat DAO.
 * createOpenHelper wraps a RoomOpenHelper delegate in a SupportSQLiteOpenHelper built by the
 * configured factory. On a new file the delegate creates the tables and writes the identity hash.
 * On each open it stores the database and starts invalidation tracking. Before use, Room checks
 * the schema through onValidateSchema, comparing the expected table shapes with what SQLite
 * reports. clearAllTables, the invalidation tracker and the delegate all name the same four
 * tables, so adding a table means updating every one of them.
 */
package com.pelletra.baselib.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RoomDB_Impl extends RoomDB {

  /**
   * Volatile so the double-checked locking in chatDao publishes a fully built DAO to other
   * threads.
   */
  private volatile ChatRecordDao _chatRecordDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 3 passed to Delegate is the schema version RoomOpenHelper uses to decide between
    // creating and migrating the database.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Each NOT NULL here must match a notNull=true column in onValidateSchema, for example
        // msgType is NOT NULL here and true at its Column entry, or validation reports a mismatch.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ChatRecordBean` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `flagId` TEXT, `text` TEXT, `msgType` INTEGER NOT NULL, `msgID` TEXT, `timestamp` INTEGER, `userID` TEXT, `receiverID` TEXT, `sendUserID` TEXT, `msgSendState` INTEGER NOT NULL, `unRead` INTEGER NOT NULL, `voiceData` BLOB, `voiceDuration` INTEGER NOT NULL, `callDuration` INTEGER NOT NULL, `callStatus` INTEGER NOT NULL, `lastObject` TEXT, `messageIsFromMe` INTEGER, `soundFilePath` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `HistorySearchData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `searchName` TEXT, `userID` TEXT, `time` INTEGER NOT NULL)");
        // Unique over the pair, so a second HistorySearchData row with the same userID and
        // searchName breaks the constraint.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_HistorySearchData_userID_searchName` ON `HistorySearchData` (`userID`, `searchName`)");
        // Same columns as ChatRecordBean with sendUserID last; order does not matter to
        // validation, which compares columns by name in a map.
        db.execSQL("CREATE TABLE IF NOT EXISTS `GroupChatRecordBean` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `flagId` TEXT, `text` TEXT, `msgType` INTEGER NOT NULL, `msgID` TEXT, `timestamp` INTEGER, `userID` TEXT, `receiverID` TEXT, `msgSendState` INTEGER NOT NULL, `unRead` INTEGER NOT NULL, `voiceData` BLOB, `voiceDuration` INTEGER NOT NULL, `callDuration` INTEGER NOT NULL, `callStatus` INTEGER NOT NULL, `lastObject` TEXT, `messageIsFromMe` INTEGER, `soundFilePath` TEXT, `sendUserID` TEXT)");
        // Text primary key without autoincrement, so every row needs a caller-supplied non-null
        // userId.
        db.execSQL("CREATE TABLE IF NOT EXISTS `UserProfileBean` (`userId` TEXT NOT NULL, `userName` TEXT, `userAvatar` TEXT, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash; it is the same string as the first hash passed after the
        // delegate, and RoomOpenHelper compares the two on open.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c8666f27ae79c02e7129f381def923f7')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Drops only the four entity tables, then tells each registered callback about the
        // destructive migration.
        db.execSQL("DROP TABLE IF EXISTS `ChatRecordBean`");
        db.execSQL("DROP TABLE IF EXISTS `HistorySearchData`");
        db.execSQL("DROP TABLE IF EXISTS `GroupChatRecordBean`");
        db.execSQL("DROP TABLE IF EXISTS `UserProfileBean`");
        // The callback list is skipped when null, here and in onCreate and onOpen.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is set before tracker setup and the callbacks so both see the open database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Removes FTS sync triggers before any migration step runs.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Capacity 18 equals the column count. Column arguments are name, SQLite type, notNull,
        // primary-key position (1 only for id, 0 elsewhere) and a null default.
        final HashMap<String, TableInfo.Column> _columnsChatRecordBean = new HashMap<String, TableInfo.Column>(18);
        _columnsChatRecordBean.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRecordBean.put("flagId", new TableInfo.Column("flagId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRecordBean.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRecordBean.put("msgType", new TableInfo.Column("msgType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRecordBean.put("msgID", new TableInfo.Column("msgID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRecordBean.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRecordBean.put("userID", new TableInfo.Column("userID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRecordBean.put("receiverID", new TableInfo.Column("receiverID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRecordBean.put("sendUserID", new TableInfo.Column("sendUserID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRecordBean.put("msgSendState", new TableInfo.Column("msgSendState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRecordBean.put("unRead", new TableInfo.Column("unRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRecordBean.put("voiceData", new TableInfo.Column("voiceData", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRecordBean.put("voiceDuration", new TableInfo.Column("voiceDuration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRecordBean.put("callDuration", new TableInfo.Column("callDuration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRecordBean.put("callStatus", new TableInfo.Column("callStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRecordBean.put("lastObject", new TableInfo.Column("lastObject", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRecordBean.put("messageIsFromMe", new TableInfo.Column("messageIsFromMe", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRecordBean.put("soundFilePath", new TableInfo.Column("soundFilePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatRecordBean = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatRecordBean = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatRecordBean = new TableInfo("ChatRecordBean", _columnsChatRecordBean, _foreignKeysChatRecordBean, _indicesChatRecordBean);
        // TableInfo.read loads the real table shape from SQLite, and equals compares columns,
        // foreign keys and indices with the expected shape.
        final TableInfo _existingChatRecordBean = TableInfo.read(db, "ChatRecordBean");
        // The first mismatch returns at once with both descriptions, so later tables are not
        // checked and RoomOpenHelper rejects the database.
        if (! _infoChatRecordBean.equals(_existingChatRecordBean)) {
          return new RoomOpenHelper.ValidationResult(false, "ChatRecordBean(com.pelletra.common.entity.ChatRecordBean).\n"
                  + " Expected:\n" + _infoChatRecordBean + "\n"
                  + " Found:\n" + _existingChatRecordBean);
        }
        final HashMap<String, TableInfo.Column> _columnsHistorySearchData = new HashMap<String, TableInfo.Column>(4);
        _columnsHistorySearchData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistorySearchData.put("searchName", new TableInfo.Column("searchName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistorySearchData.put("userID", new TableInfo.Column("userID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistorySearchData.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistorySearchData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHistorySearchData = new HashSet<TableInfo.Index>(1);
        // Must mirror the index made in createAllTables: unique, columns userID then searchName,
        // both ascending.
        _indicesHistorySearchData.add(new TableInfo.Index("index_HistorySearchData_userID_searchName", true, Arrays.asList("userID", "searchName"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoHistorySearchData = new TableInfo("HistorySearchData", _columnsHistorySearchData, _foreignKeysHistorySearchData, _indicesHistorySearchData);
        final TableInfo _existingHistorySearchData = TableInfo.read(db, "HistorySearchData");
        if (! _infoHistorySearchData.equals(_existingHistorySearchData)) {
          return new RoomOpenHelper.ValidationResult(false, "HistorySearchData(com.pelletra.common.entity.HistorySearchData).\n"
                  + " Expected:\n" + _infoHistorySearchData + "\n"
                  + " Found:\n" + _existingHistorySearchData);
        }
        final HashMap<String, TableInfo.Column> _columnsGroupChatRecordBean = new HashMap<String, TableInfo.Column>(18);
        _columnsGroupChatRecordBean.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupChatRecordBean.put("flagId", new TableInfo.Column("flagId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupChatRecordBean.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupChatRecordBean.put("msgType", new TableInfo.Column("msgType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupChatRecordBean.put("msgID", new TableInfo.Column("msgID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupChatRecordBean.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupChatRecordBean.put("userID", new TableInfo.Column("userID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupChatRecordBean.put("receiverID", new TableInfo.Column("receiverID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupChatRecordBean.put("msgSendState", new TableInfo.Column("msgSendState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupChatRecordBean.put("unRead", new TableInfo.Column("unRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupChatRecordBean.put("voiceData", new TableInfo.Column("voiceData", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupChatRecordBean.put("voiceDuration", new TableInfo.Column("voiceDuration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupChatRecordBean.put("callDuration", new TableInfo.Column("callDuration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupChatRecordBean.put("callStatus", new TableInfo.Column("callStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupChatRecordBean.put("lastObject", new TableInfo.Column("lastObject", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupChatRecordBean.put("messageIsFromMe", new TableInfo.Column("messageIsFromMe", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupChatRecordBean.put("soundFilePath", new TableInfo.Column("soundFilePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupChatRecordBean.put("sendUserID", new TableInfo.Column("sendUserID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGroupChatRecordBean = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGroupChatRecordBean = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGroupChatRecordBean = new TableInfo("GroupChatRecordBean", _columnsGroupChatRecordBean, _foreignKeysGroupChatRecordBean, _indicesGroupChatRecordBean);
        final TableInfo _existingGroupChatRecordBean = TableInfo.read(db, "GroupChatRecordBean");
        if (! _infoGroupChatRecordBean.equals(_existingGroupChatRecordBean)) {
          return new RoomOpenHelper.ValidationResult(false, "GroupChatRecordBean(com.pelletra.common.entity.GroupChatRecordBean).\n"
                  + " Expected:\n" + _infoGroupChatRecordBean + "\n"
                  + " Found:\n" + _existingGroupChatRecordBean);
        }
        final HashMap<String, TableInfo.Column> _columnsUserProfileBean = new HashMap<String, TableInfo.Column>(4);
        _columnsUserProfileBean.put("userId", new TableInfo.Column("userId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfileBean.put("userName", new TableInfo.Column("userName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfileBean.put("userAvatar", new TableInfo.Column("userAvatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfileBean.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserProfileBean = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserProfileBean = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserProfileBean = new TableInfo("UserProfileBean", _columnsUserProfileBean, _foreignKeysUserProfileBean, _indicesUserProfileBean);
        final TableInfo _existingUserProfileBean = TableInfo.read(db, "UserProfileBean");
        if (! _infoUserProfileBean.equals(_existingUserProfileBean)) {
          return new RoomOpenHelper.ValidationResult(false, "UserProfileBean(com.pelletra.common.entity.UserProfileBean).\n"
                  + " Expected:\n" + _infoUserProfileBean + "\n"
                  + " Found:\n" + _existingUserProfileBean);
        }
        // Reached only when all four tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Nothing to restore after migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }
    }, "c8666f27ae79c02e7129f381def923f7", "12528443d171b741e80851234be4062d");
    // Uses Room's configured name and context; the callback built above drives create, open and
    // validation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper comes from the factory in the configuration, so the SQLite implementation is
    // whatever the builder supplied.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables or views exist, so both maps are empty and only the four listed tables
    // are watched for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ChatRecordBean","HistorySearchData","GroupChatRecordBean","UserProfileBean");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless main-thread queries were allowed in the
    // configuration.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes share one transaction, so either every table is emptied or, on failure,
      // none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ChatRecordBean`");
      _db.execSQL("DELETE FROM `HistorySearchData`");
      _db.execSQL("DELETE FROM `GroupChatRecordBean`");
      _db.execSQL("DELETE FROM `UserProfileBean`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even when a delete throws. A full WAL checkpoint comes first, then VACUUM runs only
      // when no outer transaction is open, since SQLite refuses VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Lists the converter classes the DAO needs, so Room can check that each was supplied.
    _typeConvertersMap.put(ChatRecordDao.class, ChatRecordDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs exist, so the set is always empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations; any change of version relies on migrations given to the builder.
    return Arrays.asList();
  }

  @Override
  public ChatRecordDao chatDao() {
    // Fast path without locking once the DAO exists; the re-check inside the lock makes racing
    // first calls share a single ChatRecordDao_Impl.
    if (_chatRecordDao != null) {
      return _chatRecordDao;
    } else {
      synchronized(this) {
        if(_chatRecordDao == null) {
          _chatRecordDao = new ChatRecordDao_Impl(this);
        }
        return _chatRecordDao;
      }
    }
  }
}
