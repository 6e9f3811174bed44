package com.pelletra.function.repository

import com.pelletra.function.entity.BleAssistantDeviceItem

/**
 * 静默设备分页结果。
 */
data class BleAssistantDevicePageQuietResult(
    val success: Boolean,
    val list: List<BleAssistantDeviceItem> = emptyList(),
    val code: Int = -1,
    val msg: String = "",
    val err: String = ""
) {

    /**
     * 首选 msg，缺失时再回退到 err。
     */
    val displayMessage: String
        get() = msg.ifBlank { err }
}
