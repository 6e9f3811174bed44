package com.pelletra.baselib.entity

/**
 * Holds minimum, average and maximum percentages plus a mutable list of Oxygen readings, and each
 * default instance gets its own new empty list.
 */
data class OxygenList(
    val minPercentage: Int = 0,
    val avgPercentage: Int = 0,
    val maxPercentage: Int = 0,
    var saoTwoList: MutableList<Oxygen> = ArrayList()
)
