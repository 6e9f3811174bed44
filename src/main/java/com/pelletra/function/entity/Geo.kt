package com.pelletra.function.entity

/**
 * 坐标信息
 */
data class Geo(
    val longitude: Double,
    val latitude: Double,
    val coordinateSystem: Int
)
