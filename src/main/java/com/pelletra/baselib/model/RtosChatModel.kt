/*
 * Android ViewModel that connects chat screens to DBRepository for one-to-one and group chat
 * records. Paged queries fetch the latest rows, the rows before a timestamp/id cursor, or the rows
 * after one, and publish each page into LiveData. Group pages first copy the joined user profile's
 * sender name and avatar into each record's lastObject JSON. Writes insert or update rows and push
 * the stored copy, with its database id, to the shared inserted-message LiveData. After marking a
 * message sent, they post a RefreshMessage on EventBus so the conversation list reloads; group
 * lastObject JSON is parsed and re-serialized with fastjson to merge file metadata, local paths
 * and sender profile fields.
 */
package com.pelletra.baselib.model

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSON
import com.pelletra.baselib.BaseViewModel
import com.pelletra.baselib.db.repository.DBRepository
import com.pelletra.baselib.netty.RefreshMessage
import com.pelletra.common.entity.ChatRecordBean
import com.pelletra.common.entity.GroupChatRecordBean
import com.pelletra.common.entity.LastObjectBean
import com.pelletra.common.entity.UserProfileBean
import com.pelletra.common.utils.KVUtil
import org.greenrobot.eventbus.EventBus

class RtosChatModel : BaseViewModel() {
    /**
     * Receives every single-chat page, whichever of the three queries produced it; each call
     * replaces the previous value rather than appending, so the observer must know which query it
     * issued.
     */
    var chatList = MutableLiveData<List<ChatRecordBean>>()
    var msgIdList = MutableLiveData<List<ChatRecordBean>>()
    /**
     * Holds whatever DBRepository.update returned for the most recent update call.
     */
    var update = MutableLiveData<Int>()

    var groupChatList = MutableLiveData<List<GroupChatRecordBean>>()
    /**
     * Filled as a side effect of the group send-state and local-path updates; only its first
     * element is used there.
     */
    var groupMsgIdList = MutableLiveData<List<GroupChatRecordBean>>()

    // ========== 单聊分页查询 ==========
    fun getChatListLatest(waAcctId: String, threadId: String, limit: Int) {
        launch {
            chatList.value = DBRepository.queryListLatest(waAcctId, threadId, limit)
        }
    }

    fun getChatListBefore(waAcctId: String, threadId: String, beforeTimestamp: Long, beforeId: Long, limit: Int) {
        launch {
            chatList.value = DBRepository.queryListBefore(waAcctId, threadId, beforeTimestamp, beforeId, limit)
        }
    }

    fun getChatListAfter(waAcctId: String, threadId: String, afterTimestamp: Long, afterId: Long, limit: Int) {
        launch {
            chatList.value = DBRepository.queryListAfter(waAcctId, threadId, afterTimestamp, afterId, limit)
        }
    }

    fun deleteChatRecords(waAcctId: String, threadId: String) {
        launch {
            // Removes the single-chat records of one thread for this account.
            DBRepository.deleteChatRecords(waAcctId, threadId)
        }
    }

    fun getMessagesByMsgID(msgID: String){
        launch {
            this@RtosChatModel.msgIdList.value = DBRepository.getMessagesByMsgID(msgID)
            // Only the first match is marked sent (state 1); an empty result leaves all state
            // untouched and posts no refresh.
            this@RtosChatModel.msgIdList.value?.firstOrNull()?.let {
                updateMsgSendState(1, it.id, it.receiverID)
            }
        }
    }

    fun insert(contacts: ChatRecordBean,receiverID:String?) {
        launch {
            val id = DBRepository.insert(contacts)
            // The copy carries the database-generated id so observers of the inserted record can
            // later update or delete that exact row.
            val stored = contacts.copy(id = id)
            ChatInsertedLiveData.get().postValue(stored)
        }
    }

    //更新消息发送状态
    private fun updateMsgSendState(msgSendState: Int, id: Long,receiverID:String?) {
        // Runs as its own coroutine, so the caller returns before the state is written; the
        // refresh event is posted only after the database update.
        launch {
                Log.e("sendTextMessage", "updateMsgSendState ==")
                DBRepository.updateMsgSendState(msgSendState,id)
            //通知会话列表刷新
            var userId = KVUtil.getString("userId")
            // Without a stored userId no refresh event is sent; a null receiverID is sent as an
            // empty string.
            if(userId!=null){
                val eventId = id
                val toUserId = receiverID ?: ""
                val fromUserId = userId
                EventBus.getDefault().post(RefreshMessage(eventId,toUserId,fromUserId))
            }
        }
    }

    //更新用户消息已读
    fun updateUnRead(id:String) {
        launch {
            DBRepository.updateUnRead(id)
        }
    }


    fun update(contacts: ChatRecordBean) {
        launch {
            update.value = DBRepository.update(contacts)
        }
    }

    fun del( id:Long) {
        launch {
            DBRepository.del(id)
        }
    }

    // ========== 群聊分页查询 ==========
    /** 以用户资料中的昵称/头像覆盖记录的 lastObject */
    private fun applyProfileToRecord(
        record: GroupChatRecordBean,
        profileName: String?,
        profileAvatar: String?
    ): GroupChatRecordBean {
        val mergedJson = mergeProfileToLastObjectJson(record.lastObject, profileName, profileAvatar)
        // Returns the same instance when the JSON string is unchanged, which always happens when
        // the profile has neither name nor avatar, so such rows are not copied.
        return if (mergedJson == record.lastObject) record else record.copy(lastObject = mergedJson)
    }

    fun getGroupChatListLatest(waAcctId: String, threadId: String, limit: Int) {
        launch {
            val raw = DBRepository.queryGroupListLatest(waAcctId, threadId, limit)
            // Each raw row pairs the stored record with the profile name and avatar found for its
            // sender; non-empty profile values override those saved inside lastObject.
            groupChatList.value = raw.map { applyProfileToRecord(it.record, it.profileName, it.profileAvatar) }
        }
    }

    fun getGroupChatListBefore(waAcctId: String, threadId: String, beforeTimestamp: Long, beforeId: Long, limit: Int) {
        launch {
            val raw = DBRepository.queryGroupListBefore(waAcctId, threadId, beforeTimestamp, beforeId, limit)
            groupChatList.value = raw.map { applyProfileToRecord(it.record, it.profileName, it.profileAvatar) }
        }
    }

    fun getGroupChatListAfter(waAcctId: String, threadId: String, afterTimestamp: Long, afterId: Long, limit: Int) {
        launch {
            val raw = DBRepository.queryGroupListAfter(waAcctId, threadId, afterTimestamp, afterId, limit)
            groupChatList.value = raw.map { applyProfileToRecord(it.record, it.profileName, it.profileAvatar) }
        }
    }

    fun delGroup( id:Long) {
        launch {
            DBRepository.delGroup(id)
        }
    }

    private fun parseLastObject(json: String?): LastObjectBean? {
        // Null or blank input and JSON that fastjson cannot parse all yield null, so callers treat
        // corrupt and missing lastObject alike.
        if (json.isNullOrBlank()) return null
        return try {
            JSON.parseObject(json, LastObjectBean::class.java)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 合并 lastObject JSON：fileName/fileSize/length/width 取 incoming 的值，
     * localPath 仅在 incoming 非空时覆盖。
     */
    private fun mergeLastObjectJson(existingJson: String?, incomingJson: String?): String {
        // A missing or unparseable stored value starts from an empty bean, so the result is always
        // a JSON string, never null.
        val existing = parseLastObject(existingJson) ?: LastObjectBean(null, null)
        val incoming = parseLastObject(incomingJson)
        if (incoming != null) {
            // These four fields take the incoming value even when it is null. Example: stored
            // {localPath:"a",fileName:"x"} with incoming {fileName:"y",localPath:""} gives
            // {localPath:"a",fileName:"y"}.
            existing.fileName = incoming.fileName
            existing.fileSize = incoming.fileSize
            existing.length = incoming.length
            existing.width = incoming.width
            if (!incoming.localPath.isNullOrEmpty()) existing.localPath = incoming.localPath
        }
        return JSON.toJSONString(existing)
    }

    /**
     * 将用户昵称/头像合并进 lastObject JSON（其它字段保持原样）。
     * 若两者皆空则原样返回 existingJson。
     */
    private fun mergeProfileToLastObjectJson(
        existingJson: String?,
        profileName: String?,
        profileAvatar: String?
    ): String? {
        // Returning the input untouched here lets applyProfileToRecord skip copying the record.
        if (profileName.isNullOrEmpty() && profileAvatar.isNullOrEmpty()) {
            return existingJson
        }
        val existing = parseLastObject(existingJson)
        // The bean is rebuilt field by field: a non-empty profile value wins, otherwise the stored
        // one is kept; if the stored JSON cannot be parsed, only the profile fields are set.
        val merged = LastObjectBean(
            sendUserName = if (!profileName.isNullOrEmpty()) profileName else existing?.sendUserName,
            sendUserAvatar = if (!profileAvatar.isNullOrEmpty()) profileAvatar else existing?.sendUserAvatar,
            localPath = existing?.localPath,
            fileName = existing?.fileName,
            fileSize = existing?.fileSize,
            length = existing?.length,
            width = existing?.width,
            sendUserID = existing?.sendUserID
        )
        return JSON.toJSONString(merged)
    }

    /**
     * 将 lastObject 中的发送者昵称/头像写入用户资料表。
     */
    private suspend fun upsertUserProfileIfNeeded(senderId: String?, incomingLastObject: String?) {
        val incoming = parseLastObject(incomingLastObject) ?: return
        if (incoming.sendUserName.isNullOrEmpty() && incoming.sendUserAvatar.isNullOrEmpty()) return
        // The id embedded in lastObject takes priority over the row's sender id; with neither,
        // nothing is written.
        val userId = incoming.sendUserID ?: senderId
        if (userId.isNullOrEmpty()) return
        val profile = UserProfileBean(
            userId = userId,
            userName = incoming.sendUserName,
            userAvatar = incoming.sendUserAvatar,
            updatedAt = System.currentTimeMillis(),
        )
        DBRepository.upsertUserProfile(profile)
    }

    //更新消息发送状态
    fun updateGroupMsgSendState(msgID: String,originLastObject:String?=null) {
        launch {
            groupMsgIdList.value = DBRepository.getGroupMessagesByMsgID(msgID)
            // If no stored message matches msgID, the coroutine ends with no write and no event.
            val beanId = groupMsgIdList.value?.firstOrNull()?: return@launch
            // 合并 lastObject，localPath 仅在 originLastObject 中非空时覆盖
            val effectiveLastObject = mergeLastObjectJson(beanId.lastObject, originLastObject)
            // 补写发送者资料
            upsertUserProfileIfNeeded(beanId.sendUserID, originLastObject)
            // One write stores the merged lastObject and marks the message sent (state 1); it runs
            // after the profile upsert has finished.
            DBRepository.updateGroupLastObject(id = beanId.id, lastObject = effectiveLastObject, msgSendState = 1)
            Log.e("GroupTextCmdSendImpl", "updateMsgSendState ==id==${beanId.id}====receiverID===${beanId.receiverID}")
            //通知会话列表刷新
            val userId = KVUtil.getString("userId")
            if(userId!=null){
                val eventId = beanId.id
                val toUserId = beanId.receiverID ?: ""
                val fromUserId = userId
                EventBus.getDefault().post(RefreshMessage(eventId,toUserId,fromUserId))
            }
        }
    }
    fun insertGroup(contacts: GroupChatRecordBean,receiverID:String?) {
        launch {
            // 先写入发送者资料，再落库群聊消息
            upsertUserProfileIfNeeded(contacts.sendUserID, contacts.lastObject)
            val id = DBRepository.insertGroup(contacts)
            val stored = contacts.copy(id = id)
            // The stored copy carries the database id, so later updates can target this row.
            GroupChatInsertedLiveData.get().postValue(stored)
            Log.e("GroupTextCmdSendImpl", "insert========receiverID===${receiverID}=====success====${id}")
        }
    }
    fun updateGroupLastObject(msgID: String,path:String?) {
        launch {
            groupMsgIdList.value = DBRepository.getGroupMessagesByMsgID(msgID)
            val beanId = groupMsgIdList.value?.firstOrNull()?: return@launch
            // localPath is replaced by path even when path is null; an empty stored value becomes
            // a new bean holding only the path.
            val existing = if (beanId.lastObject.isNullOrEmpty())
                JSON.toJSONString(LastObjectBean(null, null, localPath = path))
            else {
                JSON.parseObject(beanId.lastObject, LastObjectBean::class.java).also {
                    it.localPath = path
                }.run { JSON.toJSONString(this) }
            }
            val lastObject = existing
            // Also sets the send state to 1, as updateGroupMsgSendState does.
            DBRepository.updateGroupLastObject(id = beanId.id, lastObject = lastObject, msgSendState = 1)
            Log.e("GroupTextCmdReceiveImpl", "updateGroupLastObject ==msgID==${msgID}====lastObject===${lastObject}")
            //通知会话列表刷新
            val userId = KVUtil.getString("userId")
            if(userId!=null){
                val eventId = beanId.id
                val toUserId = beanId.receiverID ?: ""
                val fromUserId = userId
                // Unlike the other refresh events, this one also carries 0 and the new local path.
                EventBus.getDefault().post(RefreshMessage(eventId,toUserId,fromUserId,0,path))
            }
        }
    }
    fun deleteGroupChatRecords(waAcctId: String, threadId: String) {
        launch {
            // Removes the group-chat records of one thread for this account.
            DBRepository.deleteGroupChatRecords(waAcctId, threadId)
        }
    }
}
