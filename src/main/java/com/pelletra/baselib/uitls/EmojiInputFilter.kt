/*
 * An InputFilter that rejects an inserted chunk when any of its chars falls in the listed ranges;
 * returning "" drops the insertion, while null keeps the input.
 */
package com.pelletra.baselib.uitls

import android.text.InputFilter
import android.text.Spanned
import kotlin.text.Regex

class EmojiInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        if(source.isNotEmpty() && containsEmoji(source)) return ""  // 直接拒绝 emoji，返回空
        return null  // 其他输入正常
    }

    /**
     * Every char of source is checked, so pasted text with a single emoji is rejected as a whole.
     */
    private fun containsEmoji(charSequence: CharSequence): Boolean = charSequence.any { isEmoji(it) }

    private fun isEmoji(char: Char): Boolean {
        return when {
            // Chars are UTF-16 units, so emoji outside the BMP are caught by their high surrogate.
            char.code in 0xD83C..0xD83E -> true  // 常见 emoji 的高位代理
            char.code in 0x2600..0x26FF -> true  // 符号
            char.code in 0x2700..0x27BF -> true  // 装饰符号
            char.code in 0x2300..0x23FF -> true  // 技术符号
            Regex("").matches(char.toString()) -> true
            else -> false
        }
    }
}
