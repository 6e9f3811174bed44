/*
 * One bpm reading and its measure time, both nullable.
 */
package com.pelletra.baselib.entity

data class Bpm(
    val bpm: Int?,
    val measureTime: Long?
)
