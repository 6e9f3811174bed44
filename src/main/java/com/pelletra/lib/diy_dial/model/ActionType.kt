/*
 * Gives each action kind an integer code from 1 to 4.
 */
package com.pelletra.lib.diy_dial.model

/**
 * 动作类型
 */
enum class ActionType(val value: Int) {
    NONE(1), CLICK(2), DOUBLE_CLICK(3), LONG_PRESS(4);

    companion object {
        /**
         * Unknown codes, such as 0, give null.
         */
        fun fromValue(value: Int): ActionType? = entries.find { it.value == value }
    }
}
