package com.pelletra.baselib.formatter

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter

/** X-axis labels of the health charts: the label at each entry's index (a date such as "05/21"), "" elsewhere. */
class MotionFormatter(private val labels: List<String>) : ValueFormatter() {
    /**
     * The value is truncated, so 2.7 gives labels[2]. A negative or too-large index gives "".
     */
    override fun getAxisLabel(value: Float, axis: AxisBase?): String = labels.getOrNull(value.toInt()) ?: ""
}
