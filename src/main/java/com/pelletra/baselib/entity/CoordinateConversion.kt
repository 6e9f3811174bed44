/*
 * Holds one longitude and latitude pair, both kept as nullable strings.
 */
package com.pelletra.baselib.entity

data class CoordinateConversion(
    val longitude: String?,
    val latitude: String?,
)
