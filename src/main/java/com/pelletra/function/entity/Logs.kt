package com.pelletra.function.entity

/**
 * 操作记录
 */
data class Logs(
    val logId: String,
    val title: String,
    val createDate: Long,
    val fenceType: Int  //0:进入围栏  1：离开围栏  2：精致围栏   5.计步
)
