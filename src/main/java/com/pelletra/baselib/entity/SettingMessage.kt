package com.pelletra.baselib.entity

/**
 * 设置页面的消息对象
 */
data class SettingMessage(
		val title: String?,

		val content: String?
)
