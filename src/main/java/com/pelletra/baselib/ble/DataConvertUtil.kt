package com.pelletra.baselib.ble

object DataConvertUtil {

    // 十六进制字符查表
    private val HEX_CHARS = "0123456789ABCDEF".toCharArray()

    /**
     * 返回无空格和分割符的 HEX 大写字符串, null 时返回空字符串
     * 比如: "AABB01" (无前缀)
     */
    fun toHexString(bytes: ByteArray?): String {
        if (bytes == null) return ""
        val result = CharArray(bytes.size * 2)
        for (i in bytes.indices) {
            // Masking with 0xFF stops sign extension, so byte -1 gives 255 and maps to "FF"
            // instead of indexing out of range.
            val value = bytes[i].toInt() and 0xFF
            // 高 4 位与低 4 位分别查表
            result[i * 2] = HEX_CHARS[value ushr 4]
            result[i * 2 + 1] = HEX_CHARS[value and 0x0F]
        }
        return String(result)
    }

    /**
     * 返回无前缀,但是有分割符的字符串
     * 比如: "AA, BB, 01"
     */
    fun convertHexStrDelimiter(bytes: ByteArray?, delimiter: String = ", "): String {
        if (bytes == null) return ""
        // The 0xFF mask keeps %02X at two digits; negative bytes would otherwise format as a
        // sign-extended int.
        return bytes.joinToString(delimiter) { String.format("%02X", it.toInt() and 0xFF) }
    }

    /**
     * 返回无前缀,但是有分割符 而且还被方框 [] 包围的字符串
     * 比如: "[AA, BB, 01]"
     */
    fun convertHexBracket(bytes: ByteArray?): String {
        if (bytes == null) return ""
        val inner = bytes.joinToString(", ") { String.format("%02X", it.toInt() and 0xFF) }
        return "[$inner]"
    }

    /**
     * 智能转换：优先尝试转换为可读字符串
     * 策略：遍历所有字节，如果都是标准可打印 ASCII 字符(32-126)，则组合为字符串；
     * 只要出现一个控制字符或高位字节，直接降级为 Hex 十六进制字符串。
     */
    fun smartToString(bytes: ByteArray?): String {
        if (bytes == null) return ""

        // 判断是否可以转为可读文本
        val isReadable = bytes.all { (it.toInt() and 0xFF) in 32..126 }

        return if (isReadable) {
            // 纯文本，直接转字符串，不要加 []
            String(bytes, kotlin.text.Charsets.UTF_8)
        } else {
            // 二进制数据，保持 [AA, BB...] 格式，方便看原始字节
            convertHexBracket(bytes)
        }
    }
}
