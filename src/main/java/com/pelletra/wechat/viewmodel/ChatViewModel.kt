/*
 * Exposes chat-related requests to the UI. Each public method starts work through the inherited
 * launch and hands the repository a RespStateData holder for it to fill, so observers read results
 * from these fields, not from return values. Some holders are shared by several methods. The two
 * status checks also report their outcome through a callback.
 */
package com.pelletra.wechat.viewmodel

import com.pelletra.baselib.BaseViewModel
import com.pelletra.baselib.RespStateData
import com.pelletra.baselib.entity.DisableBean
import com.pelletra.baselib.entity.ForbiddenBean
import com.pelletra.baselib.entity.IMBroadList
import com.pelletra.baselib.entity.MemesList
import com.pelletra.baselib.entity.Oss
import com.pelletra.baselib.entity.Sig
import com.pelletra.brtconversation.bean.ChatListBean
import com.pelletra.brtconversation.bean.FriendsBrtcListBean
import com.pelletra.wechat.entity.FriendInfo
import com.pelletra.wechat.entity.ReportStatus
import com.pelletra.wechat.entity.SearchList
import com.pelletra.wechat.repository.ChatRepository

class ChatViewModel(private val rep: ChatRepository) : BaseViewModel() {

    var sig = RespStateData<Sig>()
    var search = RespStateData<SearchList>()
    /**
     * Shared by addFriend, report and readStatus, so an observer cannot tell which of those
     * requests a value answers.
     */
    var data = RespStateData<Any>()
    var oss = RespStateData<Oss>()
    var report = RespStateData<ReportStatus>()
    var im = RespStateData<IMBroadList>()
    var chat = RespStateData<ChatListBean>()

    var friendsList = RespStateData<FriendsBrtcListBean>()
    var memes = RespStateData<MemesList>()

    var nowTimeDisabledData = RespStateData<DisableBean>()
    var forbiddenStatusData = RespStateData<ForbiddenBean>()

    fun getSig(userId: String) {
        launch { rep.getSig(userId, sig) }
    }

    fun search(searchParam: String) {
        launch {
        }
    }

    fun searchList(searchParam: String) {
        launch { rep.searchList(searchParam, search) }
    }

    fun addFriend(userId: String, friendInfo: FriendInfo) {
        launch { rep.addFriend(userId, friendInfo, data) }
    }

    fun report(
        fromUserId: String,
        toId: String,
        reason: Int,
        reasonDesc: String,
        reportImage: String,
        toReportType: Int = 1
    ) {
        // The repository takes toReportType before reason, unlike this method's parameter order.
        // Both report and getReport default the type to 1.
        launch {
            rep.report(fromUserId, toId, toReportType, reason, reasonDesc, reportImage, data)
        }
    }

    fun readStatus(friendUserId: String) {
        launch { rep.readStatus(friendUserId, data) }
    }

    fun getReport(toId: String, toReportType: Int = 1) {
        launch { rep.getReport(toId, toReportType, report) }
    }

    fun getIMBroadcast() {
        // Both calls run in the same launched block, so the chat list request starts only after
        // getIMBroadcast returns.
        launch {
            rep.getIMBroadcast(im)
            rep.getChatList(chat)
        }
    }

    fun getFriendsList_2() {
        launch { rep.getFriendsList(friendsList) }
    }

    fun getOss_2() {
        launch { rep.getOss(oss) }
    }

    fun getMemes_2() {
        launch { rep.getMemes(memes) }
    }

    fun nowTimeDisabled(waAcctld: String?, callback: (DisableBean) -> Unit) {
        // A null or empty id skips the request and calls back at once with DisableBean(1).
        // Otherwise apply yields the non-null id, the elvis branch is not taken, and the callback
        // goes to the repository.
        waAcctld.takeUnless { it.isNullOrEmpty() }?.apply {
            launch { rep.nowTimeDisabled(this@apply, nowTimeDisabledData, callback) }
        } ?: callback(DisableBean(1))
    }

    fun forbiddenStatus(
        friendUserId: String?,
        applicationId: String?,
        callback: (ForbiddenBean) -> Unit
    ) {
        // Only friendUserId is guarded. applicationId is forwarded even when null, and the
        // fallback value is ForbiddenBean(1).
        friendUserId.takeUnless { it.isNullOrEmpty() }?.apply {
            launch { rep.forbiddenStatus(this@apply, applicationId, forbiddenStatusData, callback) }
        } ?: callback(ForbiddenBean(1))
    }
}
