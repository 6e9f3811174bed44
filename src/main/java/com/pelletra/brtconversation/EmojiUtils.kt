package com.pelletra.brtconversation

object EmojiUtils {

    /**
     * Unicode emoji 编码范围如下：
     * 1. 大部分常用（emoji用）的字符，例如表情符号，分布在区间 1F300 - 1F64F 范围里
     *    （UTF-16 中以高代理 D83C - D83E 开头）
     *
     * 2. 另一部分杂项，例如手影，则分布在区间 2600 - 26FF 范围里
     *
     * 3. 所有与装饰相关的符号分布在 2700 - 27BF 范围里
     *
     * 4. 标点符号的编码分布在 2300 - 23FF 范围里，例如时钟图标
     */
    private fun isEmoji(character: Char): Boolean {
        return (character in '\ud83c'..'\ud83e')
                || character.toInt() in 0x2600..0x26FF
                || character.toInt() in 0x2700..0x27BF
                || character.toInt() in 0x2300..0x23FF
                || "$character".matches("".toRegex())
    }

    fun containsEmojiPackage(inputText: String): Boolean {
        return inputText.any { isEmoji(it) }
    }
}
