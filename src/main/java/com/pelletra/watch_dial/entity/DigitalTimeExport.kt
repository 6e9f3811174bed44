/*
 * Pairs an image's media info and DigitExtra settings with a LayerResourceBinding that may be
 * null.
 */
package com.pelletra.watch_dial.entity

import com.pelletra.lib.diy_dial.model.DigitExtra
import com.pelletra.lib.diy_dial.model.ImageMediaInfo

data class DigitalTimeExport(
    val mediaInfo: ImageMediaInfo,
    val layerInnerExtra: DigitExtra,
    val binding: LayerResourceBinding?
)
