package com.pelletra.baselib.entity

/**
 * netty信息
 */
data class RtcClientNettyData(

		val mAppId: String?,

		val mTokenStr: String?,

		val mRoomName: String
)
