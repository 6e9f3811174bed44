/*
 * Weather-layer display settings that Gson reads from JSON under each @SerializedName key,
 * overriding tintColor from LayerExtra.
 */
package com.pelletra.lib.diy_dial.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor and Gson keeps
 * defaults for absent keys, e.g. a missing refreshInterval stays 3,600,000.
 */
data class WeatherExtra(
    @SerializedName("showTemperature") val showTemperature: Boolean = true,
    @SerializedName("showIcon") val showIcon: Boolean = true,
    @SerializedName("tempUnit") val tempUnit: String = "C",
    @SerializedName("tempDigitPrefix") val tempDigitPrefix: String? = null,
    @SerializedName("tempDigitCount") val tempDigitCount: Int = 0,
    @SerializedName("tempDigitSrc") val tempDigitSrc: String? = null,
    @SerializedName("tempUnitSrc") val tempUnitSrc: String? = null,
    @SerializedName("minusSignSrc") val minusSignSrc: String? = null,
    @SerializedName("unknownIconSrc") val unknownIconSrc: String? = null,
    @SerializedName("refreshInterval") val refreshInterval: Long = 3600_000L,
    @SerializedName("tintColor") override val tintColor: String? = null,
) : LayerExtra()
