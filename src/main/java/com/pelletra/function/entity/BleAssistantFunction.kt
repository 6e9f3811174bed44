/*
 * Describes one function by its id, name and code, defaulting to zero or empty.
 */
package com.pelletra.function.entity

data class BleAssistantFunction(
    val functionId: Int = 0,
    val functionName: String = "",
    val functionCode: String = ""
)
