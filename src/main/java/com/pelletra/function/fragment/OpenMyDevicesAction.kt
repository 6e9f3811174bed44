/*
 * Lambda that opens the "fun/ble/mydevices" route through TheRouter when invoked.
 */
package com.pelletra.function.fragment

import com.therouter.TheRouter

private val OpenMyDevicesAction = { TheRouter.build("fun/ble/mydevices").navigation() }
