/*
 * Holds one disable period for an app, with a status flag, start and end time strings and a
 * seven-slot weekday selection starting Monday, and turns that selection into a repeat label.
 * getRepeatText pads the selection to seven slots, checks the every-day, study-day and weekend
 * patterns, and otherwise lists the selected day names.
 */
package com.pelletra.function.entity

import java.io.Serializable

/**
 *   App停用时间段
 */
data class AppDisablePeriod (
    var status: Int = 1,                                                     // 时间段，0代表生效,1代表不生效
    var startTime: String = "08:00",                                         // 停用起始时间
    var endTime: String = "16:30",                                           // 停用结束时间
    var cyclesList: ArrayList<Int> = arrayListOf(1, 1, 1, 1, 1, 0, 0)  // 周期, 从周一开始,0不选中,1选中
): Serializable {
    /**
     * 根据 cyclesList 生成适当的重复描述文本
     */
    fun getRepeatText(): String {
        // 确保 cyclesList 长度为 7，不足时填充 0
        val cycles = if (cyclesList.size >= 7) cyclesList else ArrayList<Int>().apply {
            addAll(cyclesList)
            // Padding with 0 means [1,1] becomes [1,1,0,0,0,0,0] and reads as Monday and Tuesday
            // only.
            while (size < 7) { add(0) }
        }

        // 判断每天（周一至周日都选中）
        val isEveryDay = (0..4).all { cycles[it] == 1 } && cycles.getOrNull(5) == 1 && cycles.getOrNull(6) == 1

        // 判断学习日（周一至周五选中，周六、周日未选中）
        val isWorkDay = (0..4).all { cycles[it] == 1 } && cycles.getOrNull(5) == 0 && cycles.getOrNull(6) == 0

        // 判断周末（周六、周日选中，周一至周五未选中）
        val isWeekend = (0..4).all { cycles[it] == 0 } && cycles.getOrNull(5) == 1 && cycles.getOrNull(6) == 1

        return when {
            isEveryDay -> "每天"
            isWorkDay -> "学习日"
            isWeekend -> "周末"
            else -> {
                // 分别显示具体星期
                val weekDays = listOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")
                // Indexes past six map to null and are skipped, and an all-zero selection yields
                // an empty string.
                cycles.mapIndexedNotNull { index, selected ->
                    if (selected == 1) weekDays.getOrNull(index) else null
                }.joinToString("、")
            }
        }
    }
}
