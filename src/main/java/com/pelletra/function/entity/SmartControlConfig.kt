/*
 * Maps function codes to drawable icons and default titles, and builds the SmartControlItem list
 * to display. resolveItems chooses the source: the fixed default list when there is no device or
 * its functionList is empty, otherwise the device's own functions. Device functions whose code has
 * no entry in iconMap are dropped, so a device that reports only unknown codes yields an empty
 * list rather than the defaults.
 */
package com.pelletra.function.entity

import com.pelletra.function.R

object SmartControlConfig {
    const val CODE_MESSAGE = "message"
    const val CODE_CALL = "call"
    const val CODE_FIND = "find"
    const val CODE_CAMERA = "camera"
    const val CODE_SHUTDOWN = "shutdown"
    const val CODE_RESTART = "restart"

    /**
     * Only codes present here survive fromFunctionList, so adding a new code requires adding an
     * icon.
     */
    private val iconMap = mapOf(
        CODE_MESSAGE to R.drawable.ic_ble_message,
        CODE_CALL to R.drawable.ic_ble_call,
        CODE_FIND to R.drawable.ic_ble_find,
        CODE_CAMERA to R.drawable.ic_ble_camera,
        CODE_SHUTDOWN to R.drawable.ic_ble_shutdown,
        CODE_RESTART to R.drawable.ic_ble_restart
    )

    private val defaultTitleMap = mapOf(
        CODE_MESSAGE to "消息通知",
        CODE_CALL to "来电提醒",
        CODE_FIND to "查找设备",
        CODE_CAMERA to "遥控拍照",
        CODE_SHUTDOWN to "手表关机",
        CODE_RESTART to "手表重启"
    )

    private val defaultOrder = listOf(
        CODE_MESSAGE, CODE_CALL, CODE_FIND, CODE_CAMERA, CODE_SHUTDOWN, CODE_RESTART
    )

    /**
     * Items follow defaultOrder; the fallbacks would give the raw code as title and iconRes 0 if a
     * map lacked the code.
     */
    fun defaultItems(): List<SmartControlItem> = defaultOrder.map { code ->
        SmartControlItem(
            functionCode = code,
            title = defaultTitleMap[code] ?: code,
            iconRes = iconMap[code] ?: 0
        )
    }

    // Functions without a known icon are skipped
    fun fromFunctionList(list: List<BleAssistantFunction>): List<SmartControlItem> = list.mapNotNull { func ->
        val icon = iconMap[func.functionCode] ?: return@mapNotNull null
        // A blank functionName falls back to the default title, then to the code itself.
        SmartControlItem(
            functionCode = func.functionCode,
            title = func.functionName.ifBlank { defaultTitleMap[func.functionCode] ?: func.functionCode },
            iconRes = icon
        )
    }

    fun resolveItems(device: BleDeviceInfo?): List<SmartControlItem> {
        if (device == null) return defaultItems()
        return if (device.functionList.isEmpty()) {
            defaultItems()
        } else {
            fromFunctionList(device.functionList)
        }
    }
}
