package com.pelletra.common.utils

import java.security.MessageDigest

/**
 * toByteArray defaults to UTF-8, and %02x pads each byte to two digits, so 0x0a gives "0a".
 */
object MD5 {
    /** MD5 of the UTF-8 bytes, as 32 lowercase hex digits. */
    fun getMD5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
