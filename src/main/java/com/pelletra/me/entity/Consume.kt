/*
 * Holds one consume log record; its diamond number is kept as text.
 */
package com.pelletra.me.entity

data class Consume(
    val logId: String,
    val changeType: Int,
    val diamondNum: String,
    val recordTime: Long
)
