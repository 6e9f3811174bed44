/*
 * Holds a group's details, member list and message fields, each nullable, and is
 * Java-serializable.
 */
package com.pelletra.brtconversation.bean

/**
 * unReadNum is the only var, so changing it after construction also changes equals and hashCode
 * results.
 */
data class GroupFriendsBean(
    val groupId:String?,
    val groupName:String?,
    val groupAvatar :String?,
    val adminUserId:String?,
    val mergeGroupEnabled:Int?,
    val adminUserName:String?,
    val memberList:List<MemberBean>?,
    val memberAvatarList:List<String>?,
    val msgType :Int?,

    val msgContent :String?,
    val duration:Long?,
    val msgTimestamp: Long?,
    var unReadNum: Long?,
    val muteStatus: Int?,
    val groupSystem: String?,
):java.io.Serializable
