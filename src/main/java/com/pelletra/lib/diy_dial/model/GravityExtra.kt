/*
 * Holds JSON-mapped layer settings: maximum X and Y offsets, a sensitivity factor, an on/off flag,
 * and an optional tint color that overrides LayerExtra's.
 */
package com.pelletra.lib.diy_dial.model

import com.google.gson.annotations.SerializedName

data class GravityExtra(
    @SerializedName("maxOffsetX") val maxOffsetX: Float = 10f,
    @SerializedName("maxOffsetY") val maxOffsetY: Float = 10f,
    @SerializedName("sensitivity") val sensitivity: Float = 0.5f,
    @SerializedName("enabled") val enabled: Boolean = true,
    @SerializedName("tintColor") override val tintColor: String? = null
) : LayerExtra()
