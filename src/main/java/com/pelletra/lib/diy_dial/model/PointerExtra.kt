package com.pelletra.lib.diy_dial.model

import com.google.gson.annotations.SerializedName

/**
 * 指针图层的特有扩展属性
 */
data class PointerExtra(
    @SerializedName("hourPointerSrc") val hourPointerSrc: String, // 时针资源路径
    @SerializedName("hourPointerWidth") val hourPointerWidth: Int = 8, // 时针宽度
    @SerializedName("hourPointerHeight") val hourPointerHeight: Int = 60, // 时针高度
    @SerializedName("minutePointerSrc") val minutePointerSrc: String, // 分针资源地址
    @SerializedName("minutePointerWidth") val minutePointerWidth: Int = 6, // 分针宽度
    @SerializedName("minutePointerHeight") val minutePointerHeight: Int = 90, // 分针高度
    @SerializedName("secondPointerSrc") val secondPointerSrc: String? = null, // 秒针资源路径
    @SerializedName("secondPointerWidth") val secondPointerWidth: Int? = null, // 秒针宽度
    @SerializedName("secondPointerHeight") val secondPointerHeight: Int? = null, // 秒针高度
    @SerializedName("dotSrc") val dotSrc: String? = null, // 中心点图片地址
    @SerializedName("centerX") val centerX: Int, // 指针中心点X坐标
    @SerializedName("centerY") val centerY: Int, // 指针中心点Y坐标
    @SerializedName("pointerColor") val pointerColor: String? = null, // 指针颜色
    @SerializedName("tintColor") override val tintColor: String? = null,

    @SerializedName("hourPivotX") val hourPivotX: Float = 0.5f,
    @SerializedName("hourPivotY") val hourPivotY: Float = 0.5f,
    @SerializedName("minutePivotX") val minutePivotX: Float = 0.5f,
    @SerializedName("minutePivotY") val minutePivotY: Float = 0.5f,

    // 秒针轴心点
    @SerializedName("secondPivotX") val secondPivotX: Float? = null,
    @SerializedName("secondPivotY") val secondPivotY: Float? = null,

    @SerializedName("showSecond") val showSecond: Boolean = true, // 秒针是否显示
    @SerializedName("showStartAnimation") val showStartAnimation: Boolean = false, // 是否显示开始动画
    @SerializedName("startHour") val startHour: Int = 10, // 动画开始时刻：小时
    @SerializedName("startMinute") val startMinute: Int = 10, // 动画开始时刻：分钟
    @SerializedName("startSecond") val startSecond: Int = 30, // 动画开始时刻：秒
    @SerializedName("animationDuration") val animationDuration: Int = 800, // 动画持续时间
    @SerializedName("isStatic") val isStatic: Boolean = false, // 是否为静态图层
    @SerializedName("previewSrc") val previewSrc: String? = null // 预览图路径
) : LayerExtra()
