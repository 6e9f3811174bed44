/*
 * Holds flags for year, month and day plus a date format.
 */
package com.pelletra.watch_dial.entity

data class DateElementConfig(
    val showYear: Boolean,
    val showMonth: Boolean,
    val showDay: Boolean,
    val dateFormat: String, // 日期格式
)
