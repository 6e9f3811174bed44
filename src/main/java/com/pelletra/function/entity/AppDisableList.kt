package com.pelletra.function.entity

/**
 *   App可用时长管理
 */
data class AppDisableList (
     val list : ArrayList<AppDisableItem> = ArrayList(),
     val timeList : ArrayList<AppDisableItem> = ArrayList(),//缓存一下方便回显
)
