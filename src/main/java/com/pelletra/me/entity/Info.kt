/*
 * Wraps a single info string in a data class.
 */
package com.pelletra.me.entity

data class Info(
    val info: String
)
