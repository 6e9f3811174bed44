package com.pelletra.lib.diy_dial.builder

/**
 * 目标设备的设计分辨率：画布宽高、形状、居中的安全内容区与圆角半径（设计稿像素）。
 */
data class DeviceResolution(
    val key: String,
    val width: Int,
    val height: Int,
    val shape: DialShape,
    val safeContentWidth: Int = width,
    val safeContentHeight: Int = height,
    val cornerRadiusInDesign: Int = 0
)
