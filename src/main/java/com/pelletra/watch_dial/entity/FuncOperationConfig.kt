/*
 * Groups fee, diamond and free-count values; every field is nullable and has no default, so each
 * must be passed.
 */
package com.pelletra.watch_dial.entity

data class FuncOperationConfig(
    val feeStatus: Int?,
    val feeType: Int?,
    val singleDiamond: Int?,
    val permanentDiamond: Int?,
    val freeCount: Int?,
    val permanentStatus: Int?,
    val userDiamond: Long?
)
