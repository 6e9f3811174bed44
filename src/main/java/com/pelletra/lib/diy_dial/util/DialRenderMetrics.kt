package com.pelletra.lib.diy_dial.util

/**
 * 同时包含兼容窗口背景层和安全内容层的运行时渲染参数。
 */
data class DialRenderMetrics(
    val background: DialRenderTransform,
    val content: DialRenderTransform
)
