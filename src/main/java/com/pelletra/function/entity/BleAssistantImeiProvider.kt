/*
 * Picks the IMEI string used to identify a BLE device. When no usable IMEI exists, it builds a
 * placeholder from the MAC address. Blank values and values starting with the placeholder prefix
 * both count as placeholders.
 */
package com.pelletra.function.entity

import java.util.Locale

object BleAssistantImeiProvider {
    private const val PLACEHOLDER_PREFIX = "BLE_"

    fun fromDevice(device: BleDeviceInfo): String {
        return device.imei.ifBlank { fromMac(device.deviceMac) }
    }

    fun isPlaceholder(imei: String?): Boolean {
        val value = imei.orEmpty().trim()
        return value.isBlank() || value.startsWith(PLACEHOLDER_PREFIX)
    }

    /**
     * A non-placeholder value wins first, then any non-blank placeholder. Only when both are blank
     * is an IMEI built from the MAC.
     */
    fun resolveBest(primary: String?, secondary: String?, mac: String?): String {
        val p = primary.orEmpty().trim()
        val s = secondary.orEmpty().trim()

        if (!isPlaceholder(p)) return p
        if (!isPlaceholder(s)) return s
        if (p.isNotBlank()) return p
        if (s.isNotBlank()) return s
        return fromMac(mac)
    }

    fun fromMac(mac: String?): String {
        val normalized = mac
            .orEmpty()
            .trim()
            .uppercase(Locale.ROOT)
            .replace(":", "")
        // For example, " aa:bb:cc " becomes "BLE_AABBCC". The blank-MAC fallback also starts with
        // the prefix, so isPlaceholder treats it as a placeholder.
        return if (normalized.isBlank()) "BLE_UNKNOWN_DEVICE" else PLACEHOLDER_PREFIX + normalized
    }
}
