package com.pelletra.home.entity

/**
 * 关联手表
 * waAcctId -- 手表id
 * avatar -- 手表头像
 * username -- 手表名称
 * tel -- 手表电话号
 */
data class Watch(
    val waAcctId: String,
    val avatar: String,
    val username: String,
    var tel: String,
)
