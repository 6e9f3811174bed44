package com.pelletra.baselib.entity

/**
 * Immutable holder of a single status code that may be null.
 */
data class ForbiddenBean(val status: Int?)
