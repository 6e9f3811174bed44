/*
 * Week-layer settings Gson reads from JSON, overriding LayerExtra's tintColor.
 */
package com.pelletra.lib.diy_dial.model

import com.google.gson.annotations.SerializedName

/**
 * All-default parameters mean absent keys leave startDay and displayMode at 0.
 */
data class WeekExtra(
    @SerializedName("startDay") val startDay: Int = 0,
    @SerializedName("displayMode") val displayMode: Int = 0,
    @SerializedName("indicatorSrc") val indicatorSrc: String? = null,
    @SerializedName("tintColor") override val tintColor: String? = null,
) : LayerExtra()
