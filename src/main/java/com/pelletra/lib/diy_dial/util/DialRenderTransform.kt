package com.pelletra.lib.diy_dial.util

/**
 * 固定设计尺寸画布的运行时渲染参数。
 */
data class DialRenderTransform(
    val scale: Float = 1f,
    val offsetX: Float = 0f,
    val offsetY: Float = 0f
)
