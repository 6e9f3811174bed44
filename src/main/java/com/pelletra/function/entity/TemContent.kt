/*
 * Groups an integer status, a float calibration value and an integer frequency, all reassignable
 * after construction.
 */
package com.pelletra.function.entity

data class TemContent(
    var status: Int, var calibrationValue: Float,var frequency:Int
)
