/*
 * Extension lambda that writes the restart command through bleManager and then shows a toast.
 */
package com.pelletra.function.fragment

import com.pelletra.baselib.ble.BleCommandCode

internal fun BluetoothBoundFragment.smartControlRestartAction(): () -> Unit = {
    bleManager.writeData(BleCommandCode.XM_BYTE_RESTART)
    toast("重启指令已发送")
}
