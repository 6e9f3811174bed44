/*
 * Describes a video element: which file to play, playback behaviour and frame scaling, each bound
 * to a JSON key of the same name. getVideoPath builds the file path from name and format.
 */
package com.pelletra.lib.diy_dial.model

import com.google.gson.annotations.SerializedName

/**
 * 视频媒体配置
 */
data class VideoMediaInfo(
    // 视频基本信息
    @SerializedName("videoName")
    val videoName: String = "",

    @SerializedName("videoFormat")
    val videoFormat: String = "mp4",

    // 播放属性
    @SerializedName("loop")
    val loop: Boolean = true,

    @SerializedName("autoPlay")
    val autoPlay: Boolean = true,

    @SerializedName("mute")
    val mute: Boolean = true,

    @SerializedName("volume")
    val volume: Int = 100,

    // 显示属性
    @SerializedName("scaleType")
    val scaleType: Int = 0, // 0: fit, 1: fill, 2: crop

    @SerializedName("playbackSpeed")
    val playbackSpeed: Float = 1.0f
) : MediaInfo() {

    /**
     * These are the values for scaleType.
     */
    companion object {
        const val SCALE_FIT = 0
        const val SCALE_FILL = 1
        const val SCALE_CROP = 2
    }

    /**
     * 获取完整的文件路径
     */
    fun getVideoPath(basePath: String): String {
        // No separator is inserted, so basePath must end with one: base "/dial/" with name "bg"
        // and the default format gives "/dial/bg.mp4".
        return "$basePath${videoName}.${videoFormat}"
    }
}
