/*
 * Extension lambda that defers handleUnbind for the given position and device until it is invoked.
 */
package com.pelletra.function.fragment

import com.pelletra.function.entity.BleDeviceInfo

internal fun BluetoothBoundFragment.unbindDeviceAction(position: Int, device: BleDeviceInfo): () -> Unit = {
    handleUnbind(position, device)
}
