/*
 * Holds a purchase result: success code, remaining diamonds and an optional message.
 */
package com.pelletra.watch_dial.entity

data class BuyTheme(
    val success: Int,
    val residueDiamondNum: Int,
    val message: String?
)
