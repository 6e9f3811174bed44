/*
 * One broadcast message from a watch user, with its read state.
 */
package com.pelletra.baselib.entity

data class Broad(
    val waAcctId:String,
    val watchUserName:String,
    val watchUserAvatar:String,
    val broadcastContent:String, //广播内容
    val ifRead:Int //阅读状态(0-未读，1-已读)
)
