/*
 * Wraps a single integer enable status, which defaults to zero.
 */
package com.pelletra.function.entity

data class BleAssistantEnableStatus(
    val enableStatus: Int = 0
)
