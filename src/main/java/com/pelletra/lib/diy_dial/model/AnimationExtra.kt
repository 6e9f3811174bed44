package com.pelletra.lib.diy_dial.model

import com.google.gson.annotations.SerializedName

/**
 * 动画图层额外参数
 */
data class AnimationExtra(
    /**动画类型 */
    @SerializedName("animationType") val animationType: String = "",
    /**动画时长(ms) */
    @SerializedName("duration") val duration: Int = 300,
    /**延迟(ms) */
    @SerializedName("delay") val delay: Int = 0,
    /**重复次数 */
    @SerializedName("repeatCount") val repeatCount: Int = 0,
    /**重复模式 */
    @SerializedName("repeatMode") val repeatMode: String = "restart",
    /**插值器 */
    @SerializedName("interpolator") val interpolator: String = "linear",
    /**起始值 */
    @SerializedName("fromValue") val fromValue: Float = 0f,
    /**结束值 */
    @SerializedName("toValue") val toValue: Float = 1f,
    /**
     * 着色颜色
     */
    @SerializedName("tintColor") override val tintColor: String? = null
) : LayerExtra()
