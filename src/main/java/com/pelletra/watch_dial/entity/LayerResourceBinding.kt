/*
 * Links one layer's media info to a map of resource files and an optional LayerExtra.
 */
package com.pelletra.watch_dial.entity

import com.pelletra.lib.diy_dial.model.ImageMediaInfo
import com.pelletra.lib.diy_dial.model.LayerExtra

data class LayerResourceBinding(
    val mediaInfo: ImageMediaInfo, // 存储图层的 mediaInfo
    val resourceFiles: Map<String, Any>, // 存储资源文件
    val layerInnerExtra: LayerExtra? = null
)
