/*
 * Holds one chart x-axis point: its label, timestamp, index and interval, plus mutable layout
 * positions.
 */
package com.pelletra.home.ui.view

class ChartData(
    var labelSpacing: Float?=null,
    var currentX: Float?=null,
    val xName: String,
    val timestamp: Long = 0,
    val xIndex: Int = 0 ,
    val intervalValue: Int = 6,
    val intervalType: TimeIntervalType = TimeIntervalType.DAYS,
)
