/*
 * Holds sound or music settings with Gson field names and defaults, and builds the audio file path
 * from a base path. triggerType takes one of the companion's codes, and triggerInterval is
 * documented as the period for the timer code.
 */
package com.pelletra.lib.diy_dial.model

import com.google.gson.annotations.SerializedName

/**
 * 声音/音乐组件配置
 */
data class AudioMediaInfo(
    /**音频文件名（不含后缀） */
    @SerializedName("audioName") val audioName: String="",
    /**文件格式(例如mp3, aac)*/
    @SerializedName("audioFormat") val audioFormat: String="mp3",
    /** 音量*/
    @SerializedName("volume") val volume: Int = 100,
    /** 是否循环播放*/
    @SerializedName("loop") val loop: Boolean = false,
    /**是否自动播放 */
    @SerializedName("autoPlay") val autoPlay: Boolean = false,
    /**
     * 触发方式：0手动触发及停止；1点击触发+手动停止；2定时触发+播放后自动停止
     */
    @SerializedName("triggerType") val triggerType: Int = 0,
    /** triggerType=2时的间隔（毫秒） */
    @SerializedName("triggerInterval") val triggerInterval: Long = 0L,
) : MediaInfo() {

    /**
     * Codes for triggerType; its default of 0 is TRIGGER_MANUAL.
     */
    companion object {
        /**手动触发和停止 */
        const val TRIGGER_MANUAL = 0
        /**点击触发、手动停止 */
        const val TRIGGER_ON_CLICK = 1
        /**定时触发，播放后自动停止 */
        const val TRIGGER_ON_TIMER = 2
    }

    /**
     * 获取音频文件路径
     */
    fun getAudioPath(basePath: String): String {
        // Plain concatenation adds no separator: base "/a/", name "bell" and format "mp3" give
        // "/a/bell.mp3", so basePath needs its own trailing slash.
        return basePath + audioName + "." + audioFormat
    }
}
