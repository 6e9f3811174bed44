/*
 * Wraps chat and friend endpoints of BrtcChatApi in suspend methods, each handing its api call as
 * a lambda to the inherited dealResp along with a caller-owned RespStateData. No method returns a
 * value, so results reach callers only through the data holder they pass in. Methods that send
 * named fields build a fastjson JSONObject and pass it through body(); the others pass the id
 * straight to the api.
 */
package com.pelletra.brtconversation.model

import com.alibaba.fastjson.JSONObject
import com.pelletra.baselib.BaseRepository
import com.pelletra.baselib.RespStateData
import com.pelletra.baselib.entity.Oss
import com.pelletra.brtconversation.bean.FriendSettingBean
import com.pelletra.brtconversation.bean.FriendsListBean
import com.pelletra.brtconversation.bean.GroupBean
import com.pelletra.brtconversation.bean.GroupFriendsBean
import com.pelletra.common.ext.body

class BrtcChatRepository(private val api: BrtcChatApi):BaseRepository() {
    /**
     * 好友备注编辑
     */
    suspend fun fiendEdit(
        friendUserId: String,
        remark: String,
        data: RespStateData<Any>
    ){
        // The api call sits inside a lambda, so it runs only when dealResp invokes it, and the
        // JSONObject is built only at that point.
        dealResp({
            api.fiendEdit(JSONObject().apply {
                put("friendUserId",friendUserId)
                put("remark",remark)
            }.body())
        },data)
    }

    /**
     * 好友电话维护
     */
    suspend fun phoneEdit(
        friendUserId: String,
        tel: String,
        data: RespStateData<Any>
    ){
        dealResp({
            api.phoneEdit(JSONObject().apply {
                put("friendUserId",friendUserId)
                put("tel",tel)
            }.body())
        },data)
    }

    /**
     * 清空聊天记录（单聊）
     */
    suspend fun chatDel(
        friendUserId: String,
        data: RespStateData<Any>
    ){
        // Unlike the edit methods, the friend id goes to the api as a plain argument rather than
        // inside a JSON body.
        dealResp({ api.chatDel(friendUserId)},data)
    }

    /**
     * 删除好友
     */
    suspend fun chatFriendDel(
        friendUserId: String,
        data: RespStateData<Any>
    ){
        dealResp({ api.chatFriendDel(friendUserId)},data)
    }

    /**
     * 好友聊天设置信息
     */
    suspend fun friendSettingInfo(
        friendUserId: String,
        data: RespStateData<FriendSettingBean>
    ){
        dealResp({ api.friendSettingInfo(friendUserId)},data)
    }

    /**
     * 好友聊天设置--修改
     */
    suspend fun friendSettingModify(
        friendUserId: String,
        muteStatus: Int,
        data: RespStateData<Any>
    ){
        dealResp({ api.friendSettingModify(
            JSONObject().apply {
                put("friendUserId",friendUserId)
                put("muteStatus",muteStatus)
                }.body()
            )
        },data)
    }

    /**
     * 邀请好友列表
     */
    suspend fun addToGroup(
        groupId: String,
        data: RespStateData<GroupBean>
    ){
        // Only the group id is sent, and data must be a RespStateData<GroupBean> to receive the
        // result.
        dealResp({ api.addToGroup(
            JSONObject().apply {
                put("groupId",groupId)
            }.body()
        )
        },data)
    }

    /**
     * 消息好友列表
     */
    suspend fun messageFriendList(
        data: RespStateData<FriendsListBean>
    ){
        dealResp({ api.messageFriendList()},data)
    }

    /**
     * 消息群聊
     */
    suspend fun messageGroupList(
        data: RespStateData<FriendsListBean>
    ){
        // Group conversations come back in the same FriendsListBean type as messageFriendList
        // above.
        dealResp({ api.messageGroupList()},data)
    }

    /**
     * 未读标记已读 私聊
     */
    suspend fun readStatus(
        friendUserId: String,
        data: RespStateData<Any>
    ){
        // Private chats send the friend id inside a JSON body, while readGroupStatus below passes
        // the group id directly.
        dealResp({ api.readStatus(JSONObject().apply {
            put("friendUserId",friendUserId)
        }.body())
        },data)
    }

    /**
     * 未读标记已读 群聊
     */
    suspend fun readGroupStatus(
        groupId: String,
        data: RespStateData<Any>
    ){
        dealResp({ api.readGroupStatus(groupId)},data)
    }

    /**
     * 清空聊天记录-群聊
     */
    suspend fun groupChatDel(
        groupId: String,
        data: RespStateData<Any>
    ){
        dealResp({ api.groupChatDel(groupId)},data)
    }

    /**
     * 聊天设置-信息
     */
    suspend fun messageFriendDetail(
        groupId: String,
        data: RespStateData<GroupFriendsBean>
    ){
        dealResp({ api.messageFriendDetail(groupId)},data)
    }

    /**
     * 聊天设置-修改
     */
    suspend fun friendEdit(
        groupId: String,
        chatBg: String?,
        muteStatus: Int,
        data: RespStateData<Any>
    ){
        // The body is keyed by groupId, not by a friend id.
        dealResp({ api.friendEdit(JSONObject().apply {
            put("groupId", groupId)
            // chatBg may be null and is put as given, so the key is still added to the JSONObject
            // map when no background is set.
            put("chatBg", chatBg)
            put("muteStatus", muteStatus)
        }.body())
        },data)
    }

    /**
     * 请求oss信息
     */
    suspend fun getOss(
        data: RespStateData<Oss>
    ){
        // Takes no arguments, and the Oss result lands in data like every other call here.
        dealResp({ api.getOss()},data)
    }
}
