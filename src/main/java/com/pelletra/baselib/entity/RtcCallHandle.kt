package com.pelletra.baselib.entity

data class RtcCallHandle(
	val roomId: String?,
	val token: String?,
	val appId: String?,
)
