/*
 * Immutable value holding a class name, title and time, all as strings.
 */
package com.pelletra.baselib.entity

data class BroadCastInfo(
    val className: String,
    val title: String,
    val time: String
)
