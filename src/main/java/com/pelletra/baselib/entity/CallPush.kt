package com.pelletra.baselib.entity

import java.io.Serializable

/**
 * Serializable so it can travel in an Intent or Bundle. Only platform and fromChat have defaults;
 * fromChat is 0 for push data and 1 when opened from the chat page, and the two must be told
 * apart.
 */
data class CallPush(
    val username: String?,
    val fromUserId: String?,//from user platformId
    val avatar: String?,
    val imId: String?,
    val callType: Int?,
    val platform: Int = 1,//1 安卓
    var fromChat: Int = 0,//0 普通推送数据 1 从聊天页面进入 两个数据需要区分
    var callOverType: Int? = null, //挂断的类型
    var currentHangUpImId: String? = null,//当前主动挂断的imId
    var whetherItTimesOut: Boolean?//是否超时
) : Serializable
