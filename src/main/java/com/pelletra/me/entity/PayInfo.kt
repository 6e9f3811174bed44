/*
 * Immutable record of a payment string, a Long expiry time and an order id.
 */
package com.pelletra.me.entity

data class PayInfo(
    val payInfo: String,
    val vipExpirationTime: Long,
    val orderSid: String
)
