/*
 * Holds one dial design as read from the designer's JSON through Gson field names, plus a few
 * helpers for rendering it. The screen shape, safe content area and dial type have defaults: a
 * square digital dial whose safe area is the full design size. Callers use calculateProportion to
 * scale design coordinates to a real screen, and getSortedLayers to get the layers in z order.
 * usesAbsoluteLayerLayout decides between layout modes from either the design type or the source
 * watch type.
 */
package com.pelletra.lib.diy_dial.model

import com.google.gson.annotations.SerializedName

/**
 * 表盘配置数据类
 * 对应设计端 JSON 格式
 */
data class DialConfig(
    @SerializedName("dialNo")
    val dialNo: Long,
    
    @SerializedName("dialName")
    val dialName: String,
    
    @SerializedName("designHeight")
    val designHeight: Int,
    
    @SerializedName("designWidth")
    val designWidth: Int,
    
    @SerializedName("designDpi")
    val designDpi: Int,
    
    @SerializedName("sourceWatchType")
    val sourceWatchType: String,
    
    @SerializedName("designType")
    val designType: Int,
    
    @SerializedName("modifyTime")
    val modifyTime: Long,

    @SerializedName("designVersion")
    val designVersion: Int,

    @SerializedName("screenType")
    val screenType: Int = SCREEN_TYPE_SQUARE,

    @SerializedName("safeContentWidth")
    val safeContentWidth: Int = designWidth,

    @SerializedName("safeContentHeight")
    val safeContentHeight: Int = designHeight,

    @SerializedName("dialType")
    val dialType: Int = DIAL_TYPE_DIGITAL,

    @SerializedName("previewPath")
    val previewPath: String? = null,
    
    @SerializedName("layers")
    val layers: List<Layer>
) {
    /**
     * 计算缩放比例（屏幕宽度相对于设计宽度）
     */
    fun calculateProportion(screenWidth: Int): Float {
        // The result is screen width over design width, e.g. 466 / 233 = 2.0. A designWidth of 0
        // gives Infinity, or NaN when screenWidth is also 0.
        return screenWidth.toFloat() / designWidth
    }

    /**
     * Only the value 1 counts as round, so 0 and any unknown code are treated as not round.
     */
    fun isRoundScreen(): Boolean = screenType == SCREEN_TYPE_ROUND

    /**
     * sortedBy returns a new list ordered by ascending layerZIndex. It is stable, so layers with
     * equal z keep their JSON order.
     */
    fun getSortedLayers(): List<Layer> = layers.sortedBy { it.layerZIndex }

    /**
     * Either condition is enough: designType 3, or sourceWatchType "ios" in any letter case such
     * as "IOS".
     */
    fun usesAbsoluteLayerLayout(): Boolean =
        designType == DESIGN_TYPE_IOS_APP || sourceWatchType.equals("ios", ignoreCase = true)

    /**
     * Integer codes that designType, screenType and dialType are compared against.
     */
    companion object {
        const val DESIGN_TYPE_ANDROID_WATCH = 1
        const val DESIGN_TYPE_RTOS_WATCH = 2
        const val DESIGN_TYPE_IOS_APP = 3
        const val DESIGN_TYPE_ANDROID_APP = 4
        const val SCREEN_TYPE_SQUARE = 0
        const val SCREEN_TYPE_ROUND = 1
        const val DIAL_TYPE_DIGITAL = 0
        const val DIAL_TYPE_POINTER = 1
        const val DIAL_TYPE_HYBRID = 2
    }
}
