package com.pelletra.baselib.entity

data class RtcConnected(
	val ring: Boolean,
	val ringType: String = "dialing",
	val isOver: Boolean = true,
)
