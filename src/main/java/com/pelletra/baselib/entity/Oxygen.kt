package com.pelletra.baselib.entity

/**
 * One sao2 reading with its time, both defaulting to zero when omitted.
 */
data class Oxygen(val sao2: Int = 0, val time: Long = 0L)
