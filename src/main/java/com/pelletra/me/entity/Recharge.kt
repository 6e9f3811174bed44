/*
 * Immutable record of a payment string and a diamond count kept as a String.
 */
package com.pelletra.me.entity

data class Recharge(
    val payInfo: String,
    val diamondNum: String
)
