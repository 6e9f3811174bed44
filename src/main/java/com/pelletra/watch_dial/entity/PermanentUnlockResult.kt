/*
 * Reports a permanent unlock result: status, diamond count, payment type and an optional dial id.
 */
package com.pelletra.watch_dial.entity

data class PermanentUnlockResult(
    val status: Int?,
    val accountsDiamondNum: Int?,
    val paymentType: Int?,
    val dialId: String? = null
)
