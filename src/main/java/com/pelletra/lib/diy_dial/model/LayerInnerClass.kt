/*
 * Lists the layer kinds, each with a unique integer code stored in Layer.layerInnerClass and a
 * Chinese display label. The codes run from 1 to 21, and CUSTOM uses 100. fromValue turns a stored
 * code back into its constant.
 */
package com.pelletra.lib.diy_dial.model

/**
 * 图层内部类型
 *
 * 包含所有可能的图层类型：
 * - 基础内容：背景、文本
 * - 时间相关：数字时间、指针时间
 * - 日期相关：国历日期、农历日期、星期、月份、日、上午/下午
 * - 健康数据：心率、血氧、血压、步数、卡路里、距离
 * - 天气相关：天气
 * - 电池相关：电量
 * - 特效：重力特效
 * - 媒体：音频、视频
 */
enum class LayerInnerClass(
    val value: Int,
    val displayName: String
) {
    // ========== 基础内容 ==========
    BACKGROUND(1, "背景"),
    TEXT(2, "文本"),

    // ========== 时间相关 ==========
    DATE_GREGORIAN(3, "国历日期"),
    DATE_LUNAR(4, "农历日期"),
    TIME_DIGITAL(5, "数字时间"),
    TIME_POINTER(6, "指针时间"),

    // ========== 健康数据 ==========
    HEART_RATE(7, "心率"),
    BLOOD_OXYGEN(8, "血氧"),
    BLOOD_PRESSURE(9, "血压"),
    STEP(10, "计步"),

    // ========== 其他 ==========
    WEATHER(11, "天气"),
    GRAVITY_EFFECT(12, "重力特效"),
    BATTERY(13, "电量"),
    CALORIE(14, "卡路里"),
    DISTANCE(15, "距离"),
    WEEK(16, "星期"),
    AM_PM(17, "上午/下午"),

    // ========== 媒体类型 ==========
    AUDIO(18, "音频"),
    VIDEO(19, "视频"),

    // ========== 日期相关 ==========
    MONTH(20, "月份"),
    DAY(21, "日"),

    // 用户自定义图层
    CUSTOM(100, "自定义");

    companion object {
        fun fromValue(value: Int): LayerInnerClass? {
            // Scans the constants on each call. Codes are unique, so at most one matches, and a
            // code such as 0 or 22 returns null.
            return values().find { it.value == value }
        }
    }
}
