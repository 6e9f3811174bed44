/*
 * Forwards chat, friend and group actions to a repository, each inside a coroutine started by
 * BaseViewModel's launch. Each method passes one RespStateData holder to its repository call, and
 * the UI observes these holders for results. The repository comes from Koin by default, so Koin
 * must have a BrtcChatRepository registered unless one is passed in.
 */
package com.pelletra.brtconversation.model

import com.pelletra.baselib.BaseViewModel
import com.pelletra.baselib.RespStateData
import com.pelletra.baselib.entity.Oss
import com.pelletra.brtconversation.bean.FriendSettingBean
import com.pelletra.brtconversation.bean.FriendsListBean
import com.pelletra.brtconversation.bean.GroupBean
import com.pelletra.brtconversation.bean.GroupFriendsBean
import org.koin.java.KoinJavaComponent

class BrtcChatModel(private val rep: BrtcChatRepository = KoinJavaComponent.get(BrtcChatRepository::class.java)) :
    BaseViewModel() {
    /**
     * Shared by fiendEdit, phoneEdit, readStatus, readGroupStatus and groupChatDel, so an observer
     * of this holder cannot tell which of those calls produced a result.
     */
    val data = RespStateData<Any>()
    val chatDel = RespStateData<Any>()
    val refresh = RespStateData<Any>()
    val group = RespStateData<GroupBean>()
    /**
     * Both this and groupMessageList hold FriendsListBean. This one is given to messageFriendList,
     * and groupMessageList is given to messageGroupList.
     */
    val groupFriendList = RespStateData<FriendsListBean>()
    val groupMessageList = RespStateData<FriendsListBean>()
    val groupMessageDetail = RespStateData<GroupFriendsBean>()
    val switchContact = RespStateData<Any>()
    val oss = RespStateData<Oss>()
    val friendSetting = RespStateData<FriendSettingBean>()
    val muteModify = RespStateData<Any>()

    fun fiendEdit(friendUserId: String, remark: String) {
        launch {
            rep.fiendEdit(friendUserId, remark, data)
        }
    }

    fun phoneEdit(friendUserId: String, tel: String) {
        launch {
            rep.phoneEdit(friendUserId, tel, data)
        }
    }

    /**
     * Inside this method, chatDel refers to the property, because a function name never shadows a
     * property of the same name.
     */
    fun chatDel(friendUserId: String) {
        launch {
            rep.chatDel(friendUserId, chatDel)
        }
    }

    /**
     * Passes refresh, not chatDel, so observers of chat deletion are not given this call's result.
     */
    fun chatFriendDel(friendUserId: String) {
        launch {
            rep.chatFriendDel(friendUserId, refresh)
        }
    }

    fun friendSettingInfo(friendUserId: String) {
        launch {
            rep.friendSettingInfo(friendUserId, friendSetting)
        }
    }

    fun friendSettingModify(friendUserId: String, muteStatus: Int) {
        launch {
            rep.friendSettingModify(friendUserId, muteStatus, muteModify)
        }
    }

    fun addToGroup(groupId: String) {
        launch {
            rep.addToGroup(groupId, group)
        }
    }

    fun messageFriendList() {
        launch {
            rep.messageFriendList(groupFriendList)
        }
    }

    fun getMessageGroupList() {
        launch {
            rep.messageGroupList(groupMessageList)
        }
    }

    fun readStatus(friendUserId: String) {
        launch {
            rep.readStatus(friendUserId, data)
        }
    }

    fun readGroupStatus(groupId:String){
        launch {
            rep.readGroupStatus(groupId, data)
        }
    }
    fun groupChatDel(groupId: String) {
        launch {
            rep.groupChatDel(groupId, data)
        }
    }

    fun messageFriendDetail(groupId: String) {
        launch {
            rep.messageFriendDetail(groupId, groupMessageDetail)
        }
    }

    /**
     * Passes groupId as the first argument of the repository's friendEdit. A null chatBg is
     * forwarded unchanged.
     */
    fun groupFriendEdit(groupId: String, chatBg: String?, muteStatus: Int) {
        launch {
            rep.friendEdit(groupId, chatBg, muteStatus, switchContact)
        }
    }

    fun getGroupOss() {
        launch {
            rep.getOss(oss)
        }
    }
}
