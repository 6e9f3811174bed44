/*
 * Pairs a temperature kept as text with a Long time value.
 */
package com.pelletra.function.entity

data class Temperature(
    val temperature: String, val time: Long
)
