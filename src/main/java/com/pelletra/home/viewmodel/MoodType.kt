/*
 * Five mood levels, each with a Chinese label, a description and a drawable icon. fromEmotion
 * sorts an integer score into one level by testing upper bounds in ascending order.
 */
package com.pelletra.home.viewmodel

import androidx.annotation.DrawableRes
import com.pelletra.home.R

/**
 * 情绪类型枚举
 */
enum class MoodType(val label: String, val description: String, @DrawableRes val iconResId: Int) {
    HAPPY("开心", "兴奋、激动等强烈的积极情绪；", R.drawable.icon_happy_mood),
    JOYFUL("愉悦", "快乐、愉快等积极情绪；", R.drawable.icon_nice_mood),
    GOOD("不错", "轻松、舒适等积极情绪；", R.drawable.icon_so_mood),
    CALM("平静", "平和安静，未出现较大情绪波动；", R.drawable.icon_normal_mood),
    AVERAGE("一般", "可能某时间段内产生一定负面情绪。", R.drawable.icon_bad_mood);

    companion object {
        /**
         * 根据 emotion 值获取 MoodType
         * emotion 对应关系：
         * - 50 及以下: AVERAGE（一般）
         * - 51-60: CALM（平静）
         * - 61-75: GOOD（不错）
         * - 76-90: JOYFUL（愉悦）
         * - 91 及以上: HAPPY（开心）
         */
        fun fromEmotion(emotion: Int): MoodType {
            // The first matching bound wins. For example, 75 fails the 60 check but passes the 75
            // check, giving GOOD. Negative scores give AVERAGE, and anything above 90 gives HAPPY.
            return when {
                emotion <= 50 -> AVERAGE
                emotion <= 60 -> CALM
                emotion <= 75 -> GOOD
                emotion <= 90 -> JOYFUL
                else -> HAPPY
            }
        }
    }
}
