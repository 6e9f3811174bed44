package com.pelletra.function.repository

/**
 * 静默操作结果。
 */
data class BleAssistantQuietResult(
    val success: Boolean,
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
