package com.pelletra.function.entity

/**
 * 历史温度数据
 */
data class History(
    val list: MutableList<Temperature>
)
