/*
 * Pairs a group message with its sender's joined profile name and avatar, both null without a
 * profile row.
 */
package com.pelletra.baselib.db

import androidx.room.Embedded
import com.pelletra.common.entity.GroupChatRecordBean

data class GroupChatRecordWithProfile(
    @Embedded val record: GroupChatRecordBean,
    val profileName: String?,
    val profileAvatar: String?
)
