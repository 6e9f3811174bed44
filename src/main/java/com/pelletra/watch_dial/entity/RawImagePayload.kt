/*
 * Holds raw image bytes with an extension string; data-class equality compares the ByteArray by
 * reference, not content.
 */
package com.pelletra.watch_dial.entity

data class RawImagePayload(
    val source: ByteArray,
    val extension: String
)
