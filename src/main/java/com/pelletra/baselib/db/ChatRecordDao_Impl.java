/*
 * Keeps one-to-one chat messages, group chat messages, sender profiles and per-user search history
 * in a Room-managed SQLite database, implementing ChatRecordDao on top of the RoomDatabase held in
 * __db. The constructor builds one insertion or update adapter per entity and one reusable
 * statement per fixed delete or update, and the method of the matching name later borrows that
 * object. Each write binds its arguments, runs in a transaction that commits only if the statement
 * returns normally, then gives the statement back. Each read binds a pooled query, copies every
 * cursor row into a new bean, then closes the cursor and releases the query. Message lists are
 * paged in either direction by the pair (timestamp, id), so rows that share a timestamp still fall
 * into a stable order.
 */
package com.pelletra.baselib.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelletra.common.entity.ChatRecordBean;
import com.pelletra.common.entity.GroupChatRecordBean;
import com.pelletra.common.entity.HistorySearchData;
import com.pelletra.common.entity.UserProfileBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatRecordDao_Impl implements ChatRecordDao {
  // Every adapter and shared statement below is created against this database, and every method
  // works through it. They therefore share its connection and its transaction state. A transaction
  // opened by one method call is the one that any nested call on the same thread joins.
  private final RoomDatabase __db;

  // Writes one whole ChatRecordBean as a row and replaces any row it conflicts with. Only insert
  // uses it, and it returns the row id of the written row.
  private final EntityInsertionAdapter<ChatRecordBean> __insertionAdapterOfChatRecordBean;

  // Plays the same role for GroupChatRecordBean rows and is used by insertGroup. Its column list
  // puts sendUserID last, whereas the one-to-one table has it ninth. Placeholder numbers in the
  // two bind methods therefore differ from msgSendState onward.
  private final EntityInsertionAdapter<GroupChatRecordBean> __insertionAdapterOfGroupChatRecordBean;

  // Writes the sender profiles that the three group list queries join on through sendUserID. Only
  // upsertUserProfile uses it.
  private final EntityInsertionAdapter<UserProfileBean> __insertionAdapterOfUserProfileBean;

  // Writes search history rows for saveHistoryData. historyData and the two history deletes read
  // and trim the same table.
  private final EntityInsertionAdapter<HistorySearchData> __insertionAdapterOfHistorySearchData;

  // Rewrites every column of an existing ChatRecordBean row, found by its id. Only update uses it,
  // and it reports how many rows changed.
  private final EntityDeletionOrUpdateAdapter<ChatRecordBean> __updateAdapterOfChatRecordBean;

  // From here down, each SharedSQLiteStatement holds one fixed SQL string with ? slots and is
  // reused across calls. The method of the matching name acquires it, binds its slots, executes it
  // inside a transaction and releases it in a finally block. Skipping that release would keep the
  // shared statement marked as in use.
  private final SharedSQLiteStatement __preparedStmtOfDeleteChatRecords;

  // Serves updateMsgSendState. It changes only the send state column of a one-to-one message and
  // leaves the other columns alone.
  private final SharedSQLiteStatement __preparedStmtOfUpdateMsgSendState;

  // Serves updateUnRead. The value written is the constant 1 in the SQL, so the only argument is
  // the row id.
  private final SharedSQLiteStatement __preparedStmtOfUpdateUnRead;

  // Used by del and delGroup respectively, the next two fields remove one message row from their
  // own table by primary id.
  private final SharedSQLiteStatement __preparedStmtOfDel;

  private final SharedSQLiteStatement __preparedStmtOfDelGroup;

  // Serves updateGroupLastObject. It writes two columns of one group message in a single
  // statement, so both change together or not at all.
  private final SharedSQLiteStatement __preparedStmtOfUpdateGroupLastObject;

  private final SharedSQLiteStatement __preparedStmtOfDeleteGroupChatRecords;

  // Used by deleteHistoryDBData and deleteHistoryByContent, these two remove history rows for one
  // user, either all of them or those with an exact search text.
  private final SharedSQLiteStatement __preparedStmtOfDeleteHistoryDBData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteHistoryByContent;

  // Serves deleteExceed, which trims HistorySearchData down to its newest rows by time.
  private final SharedSQLiteStatement __preparedStmtOfDeleteExceed;

  // Only builds the adapters and statements and keeps the database reference; no SQL runs here.
  // The SQL strings are compiled into statements when an adapter or statement is first acquired,
  // so a syntax error would surface on the first call that uses it, not at construction.
  public ChatRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatRecordBean = new EntityInsertionAdapter<ChatRecordBean>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE deletes any existing row that clashes on a unique or primary key and
        // then inserts this one. The nullif(?, 0) on id turns an id of 0 into NULL. For example, a
        // new bean built with id 0 is written with a NULL id; if id is an integer primary key,
        // SQLite then picks the next free row id, say 42, and insertAndReturnId hands back 42. A
        // bean with id 7 keeps 7 and overwrites row 7.
        return "INSERT OR REPLACE INTO `ChatRecordBean` (`id`,`flagId`,`text`,`msgType`,`msgID`,`timestamp`,`userID`,`receiverID`,`sendUserID`,`msgSendState`,`unRead`,`voiceData`,`voiceDuration`,`callDuration`,`callStatus`,`lastObject`,`messageIsFromMe`,`soundFilePath`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatRecordBean value) {
        // Placeholder numbers must follow the column order in createQuery one for one: 1 is id, 2
        // is flagId, and so on up to 18 for soundFilePath. Moving a column in the SQL without
        // renumbering here would silently write values into the wrong columns.
        stmt.bindLong(1, value.getId());
        // Nullable string fields are bound as SQL NULL, not as an empty string. A message with no
        // userID or receiverID therefore never matches the userID = ? AND receiverID = ? filters
        // used by the list queries and deletes, because NULL compares as unknown.
        if (value.getFlagId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFlagId());
        }
        if (value.getText() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getText());
        }
        // msgType, msgSendState, unRead and the three duration and status fields are bound with
        // bindLong and no null check. The read side likewise fetches them with getInt.
        stmt.bindLong(4, value.getMsgType());
        if (value.getMsgID() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMsgID());
        }
        // The timestamp may be absent and is then stored as NULL. Such a row still appears in
        // queryListLatest, sorted after every dated row, but it can never satisfy the timestamp
        // comparisons in queryListBefore or queryListAfter.
        if (value.getTimestamp() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getTimestamp());
        }
        if (value.getUserID() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUserID());
        }
        if (value.getReceiverID() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getReceiverID());
        }
        if (value.getSendUserID() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSendUserID());
        }
        stmt.bindLong(10, value.getMsgSendState());
        stmt.bindLong(11, value.getUnRead());
        if (value.getVoiceData() == null) {
          stmt.bindNull(12);
        } else {
          // Voice audio bytes go into the row itself as a BLOB. Every SELECT * read therefore
          // loads them for each message returned, including messages fetched only to show their
          // text.
          stmt.bindBlob(12, value.getVoiceData());
        }
        stmt.bindLong(13, value.getVoiceDuration());
        stmt.bindLong(14, value.getCallDuration());
        stmt.bindLong(15, value.getCallStatus());
        if (value.getLastObject() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getLastObject());
        }
        // The three-valued Boolean is stored as an integer: null becomes SQL NULL, true becomes 1
        // and false becomes 0. The readers reverse this: NULL gives null, and any other integer
        // gives true unless it is 0.
        final Integer _tmp;
        if (value.getMessageIsFromMe() == null) {
          _tmp = null;
        } else {
          _tmp = value.getMessageIsFromMe() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, _tmp);
        }
        if (value.getSoundFilePath() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getSoundFilePath());
        }
      }
    };
    // Same insert-or-replace behavior and same nullif handling of id 0 as the one-to-one adapter,
    // but aimed at GroupChatRecordBean. The column list ends with sendUserID, so the bind method
    // below numbers msgSendState as 9 rather than 10.
    this.__insertionAdapterOfGroupChatRecordBean = new EntityInsertionAdapter<GroupChatRecordBean>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `GroupChatRecordBean` (`id`,`flagId`,`text`,`msgType`,`msgID`,`timestamp`,`userID`,`receiverID`,`msgSendState`,`unRead`,`voiceData`,`voiceDuration`,`callDuration`,`callStatus`,`lastObject`,`messageIsFromMe`,`soundFilePath`,`sendUserID`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupChatRecordBean value) {
        // Bindings mirror the one-to-one adapter up to receiverID at 8. From there every later
        // field sits one slot lower, because sendUserID moves to slot 18.
        stmt.bindLong(1, value.getId());
        if (value.getFlagId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFlagId());
        }
        if (value.getText() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getText());
        }
        stmt.bindLong(4, value.getMsgType());
        if (value.getMsgID() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMsgID());
        }
        if (value.getTimestamp() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getTimestamp());
        }
        if (value.getUserID() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUserID());
        }
        if (value.getReceiverID() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getReceiverID());
        }
        // msgSendState is slot 9 and unRead slot 10 in this table's statement. In ChatRecordBean's
        // statement those slots hold sendUserID and msgSendState.
        stmt.bindLong(9, value.getMsgSendState());
        stmt.bindLong(10, value.getUnRead());
        if (value.getVoiceData() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindBlob(11, value.getVoiceData());
        }
        stmt.bindLong(12, value.getVoiceDuration());
        stmt.bindLong(13, value.getCallDuration());
        stmt.bindLong(14, value.getCallStatus());
        if (value.getLastObject() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getLastObject());
        }
        // Same Boolean-to-integer mapping as for one-to-one messages: null, 1 or 0 in slot 16.
        final Integer _tmp;
        if (value.getMessageIsFromMe() == null) {
          _tmp = null;
        } else {
          _tmp = value.getMessageIsFromMe() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp);
        }
        if (value.getSoundFilePath() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getSoundFilePath());
        }
        // sendUserID, bound last, is the value the group list queries join against
        // UserProfileBean.userId to attach a sender name and avatar.
        if (value.getSendUserID() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getSendUserID());
        }
      }
    };
    // Profiles carry no nullif, so userId goes in exactly as given and is never generated by
    // SQLite. If userId is the table's primary or unique key, saving the same userId twice
    // replaces the earlier name, avatar and updatedAt.
    this.__insertionAdapterOfUserProfileBean = new EntityInsertionAdapter<UserProfileBean>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `UserProfileBean` (`userId`,`userName`,`userAvatar`,`updatedAt`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserProfileBean value) {
        // A null userId is bound as NULL. A profile stored that way can never be joined to a
        // message, since sendUserID = NULL is never true.
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserName());
        }
        if (value.getUserAvatar() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserAvatar());
        }
        // updatedAt is bound with no null check, like the other bindLong fields.
        stmt.bindLong(4, value.getUpdatedAt());
      }
    };
    // History rows use the same id rule as messages: an id of 0 is sent as NULL through nullif so
    // a key can be assigned, and any other id overwrites the row with that key.
    this.__insertionAdapterOfHistorySearchData = new EntityInsertionAdapter<HistorySearchData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `HistorySearchData` (`id`,`searchName`,`userID`,`time`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistorySearchData value) {
        stmt.bindLong(1, value.getId());
        if (value.getSearchName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSearchName());
        }
        if (value.getUserID() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserID());
        }
        // time is the only ordering key for history. historyData sorts on it newest first, and
        // deleteExceed keeps the highest values, so a row written with a smaller time may be
        // trimmed first even if it was inserted last.
        stmt.bindLong(4, value.getTime());
      }
    };
    // The update rewrites all 18 columns, including id itself, of the row whose id matches.
    // Placeholders 1 and 19 both come from getId, so the key never changes; the statement can only
    // refresh the other columns of an existing row.
    this.__updateAdapterOfChatRecordBean = new EntityDeletionOrUpdateAdapter<ChatRecordBean>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT stops the statement if it would break a constraint, and the exception
        // reaches the caller of update. The surrounding transaction is then ended without being
        // marked successful, so nothing is kept.
        return "UPDATE OR ABORT `ChatRecordBean` SET `id` = ?,`flagId` = ?,`text` = ?,`msgType` = ?,`msgID` = ?,`timestamp` = ?,`userID` = ?,`receiverID` = ?,`sendUserID` = ?,`msgSendState` = ?,`unRead` = ?,`voiceData` = ?,`voiceDuration` = ?,`callDuration` = ?,`callStatus` = ?,`lastObject` = ?,`messageIsFromMe` = ?,`soundFilePath` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatRecordBean value) {
        // Slots 1 to 18 follow the SET list in order and match the insert adapter's numbering, so
        // the same field always lands in the same column.
        stmt.bindLong(1, value.getId());
        if (value.getFlagId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFlagId());
        }
        if (value.getText() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getText());
        }
        stmt.bindLong(4, value.getMsgType());
        if (value.getMsgID() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMsgID());
        }
        if (value.getTimestamp() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getTimestamp());
        }
        if (value.getUserID() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUserID());
        }
        if (value.getReceiverID() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getReceiverID());
        }
        if (value.getSendUserID() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSendUserID());
        }
        stmt.bindLong(10, value.getMsgSendState());
        stmt.bindLong(11, value.getUnRead());
        if (value.getVoiceData() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindBlob(12, value.getVoiceData());
        }
        stmt.bindLong(13, value.getVoiceDuration());
        stmt.bindLong(14, value.getCallDuration());
        stmt.bindLong(15, value.getCallStatus());
        if (value.getLastObject() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getLastObject());
        }
        final Integer _tmp;
        if (value.getMessageIsFromMe() == null) {
          _tmp = null;
        } else {
          _tmp = value.getMessageIsFromMe() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, _tmp);
        }
        if (value.getSoundFilePath() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getSoundFilePath());
        }
        // Slot 19 feeds WHERE id = ?. A bean whose id has no row matches nothing, and update
        // returns 0 instead of inserting it.
        stmt.bindLong(19, value.getId());
      }
    };
    // Both userID and receiverID must equal the given strings for a row to be removed. Passing
    // null for either one binds NULL, and that matches no row at all.
    this.__preparedStmtOfDeleteChatRecords = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ChatRecordBean WHERE userID = ? AND receiverID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMsgSendState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The SQL lists msgSendState before id, which is also the order the method's parameters
        // bind them in.
        final String _query = "UPDATE ChatRecordBean SET msgSendState = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUnRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The value 1 is written by the SQL itself, so unRead can only be set to 1 through this
        // statement.
        final String _query = "UPDATE ChatRecordBean Set unRead = 1 WHERE id =?";
        return _query;
      }
    };
    this.__preparedStmtOfDel = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes at most the one row with this id from ChatRecordBean and leaves
        // GroupChatRecordBean untouched.
        final String _query = "DELETE FROM ChatRecordBean where id =?";
        return _query;
      }
    };
    this.__preparedStmtOfDelGroup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same delete for group messages; ChatRecordBean is left untouched.
        final String _query = "DELETE FROM GroupChatRecordBean where id =?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateGroupLastObject = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Slot order is lastObject, then msgSendState, then id. updateGroupLastObject receives
        // them as id, lastObject, sendState and rebinds them into this order.
        final String _query = "UPDATE GroupChatRecordBean SET lastObject = ?, msgSendState = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteGroupChatRecords = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Mirrors the one-to-one delete for GroupChatRecordBean. Profiles stay in UserProfileBean
        // after their messages are gone.
        final String _query = "DELETE FROM GroupChatRecordBean WHERE userID = ? AND receiverID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteHistoryDBData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears every history row whose userID equals the argument. A null argument matches
        // nothing.
        final String _query = "DELETE FROM HistorySearchData WHERE userID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteHistoryByContent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // searchName must match the stored text exactly under SQLite's default comparison for
        // text, so a differently cased entry is not removed.
        final String _query = "DELETE FROM HistorySearchData WHERE userID = ? AND searchName = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteExceed = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The subquery ranks every row of HistorySearchData by time, newest first, and keeps the
        // ids of the first N; all other rows are deleted. For example, with rows at times 50, 40,
        // 30, 20, 10 and N = 3, the rows at 20 and 10 go. N = 0 deletes every row. SQLite treats a
        // negative LIMIT as no limit, so a negative N deletes nothing. Rows tied on time at the
        // cut-off are kept in an unspecified order.
        final String _query = "DELETE FROM HistorySearchData WHERE id NOT IN (SELECT id FROM HistorySearchData ORDER BY time DESC LIMIT ?)";
        return _query;
      }
    };
  }

  // Returns the row id of the row just written. With OR REPLACE, a conflicting row is first
  // removed, so the id returned belongs to the newly written row.
  @Override
  public long insert(final ChatRecordBean chatRecord) {
    // This call blocks the calling thread. Room checks that it is not being made from within a
    // suspending, coroutine-based transaction before it touches the database.
    __db.assertNotSuspendingTransaction();
    // The insert runs inside its own transaction. If a transaction is already open on this thread,
    // it nests inside it, and a failure here makes the outer one fail as well.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfChatRecordBean.insertAndReturnId(chatRecord);
      // Reached only when the insert returned normally. endTransaction in the finally block then
      // commits; if an exception skipped this line, it rolls the insert back and the exception
      // propagates.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the row id of the group message written. An id of 0 on the bean asks for a new key
  // through nullif.
  @Override
  public long insertGroup(final GroupChatRecordBean groupRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfGroupChatRecordBean.insertAndReturnId(groupRecord);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Insert-or-replace of a profile keyed by userId. The returned value is the row id of the
  // written row, not the userId string.
  @Override
  public long upsertUserProfile(final UserProfileBean profile) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfUserProfileBean.insertAndReturnId(profile);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the history row's id. An id of 0 yields a freshly assigned key, and any other id
  // replaces the row with that key.
  @Override
  public long saveHistoryData(final HistorySearchData historyData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfHistorySearchData.insertAndReturnId(historyData);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns how many rows the update changed: 1 when a row with the bean's id exists and 0 when
  // none does, assuming ids are unique.
  @Override
  public int update(final ChatRecordBean chatRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle binds the bean into the shared update statement, runs it and returns the
      // changed-row count, which is added to the total.
      _total += __updateAdapterOfChatRecordBean.handle(chatRecord);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the interface's default implementation inside a transaction.
  @Override
  public Object insertAndLimit(final HistorySearchData data, final int keepLimit,
      final Continuation<? super Long> continuation) {
    // Unlike the other write methods, this one does not call assertNotSuspendingTransaction before
    // opening its transaction. Any DAO calls made by the default implementation on this thread
    // join this transaction. If an inner call throws, endTransaction here runs without success
    // having been set, so the whole group is rolled back.
    __db.beginTransaction();
    try {
      // Passing ChatRecordDao_Impl.this lets the interface's default body call back into this
      // class's own methods. The continuation is handed through unchanged, and whatever the body
      // returns is returned as is.
      final Object _result = ChatRecordDao.DefaultImpls.insertAndLimit(ChatRecordDao_Impl.this, data, keepLimit, continuation);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes every one-to-one message stored for the pair (currentUserId, conversationId) and
  // reports nothing back; the count from executeUpdateDelete is discarded.
  @Override
  public void deleteChatRecords(final String currentUserId, final String conversationId) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement for this SQL. It must be returned with
    // release, which the finally block does on every path.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteChatRecords.acquire();
    // Arguments are bound before the transaction opens. Binding only fills the statement's slots
    // and does not touch the database.
    int _argIndex = 1;
    if (currentUserId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, currentUserId);
    }
    _argIndex = 2;
    if (conversationId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, conversationId);
    }
    // The delete runs in its own transaction so that it commits or rolls back as one unit together
    // with any outer transaction on this thread.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released after endTransaction and in the finally block, so even a failing
      // delete gives it back for the next caller.
      __preparedStmtOfDeleteChatRecords.release(_stmt);
    }
  }

  // Returns how many rows took the new state: 1 when the id exists and 0 when it does not. The
  // caller can use 0 to tell that the message row was missing.
  @Override
  public int updateMsgSendState(final int msgSendState, final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMsgSendState.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, msgSendState);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateMsgSendState.release(_stmt);
    }
  }

  // Marks one one-to-one message with unRead = 1. A null id binds NULL, which makes id = ? match
  // nothing, so no row changes and nothing is reported.
  @Override
  public void updateUnRead(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUnRead.acquire();
    int _argIndex = 1;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUnRead.release(_stmt);
    }
  }

  // Returns the number of rows removed, 0 or 1 for a unique id. It only touches ChatRecordBean.
  @Override
  public int del(final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDel.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDel.release(_stmt);
    }
  }

  // Group counterpart of del. It returns 0 when no group message has this id.
  @Override
  public int delGroup(final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelGroup.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelGroup.release(_stmt);
    }
  }

  // Parameters arrive as id, lastObject, sendState but are bound in the SQL's order: lastObject to
  // slot 1, sendState to slot 2 and id to slot 3. A null lastObject clears that column to NULL
  // rather than leaving it unchanged.
  @Override
  public int updateGroupLastObject(final long id, final String lastObject, final int sendState) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateGroupLastObject.acquire();
    int _argIndex = 1;
    if (lastObject == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, lastObject);
    }
    _argIndex = 2;
    // sendState goes to slot 2, the msgSendState column of the group table.
    _stmt.bindLong(_argIndex, sendState);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateGroupLastObject.release(_stmt);
    }
  }

  // Removes all group messages stored for this user and group pair and reports nothing back. A
  // null in either argument removes nothing.
  @Override
  public void deleteGroupChatRecords(final String currentUserId, final String groupId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteGroupChatRecords.acquire();
    int _argIndex = 1;
    if (currentUserId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, currentUserId);
    }
    _argIndex = 2;
    if (groupId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, groupId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteGroupChatRecords.release(_stmt);
    }
  }

  // Returns how many history rows were removed for this user; 0 means the user had none, or the
  // argument was null.
  @Override
  public int deleteHistoryDBData(final String currentUserId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteHistoryDBData.acquire();
    int _argIndex = 1;
    if (currentUserId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, currentUserId);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteHistoryDBData.release(_stmt);
    }
  }

  // Returns the number of rows removed. More than one can go if the same text was saved several
  // times under different ids for this user.
  @Override
  public int deleteHistoryByContent(final String currentUserId, final String searchName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteHistoryByContent.acquire();
    int _argIndex = 1;
    if (currentUserId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, currentUserId);
    }
    _argIndex = 2;
    if (searchName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, searchName);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteHistoryByContent.release(_stmt);
    }
  }

  // Keeps only the newest keepLimit history rows by time and deletes the rest, using the rule
  // traced on the statement's SQL above. The count of rows removed is discarded.
  @Override
  public void deleteExceed(final int keepLimit) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExceed.acquire();
    int _argIndex = 1;
    // The int limit is widened to long for binding. The SQL's LIMIT then applies it to the
    // subquery of ids to keep.
    _stmt.bindLong(_argIndex, keepLimit);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteExceed.release(_stmt);
    }
  }

  // Returns up to limit messages of one conversation, newest first. Rows sharing a timestamp come
  // out in descending id order, so pages stay stable. An empty list means no matching rows or a
  // null argument. Rows with a NULL timestamp sort after all dated rows in this descending order.
  @Override
  public List<ChatRecordBean> queryListLatest(final String currentUserId,
      final String conversationId, final int limit) {
    final String _sql = "SELECT * FROM ChatRecordBean WHERE userID = ? AND receiverID = ? ORDER BY timestamp DESC, id DESC LIMIT ?";
    // Borrows a pooled query object with three argument slots. It goes back to the pool through
    // release in the finally block, after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (currentUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, currentUserId);
    }
    _argIndex = 2;
    if (conversationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, conversationId);
    }
    _argIndex = 3;
    // The int limit is bound as a long. A limit of 0 returns an empty list, and a negative limit
    // returns every matching row, because SQLite reads a negative LIMIT as no limit.
    _statement.bindLong(_argIndex, limit);
    // The check runs after binding but before the query touches the database, so only the actual
    // read is guarded.
    __db.assertNotSuspendingTransaction();
    // false asks for the cursor as is, without copying it into memory first, and null means the
    // read cannot be cancelled. The cursor must therefore stay open while the loop reads it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once, before the loop. If a named column is missing from
      // the result, getColumnIndexOrThrow throws, and the finally block still closes the cursor.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFlagId = CursorUtil.getColumnIndexOrThrow(_cursor, "flagId");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
      final int _cursorIndexOfMsgID = CursorUtil.getColumnIndexOrThrow(_cursor, "msgID");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
      final int _cursorIndexOfReceiverID = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverID");
      final int _cursorIndexOfSendUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "sendUserID");
      final int _cursorIndexOfMsgSendState = CursorUtil.getColumnIndexOrThrow(_cursor, "msgSendState");
      final int _cursorIndexOfUnRead = CursorUtil.getColumnIndexOrThrow(_cursor, "unRead");
      final int _cursorIndexOfVoiceData = CursorUtil.getColumnIndexOrThrow(_cursor, "voiceData");
      final int _cursorIndexOfVoiceDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "voiceDuration");
      final int _cursorIndexOfCallDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "callDuration");
      final int _cursorIndexOfCallStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "callStatus");
      final int _cursorIndexOfLastObject = CursorUtil.getColumnIndexOrThrow(_cursor, "lastObject");
      final int _cursorIndexOfMessageIsFromMe = CursorUtil.getColumnIndexOrThrow(_cursor, "messageIsFromMe");
      final int _cursorIndexOfSoundFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "soundFilePath");
      // The list is sized from the cursor's row count, so adding items never triggers a resize.
      final List<ChatRecordBean> _result = new ArrayList<ChatRecordBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatRecordBean _item;
        final long _tmpId;
        // id, msgType and the other primitive fields are read without an isNull check, unlike the
        // nullable fields that follow.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpFlagId;
        if (_cursor.isNull(_cursorIndexOfFlagId)) {
          _tmpFlagId = null;
        } else {
          _tmpFlagId = _cursor.getString(_cursorIndexOfFlagId);
        }
        final String _tmpText;
        if (_cursor.isNull(_cursorIndexOfText)) {
          _tmpText = null;
        } else {
          _tmpText = _cursor.getString(_cursorIndexOfText);
        }
        final int _tmpMsgType;
        _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
        final String _tmpMsgID;
        if (_cursor.isNull(_cursorIndexOfMsgID)) {
          _tmpMsgID = null;
        } else {
          _tmpMsgID = _cursor.getString(_cursorIndexOfMsgID);
        }
        // timestamp is rebuilt as a nullable Long. A NULL column gives null rather than 0, so
        // callers can tell an undated row apart.
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        final String _tmpUserID;
        if (_cursor.isNull(_cursorIndexOfUserID)) {
          _tmpUserID = null;
        } else {
          _tmpUserID = _cursor.getString(_cursorIndexOfUserID);
        }
        final String _tmpReceiverID;
        if (_cursor.isNull(_cursorIndexOfReceiverID)) {
          _tmpReceiverID = null;
        } else {
          _tmpReceiverID = _cursor.getString(_cursorIndexOfReceiverID);
        }
        final String _tmpSendUserID;
        if (_cursor.isNull(_cursorIndexOfSendUserID)) {
          _tmpSendUserID = null;
        } else {
          _tmpSendUserID = _cursor.getString(_cursorIndexOfSendUserID);
        }
        final int _tmpMsgSendState;
        _tmpMsgSendState = _cursor.getInt(_cursorIndexOfMsgSendState);
        final int _tmpUnRead;
        _tmpUnRead = _cursor.getInt(_cursorIndexOfUnRead);
        final byte[] _tmpVoiceData;
        if (_cursor.isNull(_cursorIndexOfVoiceData)) {
          _tmpVoiceData = null;
        } else {
          _tmpVoiceData = _cursor.getBlob(_cursorIndexOfVoiceData);
        }
        final int _tmpVoiceDuration;
        _tmpVoiceDuration = _cursor.getInt(_cursorIndexOfVoiceDuration);
        final int _tmpCallDuration;
        _tmpCallDuration = _cursor.getInt(_cursorIndexOfCallDuration);
        final int _tmpCallStatus;
        _tmpCallStatus = _cursor.getInt(_cursorIndexOfCallStatus);
        final String _tmpLastObject;
        if (_cursor.isNull(_cursorIndexOfLastObject)) {
          _tmpLastObject = null;
        } else {
          _tmpLastObject = _cursor.getString(_cursorIndexOfLastObject);
        }
        // Decodes the stored integer back to a Boolean in two steps: NULL gives null; otherwise 0
        // gives false and any other value, such as 1 or 2, gives true.
        final Boolean _tmpMessageIsFromMe;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfMessageIsFromMe)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfMessageIsFromMe);
        }
        if (_tmp == null) {
          _tmpMessageIsFromMe = null;
        } else {
          _tmpMessageIsFromMe = _tmp != 0;
        }
        final String _tmpSoundFilePath;
        if (_cursor.isNull(_cursorIndexOfSoundFilePath)) {
          _tmpSoundFilePath = null;
        } else {
          _tmpSoundFilePath = _cursor.getString(_cursorIndexOfSoundFilePath);
        }
        // The constructor takes fields in ChatRecordBean's own order, with sendUserID ninth,
        // matching the insert column list.
        _item = new ChatRecordBean(_tmpId,_tmpFlagId,_tmpText,_tmpMsgType,_tmpMsgID,_tmpTimestamp,_tmpUserID,_tmpReceiverID,_tmpSendUserID,_tmpMsgSendState,_tmpUnRead,_tmpVoiceData,_tmpVoiceDuration,_tmpCallDuration,_tmpCallStatus,_tmpLastObject,_tmpMessageIsFromMe,_tmpSoundFilePath);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor before releasing the query frees the result rows first; the finally
      // block makes both happen even when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Fetches the page just older than a known message. A row qualifies when its timestamp is
  // smaller than beforeTime, or equal to it with an id smaller than beforeId. For example, if the
  // last row shown was (timestamp 990, id 9), a row (990, 8) is returned and (990, 10) is not.
  // Results are newest first, so they continue the order of queryListLatest.
  @Override
  public List<ChatRecordBean> queryListBefore(final String currentUserId,
      final String conversationId, final long beforeTime, final long beforeId, final int limit) {
    // The (timestamp, id) comparison needs beforeTime twice, once for the strict test and once for
    // the tie, so there are six slots in all.
    final String _sql = "SELECT * FROM ChatRecordBean WHERE userID = ? AND receiverID = ? AND (timestamp < ? OR (timestamp = ? AND id < ?)) ORDER BY timestamp DESC, id DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    if (currentUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, currentUserId);
    }
    _argIndex = 2;
    if (conversationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, conversationId);
    }
    _argIndex = 3;
    // Slots 3 and 4 both receive beforeTime. Binding only one of them would leave the other NULL
    // and make that branch of the condition never true.
    _statement.bindLong(_argIndex, beforeTime);
    _argIndex = 4;
    _statement.bindLong(_argIndex, beforeTime);
    _argIndex = 5;
    // beforeId breaks ties only among rows whose timestamp equals beforeTime exactly.
    _statement.bindLong(_argIndex, beforeId);
    _argIndex = 6;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFlagId = CursorUtil.getColumnIndexOrThrow(_cursor, "flagId");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
      final int _cursorIndexOfMsgID = CursorUtil.getColumnIndexOrThrow(_cursor, "msgID");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
      final int _cursorIndexOfReceiverID = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverID");
      final int _cursorIndexOfSendUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "sendUserID");
      final int _cursorIndexOfMsgSendState = CursorUtil.getColumnIndexOrThrow(_cursor, "msgSendState");
      final int _cursorIndexOfUnRead = CursorUtil.getColumnIndexOrThrow(_cursor, "unRead");
      final int _cursorIndexOfVoiceData = CursorUtil.getColumnIndexOrThrow(_cursor, "voiceData");
      final int _cursorIndexOfVoiceDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "voiceDuration");
      final int _cursorIndexOfCallDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "callDuration");
      final int _cursorIndexOfCallStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "callStatus");
      final int _cursorIndexOfLastObject = CursorUtil.getColumnIndexOrThrow(_cursor, "lastObject");
      final int _cursorIndexOfMessageIsFromMe = CursorUtil.getColumnIndexOrThrow(_cursor, "messageIsFromMe");
      final int _cursorIndexOfSoundFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "soundFilePath");
      final List<ChatRecordBean> _result = new ArrayList<ChatRecordBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatRecordBean _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpFlagId;
        if (_cursor.isNull(_cursorIndexOfFlagId)) {
          _tmpFlagId = null;
        } else {
          _tmpFlagId = _cursor.getString(_cursorIndexOfFlagId);
        }
        final String _tmpText;
        if (_cursor.isNull(_cursorIndexOfText)) {
          _tmpText = null;
        } else {
          _tmpText = _cursor.getString(_cursorIndexOfText);
        }
        final int _tmpMsgType;
        _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
        final String _tmpMsgID;
        if (_cursor.isNull(_cursorIndexOfMsgID)) {
          _tmpMsgID = null;
        } else {
          _tmpMsgID = _cursor.getString(_cursorIndexOfMsgID);
        }
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        final String _tmpUserID;
        if (_cursor.isNull(_cursorIndexOfUserID)) {
          _tmpUserID = null;
        } else {
          _tmpUserID = _cursor.getString(_cursorIndexOfUserID);
        }
        final String _tmpReceiverID;
        if (_cursor.isNull(_cursorIndexOfReceiverID)) {
          _tmpReceiverID = null;
        } else {
          _tmpReceiverID = _cursor.getString(_cursorIndexOfReceiverID);
        }
        final String _tmpSendUserID;
        if (_cursor.isNull(_cursorIndexOfSendUserID)) {
          _tmpSendUserID = null;
        } else {
          _tmpSendUserID = _cursor.getString(_cursorIndexOfSendUserID);
        }
        final int _tmpMsgSendState;
        _tmpMsgSendState = _cursor.getInt(_cursorIndexOfMsgSendState);
        final int _tmpUnRead;
        _tmpUnRead = _cursor.getInt(_cursorIndexOfUnRead);
        final byte[] _tmpVoiceData;
        if (_cursor.isNull(_cursorIndexOfVoiceData)) {
          _tmpVoiceData = null;
        } else {
          _tmpVoiceData = _cursor.getBlob(_cursorIndexOfVoiceData);
        }
        final int _tmpVoiceDuration;
        _tmpVoiceDuration = _cursor.getInt(_cursorIndexOfVoiceDuration);
        final int _tmpCallDuration;
        _tmpCallDuration = _cursor.getInt(_cursorIndexOfCallDuration);
        final int _tmpCallStatus;
        _tmpCallStatus = _cursor.getInt(_cursorIndexOfCallStatus);
        final String _tmpLastObject;
        if (_cursor.isNull(_cursorIndexOfLastObject)) {
          _tmpLastObject = null;
        } else {
          _tmpLastObject = _cursor.getString(_cursorIndexOfLastObject);
        }
        final Boolean _tmpMessageIsFromMe;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfMessageIsFromMe)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfMessageIsFromMe);
        }
        if (_tmp == null) {
          _tmpMessageIsFromMe = null;
        } else {
          _tmpMessageIsFromMe = _tmp != 0;
        }
        final String _tmpSoundFilePath;
        if (_cursor.isNull(_cursorIndexOfSoundFilePath)) {
          _tmpSoundFilePath = null;
        } else {
          _tmpSoundFilePath = _cursor.getString(_cursorIndexOfSoundFilePath);
        }
        _item = new ChatRecordBean(_tmpId,_tmpFlagId,_tmpText,_tmpMsgType,_tmpMsgID,_tmpTimestamp,_tmpUserID,_tmpReceiverID,_tmpSendUserID,_tmpMsgSendState,_tmpUnRead,_tmpVoiceData,_tmpVoiceDuration,_tmpCallDuration,_tmpCallStatus,_tmpLastObject,_tmpMessageIsFromMe,_tmpSoundFilePath);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Fetches messages newer than a known one. A row qualifies when its timestamp is larger than
  // afterTime, or equal to it with a larger id. The order is oldest first, the reverse of the
  // other two list queries. For example, after (1000, 5), rows (1000, 6) and then (1005, 2) come
  // back in that order.
  @Override
  public List<ChatRecordBean> queryListAfter(final String currentUserId,
      final String conversationId, final long afterTime, final long afterId, final int limit) {
    // ASC order together with LIMIT returns the nearest newer rows. The list is therefore
    // chronological, not newest first as in queryListLatest.
    final String _sql = "SELECT * FROM ChatRecordBean WHERE userID = ? AND receiverID = ? AND (timestamp > ? OR (timestamp = ? AND id > ?)) ORDER BY timestamp ASC, id ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    if (currentUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, currentUserId);
    }
    _argIndex = 2;
    if (conversationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, conversationId);
    }
    _argIndex = 3;
    // afterTime fills slots 3 and 4, for the strict test and for the tie test on equal timestamps.
    _statement.bindLong(_argIndex, afterTime);
    _argIndex = 4;
    _statement.bindLong(_argIndex, afterTime);
    _argIndex = 5;
    _statement.bindLong(_argIndex, afterId);
    _argIndex = 6;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFlagId = CursorUtil.getColumnIndexOrThrow(_cursor, "flagId");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
      final int _cursorIndexOfMsgID = CursorUtil.getColumnIndexOrThrow(_cursor, "msgID");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
      final int _cursorIndexOfReceiverID = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverID");
      final int _cursorIndexOfSendUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "sendUserID");
      final int _cursorIndexOfMsgSendState = CursorUtil.getColumnIndexOrThrow(_cursor, "msgSendState");
      final int _cursorIndexOfUnRead = CursorUtil.getColumnIndexOrThrow(_cursor, "unRead");
      final int _cursorIndexOfVoiceData = CursorUtil.getColumnIndexOrThrow(_cursor, "voiceData");
      final int _cursorIndexOfVoiceDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "voiceDuration");
      final int _cursorIndexOfCallDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "callDuration");
      final int _cursorIndexOfCallStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "callStatus");
      final int _cursorIndexOfLastObject = CursorUtil.getColumnIndexOrThrow(_cursor, "lastObject");
      final int _cursorIndexOfMessageIsFromMe = CursorUtil.getColumnIndexOrThrow(_cursor, "messageIsFromMe");
      final int _cursorIndexOfSoundFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "soundFilePath");
      final List<ChatRecordBean> _result = new ArrayList<ChatRecordBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatRecordBean _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpFlagId;
        if (_cursor.isNull(_cursorIndexOfFlagId)) {
          _tmpFlagId = null;
        } else {
          _tmpFlagId = _cursor.getString(_cursorIndexOfFlagId);
        }
        final String _tmpText;
        if (_cursor.isNull(_cursorIndexOfText)) {
          _tmpText = null;
        } else {
          _tmpText = _cursor.getString(_cursorIndexOfText);
        }
        final int _tmpMsgType;
        _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
        final String _tmpMsgID;
        if (_cursor.isNull(_cursorIndexOfMsgID)) {
          _tmpMsgID = null;
        } else {
          _tmpMsgID = _cursor.getString(_cursorIndexOfMsgID);
        }
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        final String _tmpUserID;
        if (_cursor.isNull(_cursorIndexOfUserID)) {
          _tmpUserID = null;
        } else {
          _tmpUserID = _cursor.getString(_cursorIndexOfUserID);
        }
        final String _tmpReceiverID;
        if (_cursor.isNull(_cursorIndexOfReceiverID)) {
          _tmpReceiverID = null;
        } else {
          _tmpReceiverID = _cursor.getString(_cursorIndexOfReceiverID);
        }
        final String _tmpSendUserID;
        if (_cursor.isNull(_cursorIndexOfSendUserID)) {
          _tmpSendUserID = null;
        } else {
          _tmpSendUserID = _cursor.getString(_cursorIndexOfSendUserID);
        }
        final int _tmpMsgSendState;
        _tmpMsgSendState = _cursor.getInt(_cursorIndexOfMsgSendState);
        final int _tmpUnRead;
        _tmpUnRead = _cursor.getInt(_cursorIndexOfUnRead);
        final byte[] _tmpVoiceData;
        if (_cursor.isNull(_cursorIndexOfVoiceData)) {
          _tmpVoiceData = null;
        } else {
          _tmpVoiceData = _cursor.getBlob(_cursorIndexOfVoiceData);
        }
        final int _tmpVoiceDuration;
        _tmpVoiceDuration = _cursor.getInt(_cursorIndexOfVoiceDuration);
        final int _tmpCallDuration;
        _tmpCallDuration = _cursor.getInt(_cursorIndexOfCallDuration);
        final int _tmpCallStatus;
        _tmpCallStatus = _cursor.getInt(_cursorIndexOfCallStatus);
        final String _tmpLastObject;
        if (_cursor.isNull(_cursorIndexOfLastObject)) {
          _tmpLastObject = null;
        } else {
          _tmpLastObject = _cursor.getString(_cursorIndexOfLastObject);
        }
        final Boolean _tmpMessageIsFromMe;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfMessageIsFromMe)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfMessageIsFromMe);
        }
        if (_tmp == null) {
          _tmpMessageIsFromMe = null;
        } else {
          _tmpMessageIsFromMe = _tmp != 0;
        }
        final String _tmpSoundFilePath;
        if (_cursor.isNull(_cursorIndexOfSoundFilePath)) {
          _tmpSoundFilePath = null;
        } else {
          _tmpSoundFilePath = _cursor.getString(_cursorIndexOfSoundFilePath);
        }
        _item = new ChatRecordBean(_tmpId,_tmpFlagId,_tmpText,_tmpMsgType,_tmpMsgID,_tmpTimestamp,_tmpUserID,_tmpReceiverID,_tmpSendUserID,_tmpMsgSendState,_tmpUnRead,_tmpVoiceData,_tmpVoiceDuration,_tmpCallDuration,_tmpCallStatus,_tmpLastObject,_tmpMessageIsFromMe,_tmpSoundFilePath);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every one-to-one message whose msgID equals the argument, in no defined order. The
  // list may hold several rows or none, and a null msgID matches nothing.
  @Override
  public List<ChatRecordBean> getMessagesByMsgID(final String msgID) {
    final String _sql = "SELECT * FROM ChatRecordBean WHERE msgID = ?";
    // One argument slot; the pooled query is released in the finally block together with the
    // cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (msgID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, msgID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFlagId = CursorUtil.getColumnIndexOrThrow(_cursor, "flagId");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
      final int _cursorIndexOfMsgID = CursorUtil.getColumnIndexOrThrow(_cursor, "msgID");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
      final int _cursorIndexOfReceiverID = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverID");
      final int _cursorIndexOfSendUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "sendUserID");
      final int _cursorIndexOfMsgSendState = CursorUtil.getColumnIndexOrThrow(_cursor, "msgSendState");
      final int _cursorIndexOfUnRead = CursorUtil.getColumnIndexOrThrow(_cursor, "unRead");
      final int _cursorIndexOfVoiceData = CursorUtil.getColumnIndexOrThrow(_cursor, "voiceData");
      final int _cursorIndexOfVoiceDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "voiceDuration");
      final int _cursorIndexOfCallDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "callDuration");
      final int _cursorIndexOfCallStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "callStatus");
      final int _cursorIndexOfLastObject = CursorUtil.getColumnIndexOrThrow(_cursor, "lastObject");
      final int _cursorIndexOfMessageIsFromMe = CursorUtil.getColumnIndexOrThrow(_cursor, "messageIsFromMe");
      final int _cursorIndexOfSoundFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "soundFilePath");
      final List<ChatRecordBean> _result = new ArrayList<ChatRecordBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatRecordBean _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpFlagId;
        if (_cursor.isNull(_cursorIndexOfFlagId)) {
          _tmpFlagId = null;
        } else {
          _tmpFlagId = _cursor.getString(_cursorIndexOfFlagId);
        }
        final String _tmpText;
        if (_cursor.isNull(_cursorIndexOfText)) {
          _tmpText = null;
        } else {
          _tmpText = _cursor.getString(_cursorIndexOfText);
        }
        final int _tmpMsgType;
        _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
        final String _tmpMsgID;
        if (_cursor.isNull(_cursorIndexOfMsgID)) {
          _tmpMsgID = null;
        } else {
          _tmpMsgID = _cursor.getString(_cursorIndexOfMsgID);
        }
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        final String _tmpUserID;
        if (_cursor.isNull(_cursorIndexOfUserID)) {
          _tmpUserID = null;
        } else {
          _tmpUserID = _cursor.getString(_cursorIndexOfUserID);
        }
        final String _tmpReceiverID;
        if (_cursor.isNull(_cursorIndexOfReceiverID)) {
          _tmpReceiverID = null;
        } else {
          _tmpReceiverID = _cursor.getString(_cursorIndexOfReceiverID);
        }
        final String _tmpSendUserID;
        if (_cursor.isNull(_cursorIndexOfSendUserID)) {
          _tmpSendUserID = null;
        } else {
          _tmpSendUserID = _cursor.getString(_cursorIndexOfSendUserID);
        }
        final int _tmpMsgSendState;
        _tmpMsgSendState = _cursor.getInt(_cursorIndexOfMsgSendState);
        final int _tmpUnRead;
        _tmpUnRead = _cursor.getInt(_cursorIndexOfUnRead);
        final byte[] _tmpVoiceData;
        if (_cursor.isNull(_cursorIndexOfVoiceData)) {
          _tmpVoiceData = null;
        } else {
          _tmpVoiceData = _cursor.getBlob(_cursorIndexOfVoiceData);
        }
        final int _tmpVoiceDuration;
        _tmpVoiceDuration = _cursor.getInt(_cursorIndexOfVoiceDuration);
        final int _tmpCallDuration;
        _tmpCallDuration = _cursor.getInt(_cursorIndexOfCallDuration);
        final int _tmpCallStatus;
        _tmpCallStatus = _cursor.getInt(_cursorIndexOfCallStatus);
        final String _tmpLastObject;
        if (_cursor.isNull(_cursorIndexOfLastObject)) {
          _tmpLastObject = null;
        } else {
          _tmpLastObject = _cursor.getString(_cursorIndexOfLastObject);
        }
        final Boolean _tmpMessageIsFromMe;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfMessageIsFromMe)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfMessageIsFromMe);
        }
        if (_tmp == null) {
          _tmpMessageIsFromMe = null;
        } else {
          _tmpMessageIsFromMe = _tmp != 0;
        }
        final String _tmpSoundFilePath;
        if (_cursor.isNull(_cursorIndexOfSoundFilePath)) {
          _tmpSoundFilePath = null;
        } else {
          _tmpSoundFilePath = _cursor.getString(_cursorIndexOfSoundFilePath);
        }
        // Built the same way as in the list queries, with sendUserID in the ninth constructor
        // position.
        _item = new ChatRecordBean(_tmpId,_tmpFlagId,_tmpText,_tmpMsgType,_tmpMsgID,_tmpTimestamp,_tmpUserID,_tmpReceiverID,_tmpSendUserID,_tmpMsgSendState,_tmpUnRead,_tmpVoiceData,_tmpVoiceDuration,_tmpCallDuration,_tmpCallStatus,_tmpLastObject,_tmpMessageIsFromMe,_tmpSoundFilePath);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns up to limit group messages of one conversation, newest first, each paired with its
  // sender's profile name and avatar. The LEFT JOIN keeps messages whose sendUserID has no profile
  // row; their name and avatar are then null.
  @Override
  public List<GroupChatRecordWithProfile> queryGroupListLatest(final String currentUserId,
      final String conversationId, final int limit) {
    // The aliases profileName and profileAvatar keep the joined columns from colliding with the
    // message columns selected through g.*. The cursor lookups further down find them by these
    // aliases.
    final String _sql = "SELECT g.*, p.userName AS profileName, p.userAvatar AS profileAvatar FROM GroupChatRecordBean g LEFT JOIN UserProfileBean p ON g.sendUserID = p.userId WHERE g.userID = ? AND g.receiverID = ? ORDER BY g.timestamp DESC, g.id DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (currentUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, currentUserId);
    }
    _argIndex = 2;
    if (conversationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, conversationId);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFlagId = CursorUtil.getColumnIndexOrThrow(_cursor, "flagId");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
      final int _cursorIndexOfMsgID = CursorUtil.getColumnIndexOrThrow(_cursor, "msgID");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
      final int _cursorIndexOfReceiverID = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverID");
      final int _cursorIndexOfMsgSendState = CursorUtil.getColumnIndexOrThrow(_cursor, "msgSendState");
      final int _cursorIndexOfUnRead = CursorUtil.getColumnIndexOrThrow(_cursor, "unRead");
      final int _cursorIndexOfVoiceData = CursorUtil.getColumnIndexOrThrow(_cursor, "voiceData");
      final int _cursorIndexOfVoiceDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "voiceDuration");
      final int _cursorIndexOfCallDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "callDuration");
      final int _cursorIndexOfCallStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "callStatus");
      final int _cursorIndexOfLastObject = CursorUtil.getColumnIndexOrThrow(_cursor, "lastObject");
      final int _cursorIndexOfMessageIsFromMe = CursorUtil.getColumnIndexOrThrow(_cursor, "messageIsFromMe");
      final int _cursorIndexOfSoundFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "soundFilePath");
      // sendUserID is resolved here, after soundFilePath, matching where it sits in
      // GroupChatRecordBean's column order.
      final int _cursorIndexOfSendUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "sendUserID");
      // These two columns come from the joined profile row. They are absent as NULL, not missing,
      // when no profile matched.
      final int _cursorIndexOfProfileName = CursorUtil.getColumnIndexOrThrow(_cursor, "profileName");
      final int _cursorIndexOfProfileAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "profileAvatar");
      final List<GroupChatRecordWithProfile> _result = new ArrayList<GroupChatRecordWithProfile>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GroupChatRecordWithProfile _item;
        final GroupChatRecordBean _tmpBean;
        // The bean is set to null only when all 18 message columns read NULL at once. Otherwise a
        // bean is built, even if some of its nullable fields are NULL.
        if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfFlagId) && _cursor.isNull(_cursorIndexOfText) && _cursor.isNull(_cursorIndexOfMsgType) && _cursor.isNull(_cursorIndexOfMsgID) && _cursor.isNull(_cursorIndexOfTimestamp) && _cursor.isNull(_cursorIndexOfUserID) && _cursor.isNull(_cursorIndexOfReceiverID) && _cursor.isNull(_cursorIndexOfMsgSendState) && _cursor.isNull(_cursorIndexOfUnRead) && _cursor.isNull(_cursorIndexOfVoiceData) && _cursor.isNull(_cursorIndexOfVoiceDuration) && _cursor.isNull(_cursorIndexOfCallDuration) && _cursor.isNull(_cursorIndexOfCallStatus) && _cursor.isNull(_cursorIndexOfLastObject) && _cursor.isNull(_cursorIndexOfMessageIsFromMe) && _cursor.isNull(_cursorIndexOfSoundFilePath) && _cursor.isNull(_cursorIndexOfSendUserID)) {
          _tmpBean = null;
        } else {
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          final String _tmpFlagId;
          if (_cursor.isNull(_cursorIndexOfFlagId)) {
            _tmpFlagId = null;
          } else {
            _tmpFlagId = _cursor.getString(_cursorIndexOfFlagId);
          }
          final String _tmpText;
          if (_cursor.isNull(_cursorIndexOfText)) {
            _tmpText = null;
          } else {
            _tmpText = _cursor.getString(_cursorIndexOfText);
          }
          final int _tmpMsgType;
          _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
          final String _tmpMsgID;
          if (_cursor.isNull(_cursorIndexOfMsgID)) {
            _tmpMsgID = null;
          } else {
            _tmpMsgID = _cursor.getString(_cursorIndexOfMsgID);
          }
          final Long _tmpTimestamp;
          if (_cursor.isNull(_cursorIndexOfTimestamp)) {
            _tmpTimestamp = null;
          } else {
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
          }
          final String _tmpUserID;
          if (_cursor.isNull(_cursorIndexOfUserID)) {
            _tmpUserID = null;
          } else {
            _tmpUserID = _cursor.getString(_cursorIndexOfUserID);
          }
          final String _tmpReceiverID;
          if (_cursor.isNull(_cursorIndexOfReceiverID)) {
            _tmpReceiverID = null;
          } else {
            _tmpReceiverID = _cursor.getString(_cursorIndexOfReceiverID);
          }
          final int _tmpMsgSendState;
          _tmpMsgSendState = _cursor.getInt(_cursorIndexOfMsgSendState);
          final int _tmpUnRead;
          _tmpUnRead = _cursor.getInt(_cursorIndexOfUnRead);
          final byte[] _tmpVoiceData;
          if (_cursor.isNull(_cursorIndexOfVoiceData)) {
            _tmpVoiceData = null;
          } else {
            _tmpVoiceData = _cursor.getBlob(_cursorIndexOfVoiceData);
          }
          final int _tmpVoiceDuration;
          _tmpVoiceDuration = _cursor.getInt(_cursorIndexOfVoiceDuration);
          final int _tmpCallDuration;
          _tmpCallDuration = _cursor.getInt(_cursorIndexOfCallDuration);
          final int _tmpCallStatus;
          _tmpCallStatus = _cursor.getInt(_cursorIndexOfCallStatus);
          final String _tmpLastObject;
          if (_cursor.isNull(_cursorIndexOfLastObject)) {
            _tmpLastObject = null;
          } else {
            _tmpLastObject = _cursor.getString(_cursorIndexOfLastObject);
          }
          final Boolean _tmpMessageIsFromMe;
          final Integer _tmp;
          if (_cursor.isNull(_cursorIndexOfMessageIsFromMe)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getInt(_cursorIndexOfMessageIsFromMe);
          }
          if (_tmp == null) {
            _tmpMessageIsFromMe = null;
          } else {
            _tmpMessageIsFromMe = _tmp != 0;
          }
          final String _tmpSoundFilePath;
          if (_cursor.isNull(_cursorIndexOfSoundFilePath)) {
            _tmpSoundFilePath = null;
          } else {
            _tmpSoundFilePath = _cursor.getString(_cursorIndexOfSoundFilePath);
          }
          final String _tmpSendUserID;
          if (_cursor.isNull(_cursorIndexOfSendUserID)) {
            _tmpSendUserID = null;
          } else {
            _tmpSendUserID = _cursor.getString(_cursorIndexOfSendUserID);
          }
          // The group constructor takes sendUserID last, matching the group table's column order,
          // unlike ChatRecordBean which takes it ninth.
          _tmpBean = new GroupChatRecordBean(_tmpId,_tmpFlagId,_tmpText,_tmpMsgType,_tmpMsgID,_tmpTimestamp,_tmpUserID,_tmpReceiverID,_tmpMsgSendState,_tmpUnRead,_tmpVoiceData,_tmpVoiceDuration,_tmpCallDuration,_tmpCallStatus,_tmpLastObject,_tmpMessageIsFromMe,_tmpSoundFilePath,_tmpSendUserID);
        }
        // Name and avatar are read outside the null-bean branch, so they are filled whenever the
        // join found a profile row.
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfProfileName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfProfileName);
        }
        final String _tmpAvatar;
        if (_cursor.isNull(_cursorIndexOfProfileAvatar)) {
          _tmpAvatar = null;
        } else {
          _tmpAvatar = _cursor.getString(_cursorIndexOfProfileAvatar);
        }
        // Each result row becomes one wrapper that holds the message bean plus the two profile
        // strings. Either string may be null.
        _item = new GroupChatRecordWithProfile(_tmpBean,_tmpName,_tmpAvatar);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Group counterpart of queryListBefore: it uses the same rule, strictly older by (timestamp, id)
  // than the given pair, returns newest first and attaches the sender profile through the same
  // LEFT JOIN.
  @Override
  public List<GroupChatRecordWithProfile> queryGroupListBefore(final String currentUserId,
      final String conversationId, final long beforeTime, final long beforeId, final int limit) {
    // Every column in the WHERE and ORDER BY clauses is qualified with g. so that it refers to the
    // message row, not to the joined profile.
    final String _sql = "SELECT g.*, p.userName AS profileName, p.userAvatar AS profileAvatar FROM GroupChatRecordBean g LEFT JOIN UserProfileBean p ON g.sendUserID = p.userId WHERE g.userID = ? AND g.receiverID = ? AND (g.timestamp < ? OR (g.timestamp = ? AND g.id < ?)) ORDER BY g.timestamp DESC, g.id DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    if (currentUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, currentUserId);
    }
    _argIndex = 2;
    if (conversationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, conversationId);
    }
    _argIndex = 3;
    // beforeTime is bound into both slot 3 and slot 4, as the tie-breaking condition needs.
    _statement.bindLong(_argIndex, beforeTime);
    _argIndex = 4;
    _statement.bindLong(_argIndex, beforeTime);
    _argIndex = 5;
    _statement.bindLong(_argIndex, beforeId);
    _argIndex = 6;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFlagId = CursorUtil.getColumnIndexOrThrow(_cursor, "flagId");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
      final int _cursorIndexOfMsgID = CursorUtil.getColumnIndexOrThrow(_cursor, "msgID");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
      final int _cursorIndexOfReceiverID = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverID");
      final int _cursorIndexOfMsgSendState = CursorUtil.getColumnIndexOrThrow(_cursor, "msgSendState");
      final int _cursorIndexOfUnRead = CursorUtil.getColumnIndexOrThrow(_cursor, "unRead");
      final int _cursorIndexOfVoiceData = CursorUtil.getColumnIndexOrThrow(_cursor, "voiceData");
      final int _cursorIndexOfVoiceDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "voiceDuration");
      final int _cursorIndexOfCallDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "callDuration");
      final int _cursorIndexOfCallStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "callStatus");
      final int _cursorIndexOfLastObject = CursorUtil.getColumnIndexOrThrow(_cursor, "lastObject");
      final int _cursorIndexOfMessageIsFromMe = CursorUtil.getColumnIndexOrThrow(_cursor, "messageIsFromMe");
      final int _cursorIndexOfSoundFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "soundFilePath");
      final int _cursorIndexOfSendUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "sendUserID");
      final int _cursorIndexOfProfileName = CursorUtil.getColumnIndexOrThrow(_cursor, "profileName");
      final int _cursorIndexOfProfileAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "profileAvatar");
      final List<GroupChatRecordWithProfile> _result = new ArrayList<GroupChatRecordWithProfile>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GroupChatRecordWithProfile _item;
        final GroupChatRecordBean _tmpBean;
        if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfFlagId) && _cursor.isNull(_cursorIndexOfText) && _cursor.isNull(_cursorIndexOfMsgType) && _cursor.isNull(_cursorIndexOfMsgID) && _cursor.isNull(_cursorIndexOfTimestamp) && _cursor.isNull(_cursorIndexOfUserID) && _cursor.isNull(_cursorIndexOfReceiverID) && _cursor.isNull(_cursorIndexOfMsgSendState) && _cursor.isNull(_cursorIndexOfUnRead) && _cursor.isNull(_cursorIndexOfVoiceData) && _cursor.isNull(_cursorIndexOfVoiceDuration) && _cursor.isNull(_cursorIndexOfCallDuration) && _cursor.isNull(_cursorIndexOfCallStatus) && _cursor.isNull(_cursorIndexOfLastObject) && _cursor.isNull(_cursorIndexOfMessageIsFromMe) && _cursor.isNull(_cursorIndexOfSoundFilePath) && _cursor.isNull(_cursorIndexOfSendUserID)) {
          _tmpBean = null;
        } else {
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          final String _tmpFlagId;
          if (_cursor.isNull(_cursorIndexOfFlagId)) {
            _tmpFlagId = null;
          } else {
            _tmpFlagId = _cursor.getString(_cursorIndexOfFlagId);
          }
          final String _tmpText;
          if (_cursor.isNull(_cursorIndexOfText)) {
            _tmpText = null;
          } else {
            _tmpText = _cursor.getString(_cursorIndexOfText);
          }
          final int _tmpMsgType;
          _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
          final String _tmpMsgID;
          if (_cursor.isNull(_cursorIndexOfMsgID)) {
            _tmpMsgID = null;
          } else {
            _tmpMsgID = _cursor.getString(_cursorIndexOfMsgID);
          }
          final Long _tmpTimestamp;
          if (_cursor.isNull(_cursorIndexOfTimestamp)) {
            _tmpTimestamp = null;
          } else {
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
          }
          final String _tmpUserID;
          if (_cursor.isNull(_cursorIndexOfUserID)) {
            _tmpUserID = null;
          } else {
            _tmpUserID = _cursor.getString(_cursorIndexOfUserID);
          }
          final String _tmpReceiverID;
          if (_cursor.isNull(_cursorIndexOfReceiverID)) {
            _tmpReceiverID = null;
          } else {
            _tmpReceiverID = _cursor.getString(_cursorIndexOfReceiverID);
          }
          final int _tmpMsgSendState;
          _tmpMsgSendState = _cursor.getInt(_cursorIndexOfMsgSendState);
          final int _tmpUnRead;
          _tmpUnRead = _cursor.getInt(_cursorIndexOfUnRead);
          final byte[] _tmpVoiceData;
          if (_cursor.isNull(_cursorIndexOfVoiceData)) {
            _tmpVoiceData = null;
          } else {
            _tmpVoiceData = _cursor.getBlob(_cursorIndexOfVoiceData);
          }
          final int _tmpVoiceDuration;
          _tmpVoiceDuration = _cursor.getInt(_cursorIndexOfVoiceDuration);
          final int _tmpCallDuration;
          _tmpCallDuration = _cursor.getInt(_cursorIndexOfCallDuration);
          final int _tmpCallStatus;
          _tmpCallStatus = _cursor.getInt(_cursorIndexOfCallStatus);
          final String _tmpLastObject;
          if (_cursor.isNull(_cursorIndexOfLastObject)) {
            _tmpLastObject = null;
          } else {
            _tmpLastObject = _cursor.getString(_cursorIndexOfLastObject);
          }
          final Boolean _tmpMessageIsFromMe;
          final Integer _tmp;
          if (_cursor.isNull(_cursorIndexOfMessageIsFromMe)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getInt(_cursorIndexOfMessageIsFromMe);
          }
          if (_tmp == null) {
            _tmpMessageIsFromMe = null;
          } else {
            _tmpMessageIsFromMe = _tmp != 0;
          }
          final String _tmpSoundFilePath;
          if (_cursor.isNull(_cursorIndexOfSoundFilePath)) {
            _tmpSoundFilePath = null;
          } else {
            _tmpSoundFilePath = _cursor.getString(_cursorIndexOfSoundFilePath);
          }
          final String _tmpSendUserID;
          if (_cursor.isNull(_cursorIndexOfSendUserID)) {
            _tmpSendUserID = null;
          } else {
            _tmpSendUserID = _cursor.getString(_cursorIndexOfSendUserID);
          }
          _tmpBean = new GroupChatRecordBean(_tmpId,_tmpFlagId,_tmpText,_tmpMsgType,_tmpMsgID,_tmpTimestamp,_tmpUserID,_tmpReceiverID,_tmpMsgSendState,_tmpUnRead,_tmpVoiceData,_tmpVoiceDuration,_tmpCallDuration,_tmpCallStatus,_tmpLastObject,_tmpMessageIsFromMe,_tmpSoundFilePath,_tmpSendUserID);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfProfileName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfProfileName);
        }
        final String _tmpAvatar;
        if (_cursor.isNull(_cursorIndexOfProfileAvatar)) {
          _tmpAvatar = null;
        } else {
          _tmpAvatar = _cursor.getString(_cursorIndexOfProfileAvatar);
        }
        _item = new GroupChatRecordWithProfile(_tmpBean,_tmpName,_tmpAvatar);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Group counterpart of queryListAfter: it returns rows newer than (afterTime, afterId), oldest
  // first, with the sender profile attached.
  @Override
  public List<GroupChatRecordWithProfile> queryGroupListAfter(final String currentUserId,
      final String conversationId, final long afterTime, final long afterId, final int limit) {
    final String _sql = "SELECT g.*, p.userName AS profileName, p.userAvatar AS profileAvatar FROM GroupChatRecordBean g LEFT JOIN UserProfileBean p ON g.sendUserID = p.userId WHERE g.userID = ? AND g.receiverID = ? AND (g.timestamp > ? OR (g.timestamp = ? AND g.id > ?)) ORDER BY g.timestamp ASC, g.id ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    if (currentUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, currentUserId);
    }
    _argIndex = 2;
    if (conversationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, conversationId);
    }
    _argIndex = 3;
    // afterTime again fills two slots, for the strict test and for the equal-timestamp test.
    _statement.bindLong(_argIndex, afterTime);
    _argIndex = 4;
    _statement.bindLong(_argIndex, afterTime);
    _argIndex = 5;
    _statement.bindLong(_argIndex, afterId);
    _argIndex = 6;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFlagId = CursorUtil.getColumnIndexOrThrow(_cursor, "flagId");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
      final int _cursorIndexOfMsgID = CursorUtil.getColumnIndexOrThrow(_cursor, "msgID");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
      final int _cursorIndexOfReceiverID = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverID");
      final int _cursorIndexOfMsgSendState = CursorUtil.getColumnIndexOrThrow(_cursor, "msgSendState");
      final int _cursorIndexOfUnRead = CursorUtil.getColumnIndexOrThrow(_cursor, "unRead");
      final int _cursorIndexOfVoiceData = CursorUtil.getColumnIndexOrThrow(_cursor, "voiceData");
      final int _cursorIndexOfVoiceDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "voiceDuration");
      final int _cursorIndexOfCallDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "callDuration");
      final int _cursorIndexOfCallStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "callStatus");
      final int _cursorIndexOfLastObject = CursorUtil.getColumnIndexOrThrow(_cursor, "lastObject");
      final int _cursorIndexOfMessageIsFromMe = CursorUtil.getColumnIndexOrThrow(_cursor, "messageIsFromMe");
      final int _cursorIndexOfSoundFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "soundFilePath");
      final int _cursorIndexOfSendUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "sendUserID");
      final int _cursorIndexOfProfileName = CursorUtil.getColumnIndexOrThrow(_cursor, "profileName");
      final int _cursorIndexOfProfileAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "profileAvatar");
      final List<GroupChatRecordWithProfile> _result = new ArrayList<GroupChatRecordWithProfile>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GroupChatRecordWithProfile _item;
        final GroupChatRecordBean _tmpBean;
        if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfFlagId) && _cursor.isNull(_cursorIndexOfText) && _cursor.isNull(_cursorIndexOfMsgType) && _cursor.isNull(_cursorIndexOfMsgID) && _cursor.isNull(_cursorIndexOfTimestamp) && _cursor.isNull(_cursorIndexOfUserID) && _cursor.isNull(_cursorIndexOfReceiverID) && _cursor.isNull(_cursorIndexOfMsgSendState) && _cursor.isNull(_cursorIndexOfUnRead) && _cursor.isNull(_cursorIndexOfVoiceData) && _cursor.isNull(_cursorIndexOfVoiceDuration) && _cursor.isNull(_cursorIndexOfCallDuration) && _cursor.isNull(_cursorIndexOfCallStatus) && _cursor.isNull(_cursorIndexOfLastObject) && _cursor.isNull(_cursorIndexOfMessageIsFromMe) && _cursor.isNull(_cursorIndexOfSoundFilePath) && _cursor.isNull(_cursorIndexOfSendUserID)) {
          _tmpBean = null;
        } else {
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          final String _tmpFlagId;
          if (_cursor.isNull(_cursorIndexOfFlagId)) {
            _tmpFlagId = null;
          } else {
            _tmpFlagId = _cursor.getString(_cursorIndexOfFlagId);
          }
          final String _tmpText;
          if (_cursor.isNull(_cursorIndexOfText)) {
            _tmpText = null;
          } else {
            _tmpText = _cursor.getString(_cursorIndexOfText);
          }
          final int _tmpMsgType;
          _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
          final String _tmpMsgID;
          if (_cursor.isNull(_cursorIndexOfMsgID)) {
            _tmpMsgID = null;
          } else {
            _tmpMsgID = _cursor.getString(_cursorIndexOfMsgID);
          }
          final Long _tmpTimestamp;
          if (_cursor.isNull(_cursorIndexOfTimestamp)) {
            _tmpTimestamp = null;
          } else {
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
          }
          final String _tmpUserID;
          if (_cursor.isNull(_cursorIndexOfUserID)) {
            _tmpUserID = null;
          } else {
            _tmpUserID = _cursor.getString(_cursorIndexOfUserID);
          }
          final String _tmpReceiverID;
          if (_cursor.isNull(_cursorIndexOfReceiverID)) {
            _tmpReceiverID = null;
          } else {
            _tmpReceiverID = _cursor.getString(_cursorIndexOfReceiverID);
          }
          final int _tmpMsgSendState;
          _tmpMsgSendState = _cursor.getInt(_cursorIndexOfMsgSendState);
          final int _tmpUnRead;
          _tmpUnRead = _cursor.getInt(_cursorIndexOfUnRead);
          final byte[] _tmpVoiceData;
          if (_cursor.isNull(_cursorIndexOfVoiceData)) {
            _tmpVoiceData = null;
          } else {
            _tmpVoiceData = _cursor.getBlob(_cursorIndexOfVoiceData);
          }
          final int _tmpVoiceDuration;
          _tmpVoiceDuration = _cursor.getInt(_cursorIndexOfVoiceDuration);
          final int _tmpCallDuration;
          _tmpCallDuration = _cursor.getInt(_cursorIndexOfCallDuration);
          final int _tmpCallStatus;
          _tmpCallStatus = _cursor.getInt(_cursorIndexOfCallStatus);
          final String _tmpLastObject;
          if (_cursor.isNull(_cursorIndexOfLastObject)) {
            _tmpLastObject = null;
          } else {
            _tmpLastObject = _cursor.getString(_cursorIndexOfLastObject);
          }
          final Boolean _tmpMessageIsFromMe;
          final Integer _tmp;
          if (_cursor.isNull(_cursorIndexOfMessageIsFromMe)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getInt(_cursorIndexOfMessageIsFromMe);
          }
          if (_tmp == null) {
            _tmpMessageIsFromMe = null;
          } else {
            _tmpMessageIsFromMe = _tmp != 0;
          }
          final String _tmpSoundFilePath;
          if (_cursor.isNull(_cursorIndexOfSoundFilePath)) {
            _tmpSoundFilePath = null;
          } else {
            _tmpSoundFilePath = _cursor.getString(_cursorIndexOfSoundFilePath);
          }
          final String _tmpSendUserID;
          if (_cursor.isNull(_cursorIndexOfSendUserID)) {
            _tmpSendUserID = null;
          } else {
            _tmpSendUserID = _cursor.getString(_cursorIndexOfSendUserID);
          }
          _tmpBean = new GroupChatRecordBean(_tmpId,_tmpFlagId,_tmpText,_tmpMsgType,_tmpMsgID,_tmpTimestamp,_tmpUserID,_tmpReceiverID,_tmpMsgSendState,_tmpUnRead,_tmpVoiceData,_tmpVoiceDuration,_tmpCallDuration,_tmpCallStatus,_tmpLastObject,_tmpMessageIsFromMe,_tmpSoundFilePath,_tmpSendUserID);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfProfileName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfProfileName);
        }
        final String _tmpAvatar;
        if (_cursor.isNull(_cursorIndexOfProfileAvatar)) {
          _tmpAvatar = null;
        } else {
          _tmpAvatar = _cursor.getString(_cursorIndexOfProfileAvatar);
        }
        _item = new GroupChatRecordWithProfile(_tmpBean,_tmpName,_tmpAvatar);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns group messages whose msgID matches, without any profile data. No join is made here, so
  // the caller gets plain beans, not wrappers.
  @Override
  public List<GroupChatRecordBean> getGroupMessagesByMsgID(final String msgID) {
    final String _sql = "SELECT * FROM GroupChatRecordBean WHERE msgID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (msgID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, msgID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFlagId = CursorUtil.getColumnIndexOrThrow(_cursor, "flagId");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
      final int _cursorIndexOfMsgID = CursorUtil.getColumnIndexOrThrow(_cursor, "msgID");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
      final int _cursorIndexOfReceiverID = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverID");
      final int _cursorIndexOfMsgSendState = CursorUtil.getColumnIndexOrThrow(_cursor, "msgSendState");
      final int _cursorIndexOfUnRead = CursorUtil.getColumnIndexOrThrow(_cursor, "unRead");
      final int _cursorIndexOfVoiceData = CursorUtil.getColumnIndexOrThrow(_cursor, "voiceData");
      final int _cursorIndexOfVoiceDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "voiceDuration");
      final int _cursorIndexOfCallDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "callDuration");
      final int _cursorIndexOfCallStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "callStatus");
      final int _cursorIndexOfLastObject = CursorUtil.getColumnIndexOrThrow(_cursor, "lastObject");
      final int _cursorIndexOfMessageIsFromMe = CursorUtil.getColumnIndexOrThrow(_cursor, "messageIsFromMe");
      final int _cursorIndexOfSoundFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "soundFilePath");
      final int _cursorIndexOfSendUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "sendUserID");
      final List<GroupChatRecordBean> _result = new ArrayList<GroupChatRecordBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GroupChatRecordBean _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpFlagId;
        if (_cursor.isNull(_cursorIndexOfFlagId)) {
          _tmpFlagId = null;
        } else {
          _tmpFlagId = _cursor.getString(_cursorIndexOfFlagId);
        }
        final String _tmpText;
        if (_cursor.isNull(_cursorIndexOfText)) {
          _tmpText = null;
        } else {
          _tmpText = _cursor.getString(_cursorIndexOfText);
        }
        final int _tmpMsgType;
        _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
        final String _tmpMsgID;
        if (_cursor.isNull(_cursorIndexOfMsgID)) {
          _tmpMsgID = null;
        } else {
          _tmpMsgID = _cursor.getString(_cursorIndexOfMsgID);
        }
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        final String _tmpUserID;
        if (_cursor.isNull(_cursorIndexOfUserID)) {
          _tmpUserID = null;
        } else {
          _tmpUserID = _cursor.getString(_cursorIndexOfUserID);
        }
        final String _tmpReceiverID;
        if (_cursor.isNull(_cursorIndexOfReceiverID)) {
          _tmpReceiverID = null;
        } else {
          _tmpReceiverID = _cursor.getString(_cursorIndexOfReceiverID);
        }
        final int _tmpMsgSendState;
        _tmpMsgSendState = _cursor.getInt(_cursorIndexOfMsgSendState);
        final int _tmpUnRead;
        _tmpUnRead = _cursor.getInt(_cursorIndexOfUnRead);
        final byte[] _tmpVoiceData;
        if (_cursor.isNull(_cursorIndexOfVoiceData)) {
          _tmpVoiceData = null;
        } else {
          _tmpVoiceData = _cursor.getBlob(_cursorIndexOfVoiceData);
        }
        final int _tmpVoiceDuration;
        _tmpVoiceDuration = _cursor.getInt(_cursorIndexOfVoiceDuration);
        final int _tmpCallDuration;
        _tmpCallDuration = _cursor.getInt(_cursorIndexOfCallDuration);
        final int _tmpCallStatus;
        _tmpCallStatus = _cursor.getInt(_cursorIndexOfCallStatus);
        final String _tmpLastObject;
        if (_cursor.isNull(_cursorIndexOfLastObject)) {
          _tmpLastObject = null;
        } else {
          _tmpLastObject = _cursor.getString(_cursorIndexOfLastObject);
        }
        final Boolean _tmpMessageIsFromMe;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfMessageIsFromMe)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfMessageIsFromMe);
        }
        if (_tmp == null) {
          _tmpMessageIsFromMe = null;
        } else {
          _tmpMessageIsFromMe = _tmp != 0;
        }
        final String _tmpSoundFilePath;
        if (_cursor.isNull(_cursorIndexOfSoundFilePath)) {
          _tmpSoundFilePath = null;
        } else {
          _tmpSoundFilePath = _cursor.getString(_cursorIndexOfSoundFilePath);
        }
        final String _tmpSendUserID;
        if (_cursor.isNull(_cursorIndexOfSendUserID)) {
          _tmpSendUserID = null;
        } else {
          _tmpSendUserID = _cursor.getString(_cursorIndexOfSendUserID);
        }
        // Constructor order matches the group table, with sendUserID last.
        _item = new GroupChatRecordBean(_tmpId,_tmpFlagId,_tmpText,_tmpMsgType,_tmpMsgID,_tmpTimestamp,_tmpUserID,_tmpReceiverID,_tmpMsgSendState,_tmpUnRead,_tmpVoiceData,_tmpVoiceDuration,_tmpCallDuration,_tmpCallStatus,_tmpLastObject,_tmpMessageIsFromMe,_tmpSoundFilePath,_tmpSendUserID);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns all history rows for one user, newest time first, with no limit applied. deleteExceed
  // is what bounds how many rows can come back. A null user matches nothing and gives an empty
  // list.
  @Override
  public List<HistorySearchData> historyData(final String currentUserId) {
    // Rows with equal time have no tie-breaker here, so their relative order is not fixed.
    final String _sql = "SELECT * FROM HistorySearchData where userID =? Order By time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (currentUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, currentUserId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSearchName = CursorUtil.getColumnIndexOrThrow(_cursor, "searchName");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final List<HistorySearchData> _result = new ArrayList<HistorySearchData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HistorySearchData _item;
        final long _tmpId;
        // id and time are read as primitives without null checks. searchName and userID may come
        // back null.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpSearchName;
        if (_cursor.isNull(_cursorIndexOfSearchName)) {
          _tmpSearchName = null;
        } else {
          _tmpSearchName = _cursor.getString(_cursorIndexOfSearchName);
        }
        final String _tmpUserID;
        if (_cursor.isNull(_cursorIndexOfUserID)) {
          _tmpUserID = null;
        } else {
          _tmpUserID = _cursor.getString(_cursorIndexOfUserID);
        }
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item = new HistorySearchData(_tmpId,_tmpSearchName,_tmpUserID,_tmpTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // This DAO needs no TypeConverter classes. The Boolean, blob and nullable number columns are
  // converted inline in the bind methods and cursor loops above, so the list is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
