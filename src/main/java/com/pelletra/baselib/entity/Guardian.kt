package com.pelletra.baselib.entity

/**
 * ifAdmin是否为管理员
 */
data class Guardian(
    val appUserId: String,
    var remark: String,
    val tel: String,
    val nickname: String,
    val ifAdmin: Int,//是否是管理员
    val avatar: String//头像地址
)
