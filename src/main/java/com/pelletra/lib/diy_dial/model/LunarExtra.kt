/*
 * Holds lunar-date layer options that Gson reads from JSON: whether the year shows, two separator
 * sources and a tint colour, all off or null by default.
 */
package com.pelletra.lib.diy_dial.model

import com.google.gson.annotations.SerializedName

data class LunarExtra(
    @SerializedName("showYear")
    val showYear: Boolean = false,
    @SerializedName("yearSeparatorSrc")
    val yearSeparatorSrc: String? = null,
    @SerializedName("monthSeparatorSrc")
    val monthSeparatorSrc: String? = null,
    @SerializedName("tintColor")
    override val tintColor: String? = null,
) : LayerExtra()
