/*
 * Describes one bound watch account; popUp and showUpgradeTip are var, so they can change after
 * creation.
 */
package com.pelletra.baselib.entity

data class BindList(
    val name: String,
    val avatar: String,
    val waAcctId: String,
    var popUp: Int?,
    val watchModel: Int?,
    val watchModelName: String?,
    var showUpgradeTip: Int?, // 0:不显示 1:显示
    val watchSystem: Int?, //1:linux系统手表   2:RTOS系统手表
    val audioVideoPlatform: Int?// 1:阿里音视频 2:声网SDK
)
