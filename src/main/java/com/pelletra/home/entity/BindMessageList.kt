package com.pelletra.home.entity

// 查看绑定宝贝申请列表
data class BindMessageList(
    val list: List<BindMessage>
)
