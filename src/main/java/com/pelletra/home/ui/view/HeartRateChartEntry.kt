/*
 * Holds one heart-rate sample for a chart: its time, its minimum and maximum readings, and
 * optional x position and label values. It overrides toString, equals and hashCode by hand over
 * all nine properties, so equality and hashing stay consistent with each other.
 */
package com.pelletra.home.ui.view

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * All properties are var and feed equals and hashCode, so changing one while the entry is a
 * HashMap key or HashSet member makes it unfindable there.
 */
data class HeartRateChartEntry(
    // 时间
    var time: Date = Date(),
    // 最小值
    var minValue: Int = 0,
    // 最大值
    var maxValue: Int = 0,
    // x坐标
    var currentX: Float? = null,
    var maxIndicatorsValues: Int? = null,
    var minIndicatorsValues: Int? = null,
    // 时间标签
    var timeIndicatorsValues: String? = null,
    // 最小值标签
    var minDataLabels: Int? = null,
    // 最大值标签
    var maxDataLabels: Int? = null,
) {
    override fun toString(): String {
        // A new formatter is built on each call, so the time follows the device's default locale
        // and time zone.
        return "HeartRateChartEntry(time=${
            SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                Locale.getDefault()
            ).format(time)
        }, " +
                "minValue=$minValue, " +
                "maxValue=$maxValue, " +
                "currentX=$currentX, " +
                "maxIndicatorsValues=$maxIndicatorsValues, " +
                "minIndicatorsValues=$minIndicatorsValues, " +
                "timeIndicatorsValues=$timeIndicatorsValues, " +
                "minDataLabels=$minDataLabels, " +
                "maxDataLabels=$maxDataLabels)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Null and every other type compare unequal; time is compared by Date.equals, which checks
        // milliseconds.
        if (other !is HeartRateChartEntry) {
            return false
        }

        // 比较各成员变量
        return time == other.time &&
                minValue == other.minValue &&
                maxValue == other.maxValue &&
                (currentX as Any?) == (other.currentX as Any?) &&
                maxIndicatorsValues == other.maxIndicatorsValues &&
                minIndicatorsValues == other.minIndicatorsValues &&
                timeIndicatorsValues == other.timeIndicatorsValues &&
                minDataLabels == other.minDataLabels &&
                maxDataLabels == other.maxDataLabels
    }

    override fun hashCode(): Int {
        var result = time.hashCode()
        result = 31 * result + minValue.hashCode()
        result = 31 * result + maxValue.hashCode()
        // Each null optional adds 0, so an entry with all optionals null hashes from time,
        // minValue and maxValue alone, times 31 per remaining step.
        result = 31 * result + (currentX?.hashCode() ?: 0)
        result = 31 * result + (maxIndicatorsValues?.hashCode() ?: 0)
        result = 31 * result + (minIndicatorsValues?.hashCode() ?: 0)
        result = 31 * result + (timeIndicatorsValues?.hashCode() ?: 0)
        result = 31 * result + (minDataLabels?.hashCode() ?: 0)
        result = 31 * result + (maxDataLabels?.hashCode() ?: 0)
        return result
    }


}
