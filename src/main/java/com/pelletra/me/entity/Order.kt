/*
 * Holds one order; orderStatus is the only field that can be reassigned.
 */
package com.pelletra.me.entity

data class Order(
    val orderSid: String,
    val packetName: String,
    val submitOrderTime: Long,
    val originalPayType: Int,
    val _orderPrice: Double,
    var orderStatus: Int,
    val expireTime: Long,
    val packetPayType: String
) {
    val orderPrice : Double
    get() {
        // Recomputed on each read: _orderPrice 1999 gives 19.99.
        return _orderPrice / 100
    }
}
