/*
 * Pairs a nullable friend user id with a nullable integer mute status.
 */
package com.pelletra.brtconversation.bean

data class FriendSettingBean(
    val friendUserId: String?,
    val muteStatus: Int?,
)
