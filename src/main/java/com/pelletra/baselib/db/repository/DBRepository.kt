/*
 * Gives coroutine callers access to stored one-to-one and group chat records and user profiles
 * through one shared DAO. Each function is a suspend wrapper that moves the call onto
 * Dispatchers.IO with withContext and returns the matching DAO method's result unchanged, so
 * callers on the main thread are not blocked. Records are addressed by account id plus thread id,
 * by row id or by message id, and the paging calls take a timestamp together with an id.
 */
package com.pelletra.baselib.db.repository

import com.pelletra.baselib.db.ChatRecordDao
import com.pelletra.baselib.db.DBManager
import com.pelletra.baselib.db.GroupChatRecordWithProfile
import com.pelletra.common.entity.ChatRecordBean
import com.pelletra.common.entity.GroupChatRecordBean
import com.pelletra.common.entity.UserProfileBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DBRepository {
    /**
     * The DAO is resolved on first use rather than when the object loads, so DBManager.db only has
     * to be ready by the first call; Kotlin's default lazy is synchronized, so concurrent first
     * calls share one DAO.
     */
    private val dao: ChatRecordDao by lazy { DBManager.db.chatDao() }

    // 单聊：最新
    suspend fun queryListLatest(
        waAcctId: String, threadId: String, limit: Int
    ): List<ChatRecordBean> = withContext(Dispatchers.IO) {
        dao.queryListLatest(waAcctId, threadId, limit)
    }

    // 单聊：分页
    suspend fun queryListBefore(
        waAcctId: String, threadId: String, beforeTimestamp: Long, beforeId: Long, limit: Int
    ): List<ChatRecordBean> = withContext(Dispatchers.IO) {
        // Both the timestamp and the id are forwarded as the paging cursor; the ordering they
        // imply is set by the DAO query.
        dao.queryListBefore(waAcctId, threadId, beforeTimestamp, beforeId, limit)
    }

    /**
     * This mirrors queryListBefore in the other direction, with the same timestamp-and-id cursor
     * and limit.
     */
    suspend fun queryListAfter(
        waAcctId: String, threadId: String, afterTimestamp: Long, afterId: Long, limit: Int
    ): List<ChatRecordBean> = withContext(Dispatchers.IO) {
        dao.queryListAfter(waAcctId, threadId, afterTimestamp, afterId, limit)
    }

    suspend fun deleteChatRecords(waAcctId: String, threadId: String): Unit =
        withContext(Dispatchers.IO) {
            dao.deleteChatRecords(waAcctId, threadId)
        }

    /**
     * No check or retry happens here; if the DAO throws, withContext rethrows the exception to the
     * caller.
     */
    suspend fun insert(contacts: ChatRecordBean): Long = withContext(Dispatchers.IO) {
        dao.insert(contacts)
    }

    /**
     * The state comes first and the row id second, matching the DAO's parameter order.
     */
    suspend fun updateMsgSendState(msgSendState: Int, id: Long): Int = withContext(Dispatchers.IO) {
        dao.updateMsgSendState(msgSendState,id)
    }

    /**
     * This takes a String id, unlike the Long row ids used by del and updateMsgSendState.
     */
    suspend fun updateUnRead(id: String): Unit = withContext(Dispatchers.IO) {
        dao.updateUnRead(id)
    }

    suspend fun update(contacts: ChatRecordBean): Int = withContext(Dispatchers.IO) {
        dao.update(contacts)
    }

    suspend fun getMessagesByMsgID(msgID: String): List<ChatRecordBean> =
        withContext(Dispatchers.IO) {
            dao.getMessagesByMsgID(msgID)
        }

    suspend fun del(
        id: Long
    ): Int = withContext(Dispatchers.IO) {
        dao.del(id)
    }

    /**
     * Group queries return GroupChatRecordWithProfile instead of plain beans; profiles are written
     * separately through upsertUserProfile.
     */
    suspend fun queryGroupListLatest(
        waAcctId: String, threadId: String, limit: Int
    ): List<GroupChatRecordWithProfile> =
        withContext(Dispatchers.IO) { dao.queryGroupListLatest(waAcctId, threadId, limit) }

    suspend fun queryGroupListBefore(
        waAcctId: String, threadId: String, beforeTimestamp: Long, beforeId: Long, limit: Int
    ): List<GroupChatRecordWithProfile> =
        withContext(Dispatchers.IO) {
            dao.queryGroupListBefore(waAcctId, threadId, beforeTimestamp, beforeId, limit)
        }

    suspend fun queryGroupListAfter(
        waAcctId: String, threadId: String, afterTimestamp: Long, afterId: Long, limit: Int
    ): List<GroupChatRecordWithProfile> =
        withContext(Dispatchers.IO) {
            dao.queryGroupListAfter(waAcctId, threadId, afterTimestamp, afterId, limit)
        }

    suspend fun delGroup(
        id: Long
    ): Int = withContext(Dispatchers.IO) {
        dao.delGroup(id)
    }

    suspend fun getGroupMessagesByMsgID(msgID: String): List<GroupChatRecordBean> =
        withContext(Dispatchers.IO) {
            dao.getGroupMessagesByMsgID(msgID)
        }

    suspend fun insertGroup(contacts: GroupChatRecordBean): Long = withContext(Dispatchers.IO) {
        dao.insertGroup(contacts)
    }

    suspend fun upsertUserProfile(profile: UserProfileBean): Long = withContext(Dispatchers.IO){
        dao.upsertUserProfile(profile)
    }

    /**
     * A group record's lastObject and its send state are updated together in one DAO call.
     */
    suspend fun updateGroupLastObject(
        id: Long,lastObject: String, msgSendState: Int
    ): Int = withContext(Dispatchers.IO) {
        dao.updateGroupLastObject(id,lastObject,msgSendState)
    }

    /**
     * This is the group counterpart of deleteChatRecords and is keyed by the same account and
     * thread ids.
     */
    suspend fun deleteGroupChatRecords(waAcctId: String, threadId: String): Unit =
        withContext(Dispatchers.IO) {
            dao.deleteGroupChatRecords(waAcctId, threadId)
        }
}
