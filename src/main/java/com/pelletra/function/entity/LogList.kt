package com.pelletra.function.entity

/**
 * 操作记录列表
 */
data class LogList(
    val list: List<Logs>,
    val total: Int
)
