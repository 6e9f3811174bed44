package com.pelletra.lib.diy_dial.builder

import com.pelletra.lib.diy_dial.model.DialConfig

/**
 * 导出结果：表盘配置，以及按 zip 内相对路径登记的资源
 * （Bitmap、ByteArray、File 或 PointerResource）。
 */
data class DialBuildResult(
    val dialConfig: DialConfig,
    val resources: Map<String, Any>,
    val shape: DialShape
)
