/*
 * Describes an image frame sequence read from JSON, and builds each frame's file path from a base
 * path, prefix, zero-padded index and extension.
 */
package com.pelletra.lib.diy_dial.model

import com.google.gson.annotations.SerializedName
import java.util.Locale

data class ImageMediaInfo(
    @SerializedName("picNum") val picNum: Int = 1,
    @SerializedName("picType") val picType: String = "png",
    @SerializedName("picPrefixName") val picPrefixName: String = "",
    @SerializedName("speed") val speed: Int = 100,
    @SerializedName("playType") val playType: Int = PLAY_TYPE_NONE,
    @SerializedName("mediaAlign") val mediaAlign: String = "center"
) : MediaInfo() {

    companion object {
        const val PLAY_TYPE_NONE = 0
        const val PLAY_TYPE_ONCE = 1
        const val PLAY_TYPE_LOOP = 2
    }

    fun getImagePath(basePath: String, frameIndex: Int): String {
        // With base "a/", prefix "f" and type png, index 3 gives a/f03.png; no separator is added,
        // so the base path must end with its own.
        return "${basePath}$picPrefixName${String.format(Locale.US, "%02d", frameIndex)}.$picType"
    }

    fun getAllImagePaths(basePath: String): List<String> {
        // Indices run from 0 to picNum-1; a picNum of zero or less gives an empty list.
        return (0 until picNum).map { index ->
            getImagePath(basePath, index)
        }
    }
}
