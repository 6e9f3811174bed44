/*
 * Four time display styles, pointer or digital, with or without seconds, each carrying a display
 * name.
 */
package com.pelletra.lib.diy_dial.builder

/**
 * 时间显示样式
 */
enum class TimeStyle(val displayName: String) {
    POINTER_HMS("指针时分秒"),
    POINTER_HM("指针时分"),
    DIGITAL_HMS("数字时分秒"),
    DIGITAL_HM("数字时分")
}
