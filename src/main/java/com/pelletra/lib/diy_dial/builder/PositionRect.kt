package com.pelletra.lib.diy_dial.builder

/**
 * 位置矩形
 */
internal data class PositionRect(
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int
)
