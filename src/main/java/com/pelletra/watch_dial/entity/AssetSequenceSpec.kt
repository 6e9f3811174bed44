/*
 * Describes a numbered image sequence and converts it to ImageMediaInfo.
 */
package com.pelletra.watch_dial.entity

import com.pelletra.lib.diy_dial.model.ImageMediaInfo

data class AssetSequenceSpec(
    val prefix: String,
    val count: Int,
    val type: String,
    val extraFiles: List<String> = emptyList()
) {
    /**
     * Copies count, type and prefix only; extraFiles is not carried over.
     */
    fun toMediaInfo(): ImageMediaInfo {
        return ImageMediaInfo(
            picNum = count,
            picType = type,
            picPrefixName = prefix
        )
    }
}
