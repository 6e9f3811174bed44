/*
 * Chooses a device display name: the first non-blank value among the safeName result, localName
 * and fallbackName, in that order.
 */
package com.pelletra.function.manager

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.pelletra.baselib.ble.safeName

object BleDeviceNameResolver {

    fun resolve(
        context: Context,
        device: BluetoothDevice?,
        localName: String?,
        fallbackName: String? = null
    ): String {
        val systemName = device?.safeName(context)
        if (!systemName.isNullOrBlank()) {
            return systemName
        }

        if (!localName.isNullOrBlank()) {
            return localName
        }

        if (!fallbackName.isNullOrBlank()) {
            return fallbackName
        }

        // Reached only when all three candidates are null or blank, so the result is never empty.
        return "蓝牙手表"
    }
}
