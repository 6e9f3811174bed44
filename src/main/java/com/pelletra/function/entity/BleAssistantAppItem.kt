/*
 * Describes one app entry. Every field has a default, so it can be built without arguments.
 */
package com.pelletra.function.entity

data class BleAssistantAppItem(
    val appId: Int = 0,
    val iconUrl: String = "",
    val appName: String = "",
    val packageName: String = ""
)
