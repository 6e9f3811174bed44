/*
 * One message record: id, nullable sender and content, time, and mutable visibility and selection
 * flags.
 */
package com.pelletra.function.entity

data class Sms(
    val outSmsId: Long,
    val sender: String?,
    val content: String?,
    val time: Long,
    var visible: Boolean?,
    var isChecked: Boolean?
)
