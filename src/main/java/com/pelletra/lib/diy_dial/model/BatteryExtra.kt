package com.pelletra.lib.diy_dial.model

import com.google.gson.annotations.SerializedName

/**
 * 电池图层额外参数
 */
data class BatteryExtra(
    /**0:百分比；1:各个格子 */
    @SerializedName("displayMode") val displayMode: Int = 0,
    /** 显示格数 */
    @SerializedName("levelCount") val levelCount: Int = 11,
    /** 充电时是否显示闪电 */
    @SerializedName("showCharging") val showCharging: Boolean = false,
    /** 充电闪电 Raw 动画前缀 */
    @SerializedName("chargingPrefix") val chargingPrefix: String? = null,
    /** 百分比资源 */
    @SerializedName("percentSrc") val percentSrc: String? = null,
    /** 内容边距 */
    @SerializedName("contentSpacing") val contentSpacing: Int = 4,
    /** 刷新间隔(ms) */
    @SerializedName("refreshInterval") val refreshInterval: Long = 1000,
    /**
     * 着色颜色
     */
    @SerializedName("tintColor") override val tintColor: String? = null
) : LayerExtra()
