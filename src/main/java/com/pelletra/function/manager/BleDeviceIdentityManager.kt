package com.pelletra.function.manager

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.util.Log

/**
 * The phone-side identity of the Bluetooth watches: here, the phone's pairing with a watch that is unbound.
 */
object BleDeviceIdentityManager {
    private const val TAG = "BleDeviceIdentity"

    /**
     * Forgets the phone's pairing with the watch at [mac]. BluetoothDevice.removeBond is a hidden call that the
     * system may refuse; the user can then still forget the watch in the system's Bluetooth settings.
     */
    @SuppressLint("MissingPermission")
    fun removeBondForMac(mac: String): Boolean {
        val address = mac.trim().uppercase()
        val adapter = BluetoothAdapter.getDefaultAdapter() ?: return false
        if (!BluetoothAdapter.checkBluetoothAddress(address)) return false
        return try {
            val device = adapter.getRemoteDevice(address)
            device.javaClass.getMethod("removeBond").invoke(device) as? Boolean ?: false
        } catch (e: Exception) {
            Log.w(TAG, "removeBondForMac: $address", e)
            false
        }
    }
}
