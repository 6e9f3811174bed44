/*
 * Immutable record pairing a boolean result and message with ifFirst and waAcctId.
 */
package com.pelletra.function.entity

data class Check(
    val result: Boolean,
    val msg: String,
    val ifFirst: Int,
    val waAcctId: String
)
