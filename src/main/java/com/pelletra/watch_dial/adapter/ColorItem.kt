package com.pelletra.watch_dial.adapter

data class ColorItem(
    /** 颜色值，可为 null */
    val colorHex: String?,
    /** 资源 key */
    val resKey: String
)
