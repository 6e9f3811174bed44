/*
 * Extension functions wrap Bluetooth adapter and device calls so that a missing permission gives
 * false or null instead of a SecurityException. The permission helpers pick the runtime
 * permissions by API level: Android 12 (S) and later use BLUETOOTH_CONNECT and BLUETOOTH_SCAN, and
 * earlier versions use BLUETOOTH, plus BLUETOOTH_ADMIN for scanning. Wrappers that take an
 * optional Context check the connect permission first. Without a Context they rely only on
 * catching the exception.
 */
package com.pelletra.baselib.ble

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import java.io.IOException
import java.util.UUID

/**
 * 权限安全扩展函数
 */

fun Context.hasBluetoothConnectPermission(): Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.BLUETOOTH_CONNECT
        ) == PackageManager.PERMISSION_GRANTED
    } else {
        ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.BLUETOOTH
        ) == PackageManager.PERMISSION_GRANTED
    }
}

fun Context.hasBluetoothScanPermission(): Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.BLUETOOTH_SCAN
        ) == PackageManager.PERMISSION_GRANTED
    } else {
        // Before S, scanning needs both the legacy BLUETOOTH grant and BLUETOOTH_ADMIN.
        ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.BLUETOOTH
        ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.BLUETOOTH_ADMIN
                ) == PackageManager.PERMISSION_GRANTED
    }
}

// BluetoothAdapter安全扩展函数

/**
 * 安全检查蓝牙是否已启用
 */
fun BluetoothAdapter.safeIsEnabled(context: Context? = null): Boolean {
    // A false result here cannot be told apart from Bluetooth being switched off.
    if (context != null && !context.hasBluetoothConnectPermission()) {
        return false
    }
    
    return try {
        isEnabled
    } catch (e: SecurityException) {
        false
    }
}

/**
 * 安全获取远程蓝牙设备
 */
fun BluetoothAdapter.safeGetRemoteDevice(address: String): BluetoothDevice? {
    return try {
        // getRemoteDevice throws IllegalArgumentException for a string that is not a valid
        // hardware address, and both failure kinds map to null.
        getRemoteDevice(address)
    } catch (e: IllegalArgumentException) {
        null
    } catch (e: SecurityException) {
        null
    }
}

/**
 * 安全开始蓝牙扫描
 */
fun BluetoothAdapter.safeStartDiscovery(): Boolean {
    return try {
        // False covers both a start the platform refuses and a missing permission.
        startDiscovery()
    } catch (e: SecurityException) {
        false
    }
}

/**
 * 安全取消蓝牙扫描
 */
fun BluetoothAdapter.safeCancelDiscovery(): Boolean {
    return try {
        cancelDiscovery()
    } catch (e: SecurityException) {
        false
    }
}

// BluetoothDevice安全扩展函数

/**
 * 安全获取蓝牙设备名称
 */
fun BluetoothDevice.safeName(context: Context? = null): String? {
    if (context != null && !context.hasBluetoothConnectPermission()) {
        return null
    }
    
    return try {
        name
    } catch (e: SecurityException) {
        null
    }
}

/**
 * 安全获取蓝牙设备配对状态
 */
fun BluetoothDevice.safeBondState(context: Context? = null): Int? {
    if (context != null && !context.hasBluetoothConnectPermission()) {
        return null
    }
    
    return try {
        // Null means the state could not be read, which is distinct from BOND_NONE.
        bondState
    } catch (e: SecurityException) {
        null
    }
}

/**
 * 安全创建RFCOMM连接套接字
 */
@Throws(IOException::class)
fun BluetoothDevice.safeCreateRfcommSocketToServiceRecord(
    uuid: UUID,
    context: Context? = null
): BluetoothSocket? {
    if (context != null && !context.hasBluetoothConnectPermission()) {
        return null
    }
    
    // Only SecurityException is caught; an IOException from socket creation reaches the caller, as
    // the @Throws annotation declares.
    return try {
        createRfcommSocketToServiceRecord(uuid)
    } catch (e: SecurityException) {
        null
    }
}
