/*
 * Opens the "fun/call/reminder" route and passes the device's name and MAC as the string extras
 * deviceName and deviceMac.
 */
package com.pelletra.function.fragment

import com.pelletra.function.entity.BleDeviceInfo
import com.therouter.TheRouter

private val SmartControlNavigation: (BleDeviceInfo) -> Unit = { device ->
    TheRouter.build("fun/call/reminder")
        .withString("deviceName", device.deviceName)
        .withString("deviceMac", device.deviceMac)
        .navigation()
}
