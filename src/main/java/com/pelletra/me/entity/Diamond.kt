/*
 * Holds one diamond packet and derives its price from a raw stored value.
 */
package com.pelletra.me.entity

data class Diamond(
    val diamondPacketId: String,
    val _price: Double,
    val giftDiamondNum: Int,
    val diamondNum: Int,
    val ifDiscount: Int,
    val payType: String,
    val packetName: String
) {
    val price : Double
    get() {
        // Recomputed on each read: _price 600 gives 6.0.
        val p = _price / 100
        return p
    }
}
