package com.pelletra.watch_dial.entity

/**
 * @Description: 分类基础数据
 */
data class ClassBean(
    val classType: Int,
    val classTypeName: String,
)
