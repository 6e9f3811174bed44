package com.pelletra.baselib

/** Route paths of function screens that other modules open. */
object ServicePath {
    const val DEVICE_MANAGER = "fun/ble/mydevices"
    const val BLUETOOTH_SEARCH = "fun/ble/search"
    const val CALL_REMINDER = "fun/call/reminder"
}
