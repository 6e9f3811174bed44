/*
 * Holds one chat-list entry's friend, message and unread-count data, and implements Serializable
 * so the whole entry can be serialized as one object.
 */
package com.pelletra.brtconversation.bean

import java.io.Serializable

data class ChatBean(
    val friendId: String?,
    var msgType: Int?,
    val msgStatus: String?,
    val duration: Long?,
    val avatar: String?,
    val remark: String?,
    val nickname: String?,
    val msgContent: String?,
    var msgTimestamp: Long = 0,
    var unReadNum: String = "0", //未読メッセージ数
    var isFriend: Int?,
    val tel: String?,
    val audioVideoPlatform: Int = 2,
    val muteStatus: Int? = null,
    val groupFriendsBean: GroupFriendsBean?,
) : Serializable {

    companion object {
        fun createWithFriendsBean(groupFriendsBean: GroupFriendsBean?): ChatBean {
            // Every other nullable field is null, the timestamp is 0 and the unread count is "0",
            // so only groupFriendsBean carries data and audioVideoPlatform stays 2.
            return ChatBean(null, null, null, null, null, null, null, null, 0, "0", null, null, groupFriendsBean = groupFriendsBean)
        }
    }

}
