package com.pelletra.lib.diy_dial.engine

/** 日期分量边界信息，用于导入阶段的绝对坐标归一化。 */
internal data class DatePartBounds(
    val showPart: Boolean,
    val left: Int,
    val top: Int,
    val width: Int,
    val height: Int,
)
