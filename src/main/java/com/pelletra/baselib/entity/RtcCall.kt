package com.pelletra.baselib.entity

data class RtcCall(
	val calledStatus: String?,
	val imId: String?,
)
