/*
 * Immutable object pairing an OpenStatus with a CloseStatus.
 */
package com.pelletra.function.entity

class Close(
    val openStatus: OpenStatus,
    val closeStatus: CloseStatus
)
