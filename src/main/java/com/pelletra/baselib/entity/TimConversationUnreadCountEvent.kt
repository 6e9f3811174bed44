package com.pelletra.baselib.entity

/**
 * 未读消息数
 */
data class TimConversationUnreadCountEvent(
	val muteUnreadCount: Long
)
