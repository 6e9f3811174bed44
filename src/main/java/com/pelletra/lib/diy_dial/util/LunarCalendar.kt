package com.pelletra.lib.diy_dial.util

import android.icu.util.ChineseCalendar
import java.util.Calendar
import java.util.GregorianCalendar

/**
 * 公历转农历（平台 ICU 的中国历法）。
 */
object LunarCalendar {

    data class LunarDate(val year: Int, val month: Int, val day: Int, val isLeapMonth: Boolean)

    fun solarToLunar(year: Int, month: Int, day: Int): LunarDate {
        val chinese = ChineseCalendar()
        chinese.timeInMillis = GregorianCalendar(year, month - 1, day, 12, 0).timeInMillis
        return LunarDate(
            // ICU counts years in 60-year cycles from 2637 BC; the Gregorian year in which the
            // lunar year begins is the extended year less 2637.
            year = chinese.get(ChineseCalendar.EXTENDED_YEAR) - 2637,
            month = chinese.get(Calendar.MONTH) + 1,
            day = chinese.get(Calendar.DAY_OF_MONTH),
            isLeapMonth = chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1
        )
    }
}
