/*
 * Keeps the BLE device history as a single JSON array string in a private SharedPreferences file.
 * Each operation reads or rewrites that whole string. Every MAC passes through normalizeMac on
 * both write and read, so matching ignores case and surrounding spaces. saveDevice and
 * removeDevice load the list, edit it in memory, then write it back.
 */
package com.pelletra.function.repository

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.pelletra.function.entity.BleDeviceInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 蓝牙设备本地历史仓库。
 */
class BleDeviceRepository private constructor(context: Context) {

    companion object {
        private const val SP_NAME = "ble_device_history"
        private const val KEY_DEVICES = "devices"

        /**
         * 单例实例持有引用。
         * 使用 @Volatile 保证多线程可见性。
         */
        @Volatile
        private var instance: BleDeviceRepository? = null

        /**
         * The second null check inside synchronized stops two threads from each creating an
         * instance. The application context is kept, so no Activity is held.
         */
        fun getInstance(context: Context): BleDeviceRepository {
            return instance ?: synchronized(this) {
                instance ?: BleDeviceRepository(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }

    /** 保存历史设备信息的 SharedPreferences。 */
    private val sp: SharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    /** 用于把设备列表和 JSON 字符串互转。 */
    private val gson = Gson()

    /**
     * 保存单个设备到历史记录。
     *
     * 保存规则：
     * 1. 按设备 MAC 地址去重
     * 2. 命中已有 MAC 时，用新记录替换旧记录
     * 3. 新设备默认追加到历史顶部
     */
    fun saveDevice(device: BleDeviceInfo) {
        val normalizedDevice = device.copy(deviceMac = normalizeMac(device.deviceMac))
        val current = getDeviceHistory().toMutableList()
        // Stored MACs are normalized before comparing, so ' aa:bb ' and 'AA:BB' count as one
        // device, and every earlier match is dropped.
        current.removeAll { normalizeMac(it.deviceMac) == normalizedDevice.deviceMac }
        // Inserting at index 0 keeps the history newest-first.
        current.add(0, normalizedDevice)
        sp.edit { putString(KEY_DEVICES, gson.toJson(current)) }
    }

    /**
     * 用传入的设备列表整体覆盖本地历史。
     */
    fun replaceDevices(devices: List<BleDeviceInfo>) {
        val normalizedDevices = devices.map { device ->
            // 统一在落盘前整理 MAC，避免大小写和空格差异。
            device.copy(deviceMac = normalizeMac(device.deviceMac))
        }
        sp.edit { putString(KEY_DEVICES, gson.toJson(normalizedDevices)) }
    }

    /**
     * 获取设备历史记录。
     *
     * 这里始终从 SharedPreferences 里反序列化最新 JSON，
     * 解析失败时返回空列表。
     */
    fun getDeviceHistory(): List<BleDeviceInfo> {
        val json = sp.getString(KEY_DEVICES, null) ?: return emptyList()
        return try {
            // Gson can return null, for example for the JSON text null, hence the nullable type
            // and orEmpty below.
            val devices: List<BleDeviceInfo>? = gson.fromJson(
                json,
                object : TypeToken<List<BleDeviceInfo>>() {}.type
            )
            // 读取历史时再做一次规范化。
            devices.orEmpty().map { device ->
                device.copy(deviceMac = normalizeMac(device.deviceMac))
            }
        } catch (_: Exception) {
            // Unparseable JSON yields an empty list, while the stored string stays until the next
            // write or clearHistory.
            emptyList()
        }
    }

    /**
     * 删除单个指定设备。
     *
     * 这里按规范化后的 mac 来过滤。
     */
    fun removeDevice(mac: String) {
        val normalizedMac = normalizeMac(mac)
        val current = getDeviceHistory().toMutableList()
        current.removeAll { normalizeMac(it.deviceMac) == normalizedMac }
        sp.edit { putString(KEY_DEVICES, gson.toJson(current)) }
    }

    /**
     * 删除全部设备历史记录。
     */
    fun clearHistory() {
        sp.edit { remove(KEY_DEVICES) }
    }

    /**
     * 统一设备 MAC 的内部比较格式：去除首尾空格并转为大写。
     */
    private fun normalizeMac(mac: String?): String {
        // A null MAC becomes an empty string, so all entries with a null MAC compare equal to each
        // other.
        return mac.orEmpty().trim().uppercase()
    }
}
