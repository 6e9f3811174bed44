/*
 * Holds one dial layer's placement, look, click action and media settings as a Gson-mapped record
 * in which only layerZIndex can change. Integer codes are stored as-is and decoded to nullable
 * enums when read.
 */
package com.pelletra.lib.diy_dial.model

import com.google.gson.annotations.SerializedName
import java.util.UUID

/**
 * 图层数据模型
 */
data class Layer(
    @SerializedName("layerId")
    val layerId: String = UUID.randomUUID().toString(),
    @SerializedName("layerInnerClass")
    val layerInnerClass: Int,
    @SerializedName("layerInnerExtra")
    val layerInnerExtra: LayerExtra? = null,
    @SerializedName("layerOuterClassName")
    val layerOuterClassName: String,
    @SerializedName("previewPicPath")
    val previewPicPath: String? = null,
    @SerializedName("sourcePath")
    val sourcePath: String,
    @SerializedName("layerLeftX")
    val layerLeftX: Int,
    @SerializedName("layerTopY")
    val layerTopY: Int,
    @SerializedName("layerWidth")
    val layerWidth: Int,
    @SerializedName("layerHeight")
    val layerHeight: Int,
    @SerializedName("layerZIndex")
    var layerZIndex: Int,
    @SerializedName("layerZRotate")
    val layerZRotate: Int = 0,
    @SerializedName("layerScale")
    val layerScale: Int = 100,
    @SerializedName("layerAlpha")
    val layerAlpha: Int = 100,
    @SerializedName("pivotX")
    val pivotX: Float = 0.5f,
    @SerializedName("pivotY")
    val pivotY: Float = 0.5f,
    @SerializedName("layerVisible")
    val layerVisible: Boolean = true,
    
    @SerializedName("layerMaskBackground")
    val layerMaskBackground: String? = null,
    @SerializedName("actionType")
    val actionType: Int = 1,
    @SerializedName("action")
    val action: String? = null,
    
    @SerializedName("mediaAlign")
    val mediaAlign: String = "center",
    @SerializedName("mediaType")
    val mediaType: Int,
    @SerializedName("mediaInfo")
    val mediaInfo: MediaInfo? = null
) {
    // Computed on every read, so it has no backing field. An unknown layerInnerClass such as 99
    // gives null.
    val layerType: LayerInnerClass?
        get() = LayerInnerClass.fromValue(layerInnerClass)

    // Callers must handle null for a mediaType code with no matching MediaType.
    fun getMediaType(): MediaType? = MediaType.fromValue(mediaType)

    fun getActionType(): ActionType? = ActionType.fromValue(actionType)
    
    // Both checks must pass. An actionType equal to ActionType.NONE's value, or an action that is
    // null, empty or only whitespace, gives false.
    fun isClickable(): Boolean {
        return actionType != ActionType.NONE.value && !action.isNullOrBlank()
    }
}
