package com.pelletra.home.ui.view

/** The unit of a chart's x-axis interval (ChartData.intervalType). */
enum class TimeIntervalType {
    DAYS
}
