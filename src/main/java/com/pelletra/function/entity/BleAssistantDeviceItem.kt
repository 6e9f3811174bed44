/*
 * Holds one device entry with its IMEI, MAC, image URL and BLE name, each defaulting to empty.
 */
package com.pelletra.function.entity

data class BleAssistantDeviceItem(
    val imei: String = "",
    val mac: String = "",
    val imageUrl: String = "",
    val bleName: String = ""
)
