/*
 * Extension lambda that writes the shutdown command through bleManager and then shows a toast.
 */
package com.pelletra.function.fragment

import com.pelletra.baselib.ble.BleCommandCode

internal fun BluetoothBoundFragment.smartControlShutdownAction(): () -> Unit = {
    bleManager.writeData(BleCommandCode.XM_BYTE_SHUT_DOWN)
    toast("关机指令已发送")
}
