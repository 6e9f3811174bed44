package com.pelletra.baselib.entity

/**
 * Wraps one integer frequency value in a data class that compares by value.
 */
data class Rate(val frequency: Int)
