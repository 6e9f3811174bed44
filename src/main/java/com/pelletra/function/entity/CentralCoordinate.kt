/*
 * Longitude and latitude pair; coordinateSystem defaults to 1 when omitted.
 */
package com.pelletra.function.entity

data class CentralCoordinate(
    var longitude: Double,
    var latitude: Double,
    var coordinateSystem: Int = 1
)
