package com.pelletra.home.entity

/**
 * 健康提醒频率值实体
 */
data class Health(
    val status: Int,
    val frequency: Int,
)
