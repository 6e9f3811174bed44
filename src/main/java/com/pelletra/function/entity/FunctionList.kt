package com.pelletra.function.entity

/**
 * 功能项
 */
data class FunctionList(
    val funcName: String,
    val iconUrl: String,
    val androidActivity: String,
    val iosController: String,
    val h5Path: String,
    val extra: String,
    val funcId: Int?,
    val showBadge: Int? = null
)
