package com.pelletra.baselib.entity

/**
 * createTime is a Long, unReadNum an Int count; no field here is nullable.
 */
data class IMBroad(
    val broadIcon: String,//广播图标
    val broadcastClassName: String,//名称
    val content: String,//内容
    val unReadNum: Int,//消息数目
    val createTime: Long//创建时间
)
