/*
 * Models one mood reading as a two-hour slot and a MoodType. fromBackendData turns a millisecond
 * timestamp string into a slot using the device-local hour. It maps the emotion score through
 * MoodType.fromEmotion and keeps both raw values.
 */
package com.pelletra.home.viewmodel

import java.util.Calendar

/**
 * 情绪记录条目数据类
 */
data class MoodEntry(
    val timeIndex: Int,
    val moodType: MoodType,
    val measureTime: String? = null,
    val emotion: Int? = null
) {
    companion object {
        /**
         * 将时间戳转换为 timeIndex (0-12)
         * timeIndex 0-12 对应 00:00-24:00，每2小时一个槽位
         */
        private fun timestampToTimeIndex(timestamp: Long): Int {
            val calendar = Calendar.getInstance().apply { timeInMillis = timestamp }
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            // Integer division buckets hours in pairs: 15:40 gives hour 15, so slot 7, and hour 23
            // gives slot 11.
            return (hour / 2).coerceIn(0, 12)
        }
        /**
         * 从后端数据创建 MoodEntry
         * @param measureTime 测量时间（时间戳字符串）
         * @param emotion 情绪值
         */
        fun fromBackendData(measureTime: String, emotion: Int): MoodEntry {
            // A non-numeric string falls back to the current time, yet the original string is
            // still stored unchanged.
            val timestamp = measureTime.toLongOrNull() ?: System.currentTimeMillis()
            return MoodEntry(
                timeIndex = timestampToTimeIndex(timestamp),
                moodType = MoodType.fromEmotion(emotion),
                measureTime = measureTime,
                emotion = emotion
            )
        }
    }
}
