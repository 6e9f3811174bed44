package com.pelletra.lib.diy_dial.builder

/**
 * 位置矩形
 */
private data class PositionRect(
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int
)
