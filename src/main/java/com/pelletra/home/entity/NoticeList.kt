package com.pelletra.home.entity

/**
 * 手表发送提醒
 * @param list {Array:NoticeObj} 提醒列表
 * @param total {number} 总数量
 */

data class NoticeList(
    val list: List<Notice>,
    val total: Int
)
