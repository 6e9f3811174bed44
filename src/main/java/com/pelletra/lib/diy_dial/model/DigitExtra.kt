/*
 * Extra settings for a digit or component layer, read from JSON by Gson and passed as a LayerExtra
 * whose tintColor this class overrides. Every field has a default, so a sparse JSON object still
 * maps to a complete value. The defaults are center alignment, a refreshInterval of 1000, no unit
 * and the "digit" display mode. dataSource defaults to empty and should match one of the constants
 * below.
 */
package com.pelletra.lib.diy_dial.model

import com.google.gson.annotations.SerializedName

/**
 * 数字/组件扩展数据
 */
data class DigitExtra(
    @SerializedName("dataSource")
    val dataSource: String = "",
    
    @SerializedName("dataFormat")
    val dataFormat: String? = null,
    
    @SerializedName("separatorSrc")
    val separatorSrc: String? = null,
    
    @SerializedName("alignment")
    val alignment: String = "center",
    
    @SerializedName("refreshInterval")
    val refreshInterval: Long = 1000L,
    
    @SerializedName("defaultValue")
    val defaultValue: String? = null,
    
    @SerializedName("minDigits")
    val minDigits: Int = 0,
    
    @SerializedName("showUnit")
    val showUnit: Boolean = false,
    
    @SerializedName("unitSrc")
    val unitSrc: String? = null,
    
    @SerializedName("tintColor")
    override val tintColor: String? = null,
    
    @SerializedName("useSvg")
    val useSvg: Boolean = false,
    
    @SerializedName("displayMode")
    val displayMode: String = "digit"
) : LayerExtra() {
    /**
     * The dataSource keys are plain case-sensitive strings, and two-word keys use camelCase. A
     * JSON value must match this spelling exactly, e.g. "bloodOxygen", to equal one of these
     * constants.
     */
    companion object {
        const val DATA_SOURCE_STEP = "step"
        const val DATA_SOURCE_HEART = "heart"
        const val DATA_SOURCE_BATTERY = "battery"
        const val DATA_SOURCE_WEEK = "week"
        const val DATA_SOURCE_DAY = "day"
        const val DATA_SOURCE_DATE = "date"
        const val DATA_SOURCE_MONTH = "month"
        const val DATA_SOURCE_DISTANCE = "distance"
        const val DATA_SOURCE_CALORIE = "calorie"
        const val DATA_SOURCE_BLOOD_OXYGEN = "bloodOxygen"
        const val DATA_SOURCE_BLOOD_PRESSURE = "bloodPressure"
        const val DATA_SOURCE_TIME = "time"
        const val DATA_SOURCE_WEATHER_TEMP = "weatherTemp"
        const val DATA_SOURCE_LUNAR = "lunar"
        /**
         * Values for displayMode. "digit" is also the field's default.
         */
        const val DISPLAY_MODE_DIGIT = "digit"
        const val DISPLAY_MODE_WHOLE = "whole"
    }
}
