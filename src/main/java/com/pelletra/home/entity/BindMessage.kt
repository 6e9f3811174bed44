package com.pelletra.home.entity

// 查看绑定宝贝申请列表
data class BindMessage(
	val applyUserId: String,
	val avatar: String,
	val username: String,
	val postscript: String,
	val waAcctId: String, // 绑定宝贝 ID
	var processingResult: Int, // 后台处理返回结果
)
