package com.pelletra.function.entity

/**
 * 首页列表数据
 */
data class HomeList(
    val watchUserV3VO: WatchUserV3VO,
    val memberCard: String,
    val functionClassList: MutableList<FunctionClassList?>,
    val moreApp: String,
    val showUpgradeTip: Int? = null
)
