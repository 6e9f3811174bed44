/*
 * Holds a friend's id, watchOs, names, avatar and phone, and is Serializable; audioVideoPlatform
 * defaults to 1 (ChatBean's is 2), and isFriend is mutable and starts false.
 */
package com.pelletra.brtconversation.bean

import java.io.Serializable

data class FriendsBrtcBean(
    val friendUserId: String?,
    val watchOs: String?,
    val nickname: String?,
    val remark: String?,
    val avatar: String?,
    val tel: String?,
    val audioVideoPlatform: Int = 1,
    var isFriend: Boolean = false
) : Serializable
