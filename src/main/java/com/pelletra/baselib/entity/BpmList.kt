/*
 * Wraps a nullable, mutable list of Bpm readings.
 */
package com.pelletra.baselib.entity

data class BpmList(
    val list: MutableList<Bpm>?
)
