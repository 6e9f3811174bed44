/*
 * Immutable snapshot of status fields tied to waAcctId, with numeric readings kept as ints.
 */
package com.pelletra.baselib.entity

data class Status(
    val waAcctId: String,
    val status: Int,
    val imageUrl: String,
    val electricity: Int,
    val step: Int,
    val watchShape: Int
)
