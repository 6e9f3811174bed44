/*
 * Describes one dial history entry; every field defaults to an empty string or 0.
 */
package com.pelletra.watch_dial.entity

data class DialHistoryItem(
    val dialId: String = "",
    val coverImageUrl: String = "",
    val status: Int = 0,
    val createTime: String = ""
)
