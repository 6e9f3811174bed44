/*
 * Pairs an unread count with a list of broadcast info entries.
 */
package com.pelletra.baselib.entity

data class BroadCast(
    val unRead: Int,
    val broadCastInfoList: List<BroadCastInfo>
)
