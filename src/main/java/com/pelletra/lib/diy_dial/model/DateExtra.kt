/*
 * Describes how a dial's date layer is shown, read from JSON under Gson key names that match each
 * property. It holds a date format, flags for which of year, month and day appear, an optional
 * separator source for each part, and a left, top, width and height box for each part, all zero by
 * default.
 */
package com.pelletra.lib.diy_dial.model

import com.google.gson.annotations.SerializedName

/**
 * By default only month and day show, formatted as MM-dd; tintColor overrides the LayerExtra
 * member and stays null unless set.
 */
data class DateExtra(
    // 日期格式
    @SerializedName("dateFormat")
    val dateFormat : String = "MM-dd",
    // 显示
    @SerializedName("showYear")
    val showYear : Boolean = false,
    @SerializedName("showMonth")
    val showMonth : Boolean = true,
    @SerializedName("showDay")
    val showDay : Boolean = true,
    @SerializedName("yearSeparatorSrc")
    val yearSeparatorSrc : String? = null,
    @SerializedName("monthSeparatorSrc")
    val monthSeparatorSrc : String? = null,
    @SerializedName("daySeparatorSrc")
    val daySeparatorSrc : String? = null,
    // 布局
    @SerializedName("yearLeftX")
    val yearLeftX : Int = 0,
    @SerializedName("yearTopY")
    val yearTopY : Int = 0,
    @SerializedName("yearWidth")
    val yearWidth : Int = 0,
    @SerializedName("yearHeight")
    val yearHeight : Int = 0,

    @SerializedName("monthLeftX")
    val monthLeftX : Int = 0,
    @SerializedName("monthTopY")
    val monthTopY : Int = 0,
    @SerializedName("monthWidth")
    val monthWidth : Int = 0,
    @SerializedName("monthHeight")
    val monthHeight : Int = 0,

    @SerializedName("dayLeftX")
    val dayLeftX : Int = 0,
    @SerializedName("dayTopY")
    val dayTopY : Int = 0,
    @SerializedName("dayWidth")
    val dayWidth : Int = 0,
    @SerializedName("dayHeight")
    val dayHeight : Int = 0,

    @SerializedName("tintColor")
    override val tintColor: String? = null
): LayerExtra()
