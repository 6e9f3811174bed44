/*
 * Room DAO for one-to-one messages, group messages, search history and user profiles, used through
 * RoomDB.chatDao(). A one-to-one thread is every ChatRecordBean row under waAcctId whose sender
 * and receiver are threadId and waAcctId, in either direction. Each thread-paging query uses a
 * (timestamp, id) cursor, with id breaking ties between equal timestamps. Group reads LEFT JOIN
 * UserProfileBean on sendUserID and fill GroupChatRecordWithProfile. Search history is trimmed by
 * insertAndLimit.
 */
package com.pelletra.baselib.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.pelletra.common.entity.ChatRecordBean
import com.pelletra.common.entity.GroupChatRecordBean
import com.pelletra.common.entity.HistorySearchData
import com.pelletra.common.entity.UserProfileBean

@Dao
interface ChatRecordDao {
    /**
     * REPLACE deletes any row with the same primary key and inserts the new one, returning the new
     * rowId.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(contacts: ChatRecordBean): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(contacts: ChatRecordBean): Int

    @Query("update ChatRecordBean set msgSendState = :msgSendState where id = :id")
    fun updateMsgSendState(msgSendState: Int, id: Long): Int

    /**
     * Several rows can share a msgID (getMessagesByMsgID returns a list), and every one of them is
     * marked read.
     */
    @Query("update ChatRecordBean set unRead = 0 where msgID = :id")
    fun updateUnRead(id: String)

    @Query("delete from ChatRecordBean where id = :id")
    fun del(id: Long): Int

    @Query("select * from ChatRecordBean WHERE msgID = :msgID")
    fun getMessagesByMsgID(msgID: String): List<ChatRecordBean>

    /**
     * Returns the newest page first; the cursor for the next older page is the last element's
     * (timestamp, id).
     */
    @Query("SELECT * FROM ChatRecordBean WHERE waAcctId = :waAcctId AND ((userID = :threadId AND receiverID = :waAcctId) OR (userID = :waAcctId AND receiverID = :threadId)) ORDER BY timestamp DESC, id DESC LIMIT :limit")
    fun queryListLatest(waAcctId: String, threadId: String, limit: Int): List<ChatRecordBean>
    /**
     * Returns rows strictly older than the cursor, newest first. For example, cursor (1000, 7)
     * returns rows at timestamp 1000 with id below 7, then every row before 1000.
     */
    @Query("SELECT * FROM ChatRecordBean WHERE waAcctId = :waAcctId AND ((userID = :threadId AND receiverID = :waAcctId) OR (userID = :waAcctId AND receiverID = :threadId)) AND ((timestamp < :beforeTimestamp) OR (timestamp = :beforeTimestamp AND id < :beforeId)) ORDER BY timestamp DESC, id DESC LIMIT :limit")
    fun queryListBefore(waAcctId: String, threadId: String, beforeTimestamp: Long, beforeId: Long, limit: Int): List<ChatRecordBean>
    /**
     * Returns rows strictly newer than the cursor in ascending order, so the oldest of the newer
     * rows comes first.
     */
    @Query("SELECT * FROM ChatRecordBean WHERE waAcctId = :waAcctId AND ((userID = :threadId AND receiverID = :waAcctId) OR (userID = :waAcctId AND receiverID = :threadId)) AND ((timestamp > :afterTimestamp) OR (timestamp = :afterTimestamp AND id > :afterId)) ORDER BY timestamp ASC, id ASC LIMIT :limit")
    fun queryListAfter(waAcctId: String, threadId: String, afterTimestamp: Long, afterId: Long, limit: Int): List<ChatRecordBean>
    @Query("DELETE FROM ChatRecordBean WHERE waAcctId = :waAcctId And ((userID = :threadId AND receiverID = :waAcctId) OR (userID = :waAcctId AND receiverID = :threadId))")
    fun deleteChatRecords(waAcctId: String, threadId: String)

    /**
     * Removes only the oldest (lowest id) matching entry, so it returns 0 or 1 even when the same
     * searchName was saved several times.
     */
    @Query("delete from HistorySearchData where id in (select id from HistorySearchData where waAcctId = :waAcctId and searchName = :searchName order by id asc limit 1)")
    fun deleteHistoryByContent(waAcctId: String, searchName: String): Int

    @Insert
    fun saveHistoryData(contacts: HistorySearchData): Long

    @Query("delete from HistorySearchData where waAcctId = :waAcctId")
    fun deleteHistoryDBData(waAcctId: String): Int

    @Query("select * from HistorySearchData where waAcctId = :waAcctId order by id desc")
    fun historyData(waAcctId: String): List<HistorySearchData>

    /**
     * Keeps the maxCount highest ids counted over rows of every waAcctId together. With maxCount 0
     * the subquery is empty and every row is deleted.
     */
    @Query("delete from HistorySearchData where id not in (select id from HistorySearchData order by id desc limit :maxCount)")
    fun deleteExceed(maxCount: Int)

    // 插入并自动删除超出最大数量的旧数据
    suspend fun insertAndLimit(data: HistorySearchData, maxCount: Int = 10): Long {
        // The insert comes first so that the new row is included when the trim counts rows; with
        // maxCount 10 and 10 stored rows, the oldest one is dropped.
        val id = saveHistoryData(data)
        deleteExceed(maxCount)
        return id
    }

    // Group chat methods
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertGroup(contacts: GroupChatRecordBean): Long

    /**
     * Changes only lastObject and the send state of one group row, leaving the other columns as
     * they are.
     */
    @Query("update GroupChatRecordBean set lastObject = :lastObject, msgSendState = :msgSendState where id = :id")
    fun updateGroupLastObject(id: Long, lastObject: String?, msgSendState: Int): Int

    @Query("delete from GroupChatRecordBean where id = :id")
    fun delGroup(id: Long): Int

    @Query("select * from GroupChatRecordBean WHERE msgID = :msgID")
    fun getGroupMessagesByMsgID(msgID: String): List<GroupChatRecordBean>

    /**
     * A group thread is matched on userID alone; receiverID is not checked, unlike the one-to-one
     * delete.
     */
    @Query("DELETE FROM GroupChatRecordBean WHERE waAcctId = :waAcctId AND userID = :threadId")
    fun deleteGroupChatRecords(waAcctId: String, threadId: String)

    /**
     * With the LEFT JOIN, messages whose sender has no profile row are still returned, with
     * profileName and profileAvatar null. The column aliases must match the field names of
     * GroupChatRecordWithProfile.
     */
    @Transaction
    @Query("SELECT g.*, u.userName AS profileName, u.userAvatar AS profileAvatar FROM GroupChatRecordBean g LEFT JOIN UserProfileBean u ON u.userId = g.sendUserID WHERE g.waAcctId = :waAcctId AND g.userID = :threadId ORDER BY g.timestamp DESC, g.id DESC LIMIT :limit")
    fun queryGroupListLatest(waAcctId: String, threadId: String, limit: Int): List<GroupChatRecordWithProfile>

    /**
     * Uses the same strictly-older (timestamp, id) cursor as queryListBefore, with results newest
     * first.
     */
    @Transaction
    @Query("SELECT g.*, u.userName AS profileName, u.userAvatar AS profileAvatar FROM GroupChatRecordBean g LEFT JOIN UserProfileBean u ON u.userId = g.sendUserID WHERE g.waAcctId = :waAcctId AND g.userID = :threadId AND ((g.timestamp < :beforeTimestamp) OR (g.timestamp = :beforeTimestamp AND g.id < :beforeId)) ORDER BY g.timestamp DESC, g.id DESC LIMIT :limit")
    fun queryGroupListBefore(waAcctId: String, threadId: String, beforeTimestamp: Long, beforeId: Long, limit: Int): List<GroupChatRecordWithProfile>

    /**
     * Uses the same strictly-newer cursor as queryListAfter, with results oldest first.
     */
    @Transaction
    @Query("SELECT g.*, u.userName AS profileName, u.userAvatar AS profileAvatar FROM GroupChatRecordBean g LEFT JOIN UserProfileBean u ON u.userId = g.sendUserID WHERE g.waAcctId = :waAcctId AND g.userID = :threadId AND ((g.timestamp > :afterTimestamp) OR (g.timestamp = :afterTimestamp AND g.id > :afterId)) ORDER BY g.timestamp ASC, g.id ASC LIMIT :limit")
    fun queryGroupListAfter(waAcctId: String, threadId: String, afterTimestamp: Long, afterId: Long, limit: Int): List<GroupChatRecordWithProfile>

    /**
     * Replaces the whole profile row keyed by userId, so fields left null in the new bean
     * overwrite stored values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsertUserProfile(profile: UserProfileBean): Long
}
