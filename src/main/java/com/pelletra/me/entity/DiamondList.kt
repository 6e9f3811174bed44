/*
 * Pairs a diamond count kept as text with the available Diamond packets.
 */
package com.pelletra.me.entity

data class DiamondList(
    val diamondNum: String,
    val diamondPackets: List<Diamond>
)
