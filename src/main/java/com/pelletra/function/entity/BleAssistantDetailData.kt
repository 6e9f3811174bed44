/*
 * Groups imei, mac, image URL, BLE name and a BleAssistantFunction list. All fields have defaults,
 * so no argument is required.
 */
package com.pelletra.function.entity

data class BleAssistantDetailData(
    val imei: String = "",
    val mac: String = "",
    val imageUrl: String = "",
    val bleName: String = "",
    val functionList: List<BleAssistantFunction> = emptyList()
)
