package com.pelletra.home.entity

// 绑定宝贝列表
data class BindWatchList(
	val list: List<Watch>
)
