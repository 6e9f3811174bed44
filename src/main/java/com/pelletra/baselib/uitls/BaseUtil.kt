package com.pelletra.baselib.uitls

import android.util.Base64

/**
 * Phone numbers from the backend: they travel Base64-encoded (decrypt gives "" for a value that is not), and
 * are shown masked.
 */
object BaseUtil {
    fun decrypt(value: String?): String = try {
        // Null or "" gives "" without decoding.
        if (value.isNullOrEmpty()) "" else String(Base64.decode(value, Base64.DEFAULT), Charsets.UTF_8)
    } catch (e: IllegalArgumentException) {
        ""
    }

    /** Masks the middle of a number: 13812345678 becomes 138****5678; a short value is left as it is. */
    fun strAnonymization(tel: String): String =
        if (tel.length < 7) tel else tel.substring(0, 3) + "****" + tel.substring(tel.length - 4)

    /**
     * Decoded first, then masked; a value that fails to decode shows as "".
     */
    fun decryptAndAnonymizationStr(value: String?): String = strAnonymization(decrypt(value))
}
