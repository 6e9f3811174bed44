/*
 * Row models for the positioning help list: icon cards and closing text.
 */
package com.pelletra.home.activity

sealed class InstructItem {
    data class Instruct(val iconResId: Int, val title: String, val content: String) : InstructItem()
    data class BottomText(val text: String) : InstructItem()
}
