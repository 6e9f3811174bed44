/*
 * Describes one time range by repeat, start and end strings plus a status.
 */
package com.pelletra.function.entity

data class TimeList(
    val disabledId: Long = 0L, var status: Int, val repeat: String, val startTime: String,
    val endTime: String
)
