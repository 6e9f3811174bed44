/*
 * Sends chat requests to ChatApi, one suspend method per endpoint: IM signature, user search,
 * adding friends, reports, read status, OSS info, broadcasts, conversation and friend lists,
 * memes, and restriction status. None returns a value. Each method passes the API call as a
 * lambda, together with the caller's RespStateData holder, to the inherited dealResp, which
 * handles the outcome. Methods that post data first gather their fields into a fastjson JSONObject
 * and turn it into a request body with body(). The last two methods also pass a typed callback to
 * dealResp.
 */
package com.pelletra.wechat.repository

import com.alibaba.fastjson.JSONObject
import com.pelletra.baselib.BaseRepository
import com.pelletra.baselib.RespStateData
import com.pelletra.baselib.entity.DisableBean
import com.pelletra.baselib.entity.ForbiddenBean
import com.pelletra.baselib.entity.IMBroadList
import com.pelletra.baselib.entity.MemesList
import com.pelletra.baselib.entity.Oss
import com.pelletra.baselib.entity.Sig
import com.pelletra.brtconversation.bean.ChatListBean
import com.pelletra.brtconversation.bean.FriendsBrtcListBean
import com.pelletra.common.ext.body
import com.pelletra.wechat.api.ChatApi
import com.pelletra.wechat.entity.FriendInfo
import com.pelletra.wechat.entity.ReportStatus
import com.pelletra.wechat.entity.Search
import com.pelletra.wechat.entity.SearchList

/**
 * Keeps no state of its own beyond api.
 */
class ChatRepository(private val api: ChatApi) : BaseRepository() {
    /**
     * 获取 IM 签名
     */
    suspend fun getSig(userId: String, data: RespStateData<Sig>) {
        // The request is wrapped in a lambda, so it runs inside dealResp rather than before the
        // call to it; every method below follows the same pattern.
        dealResp({ api.getSig(userId) }, data)
    }

    suspend fun search(searchParam: String, data: RespStateData<Search>) {
        dealResp({ api.search(searchParam) }, data)
    }
    suspend fun searchList(searchParam: String, data: RespStateData<SearchList>) {
        dealResp({ api.searchList(searchParam) }, data)
    }

    suspend fun addFriend(userId: String, friendInfo: FriendInfo, data: RespStateData<Any>) {
        // friendInfo is put in as one whole object under a single key rather than split into
        // separate keys.
        val params = JSONObject()
        params["userId"] = userId
        params["friendInfo"] = friendInfo
        dealResp({ api.addFriend(params.body()) }, data)
    }

    suspend fun report(
        fromUserId: String,
        toId: String,
        toReportType: Int,
        reason: Int,
        reasonDesc: String,
        reportImage: String,
        data: RespStateData<Any>
    ) {
        // All six report fields go into one JSON body; toReportType and reason are stored as
        // numbers, not strings.
        val params = JSONObject()
        params["fromUserId"] = fromUserId
        params["toId"] = toId
        params["toReportType"] = toReportType
        params["reason"] = reason
        params["reasonDesc"] = reasonDesc
        params["reportImage"] = reportImage
        dealResp( { api.report(params.body()) }, data )
    }

    suspend fun readStatus(friendUserId: String, data: RespStateData<Any>) {
        val params = JSONObject()
        params["friendUserId"] = friendUserId
        dealResp( { api.readStatus(params.body()) }, data )
    }

    suspend fun getReport(toId: String, toReportType: Int, data: RespStateData<ReportStatus>) {
        // Both arguments go straight to the API as separate values, with no JSON body.
        dealResp( { api.getReport(toId, toReportType) }, data )
    }

     suspend fun getOss( data: RespStateData<Oss>) {
         dealResp( { api.getOss() }, data )
    }

    /**
     * 获取全局IM系统广播信息
     */
     suspend fun getIMBroadcast(data: RespStateData<IMBroadList>) {
         dealResp( { api.getIMBroadcast()}, data)
    }

    /**
     * 拉取会话列表
     */
    suspend fun getChatList(data: RespStateData<ChatListBean>) {
        dealResp( { api.getChatList()}, data)
    }

    /**
     * 拉取好友列表
     */
    suspend fun getFriendsList(data: RespStateData<FriendsBrtcListBean>) {
        dealResp( { api.getFriendsList()}, data)
    }

    /**
     * 获取表情列表
     */
    suspend fun getMemes(data: RespStateData<MemesList>) {
        dealResp( { api.getMemes() }, data)
    }

    /**
     * 禁止进入历史时间接口
     */
    suspend fun nowTimeDisabled(waAcctld: String?, data: RespStateData<DisableBean>, callback: (DisableBean)->Unit) {
        // A null waAcctld is sent as an empty string, so the API always receives a non-null id;
        // callback is handed to dealResp along with data.
        dealResp( { api.nowTimeDisabled(waAcctld?:"") }, data, callback)
    }

    /**
     * 获取禁止状态
     */
    suspend fun forbiddenStatus(friendUserId: String?, applicationId: String?, data: RespStateData<ForbiddenBean>, callback: (ForbiddenBean)->Unit) {
        // Each id falls back to an empty string on its own; for example, a null friendUserId with
        // applicationId "7" sends "" and "7".
        dealResp( { api.forbiddenStatus(friendUserId?:"", applicationId?:"") }, data, callback)
    }



}
