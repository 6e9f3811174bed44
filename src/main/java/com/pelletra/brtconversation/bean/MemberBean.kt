/*
 * Immutable, Java-serializable member record with nullable fields, used as the element type of
 * GroupFriendsBean's memberList.
 */
package com.pelletra.brtconversation.bean

data class MemberBean(
    val userId: String?,
    val userName: String?,
    val userType: Int?,
    val avatar: String?,
    val chatBg: String?,
    val muteStatus:Int?
) : java.io.Serializable
