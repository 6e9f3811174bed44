package com.pelletra.lib.diy_dial.builder

/**
 * 指针资源参数
 */
data class PointerResource(
    val width: Int,
    val height: Int,
    val color: String
)
