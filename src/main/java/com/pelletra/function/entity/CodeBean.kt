package com.pelletra.function.entity

/**
 * @Description: 获取动态密码禁用状态与当前是不是管理员
 */
data class CodeBean(
    val hasDisabledDynamicCode:Int?,
    val ifAdmin:Int?
)
