/*
 * Pairs an Int diamondNum with Transfer entries, whose own diamondNum is a String.
 */
package com.pelletra.me.entity

data class TransferList(
    val diamondNum: Int,
    val wuDiamondNums: List<Transfer>
)
