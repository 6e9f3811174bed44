/*
 * Maps the integer codes 1 to 4 onto media kinds.
 */
package com.pelletra.lib.diy_dial.model

enum class MediaType(val value: Int) {
    TEXT(1),
    IMAGE(2),
    AUDIO(3),
    VIDEO(4);

    companion object {
        /**
         * Searches the entries in order; a code with no match, such as 0, gives null.
         */
        fun fromValue(value: Int): MediaType? = values().find { it.value == value }
    }
}
