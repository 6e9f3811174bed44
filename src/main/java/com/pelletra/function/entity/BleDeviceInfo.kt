/*
 * Mutable holder for one Bluetooth device's connection, battery, image and function-list state.
 */
package com.pelletra.function.entity

/**
 * Every field has a placeholder default, so an instance can be built with no arguments.
 */
data class BleDeviceInfo(
    var imei: String = "",
    var deviceName: String = "蓝牙手表",
    var deviceMac: String = "--:--:--:--",
    var connected: Boolean = false,
    var connecting: Boolean = false,
    var battery: String = "--%",
    var batteryLevel: Int = -1,
    var imageUrl: String = "",
    var functionList: List<BleAssistantFunction> = emptyList()
) {
}
