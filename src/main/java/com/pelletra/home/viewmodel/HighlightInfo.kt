/*
 * Plain value holder: an optional MoodType with a time range, column index and day label.
 */
package com.pelletra.home.viewmodel

data class HighlightInfo(
    val moodType: MoodType?,
    val timeRange: String,
    val columnIndex: Int,
    val dayLabel: String
)
