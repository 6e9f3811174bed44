package com.pelletra.home.entity

// 绑定状态
data class BindStatus(
	val bindStatus: Int?,
)
