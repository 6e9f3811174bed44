/*
 * Builds or updates a BleDeviceInfo from BLE assistant data. Non-blank incoming fields win, and
 * blank ones fall back field by field to the existing record. Both functions choose the IMEI
 * through resolveBest.
 */
package com.pelletra.function.entity

/**
 * Connection state, battery and function list come only from local. When local is null they
 * default to false, "--%", -1 and an empty list.
 */
fun BleAssistantDeviceItem.toBleDeviceInfo(local: BleDeviceInfo? = null): BleDeviceInfo {
    val resolvedImei = BleAssistantImeiProvider.resolveBest(
        primary = imei,
        secondary = local?.imei,
        mac = mac.ifBlank { local?.deviceMac }
    )
    return BleDeviceInfo(
        imei = resolvedImei,
        deviceName = bleName.ifBlank { local?.deviceName ?: "蓝牙手表" },
        deviceMac = mac.ifBlank { local?.deviceMac ?: "" },
        connected = local?.connected ?: false,
        connecting = local?.connecting ?: false,
        battery = local?.battery ?: "--%",
        batteryLevel = local?.batteryLevel ?: -1,
        imageUrl = imageUrl.ifBlank { local?.imageUrl ?: "" },
        functionList = local?.functionList ?: emptyList()
    )
}

fun BleAssistantDetailData.mergeInto(device: BleDeviceInfo): BleDeviceInfo {
    val resolvedImei = BleAssistantImeiProvider.resolveBest(
        primary = imei,
        secondary = device.imei,
        mac = mac.ifBlank { device.deviceMac }
    )
    return device.copy(
        imei = resolvedImei,
        deviceName = bleName.ifBlank { device.deviceName },
        deviceMac = mac.ifBlank { device.deviceMac },
        imageUrl = imageUrl.ifBlank { device.imageUrl },
        functionList = functionList
    )
}
