package com.pelletra.function.entity

/**
 * 历史轨迹数据
 */
data class LocList(
    val historicalRouteVOS: MutableList<Location?>,
    val centerLongitude: Double,
    val centerLatitude: Double,
    val coordinateSystem: Int
)
