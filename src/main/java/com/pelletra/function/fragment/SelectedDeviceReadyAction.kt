/*
 * Binds a device to an action, returning a no-argument lambda that calls action(device).
 */
package com.pelletra.function.fragment

import com.pelletra.function.entity.BleDeviceInfo

private fun selectedDeviceReadyAction(action: (BleDeviceInfo) -> Unit, device: BleDeviceInfo): () -> Unit = {
    action(device)
}
