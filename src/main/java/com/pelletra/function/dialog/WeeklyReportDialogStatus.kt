/*
 * Holds a dialog status code and an optional weekly report URL.
 */
package com.pelletra.function.dialog

data class WeeklyReportDialogStatus(
    val dialogStatus: Int? = null,
    val weeklyReportUrl: String? = null
)
