/*
 * Permission callback that opens the "fun/ble/scan" route once permission is granted and does
 * nothing when it is denied.
 */
package com.pelletra.function.fragment

import com.pelletra.baselib.uitls.PermissionHelper
import com.therouter.TheRouter

private val ScanPermissionCallback = object : PermissionHelper.PermissionCallback {
    override fun onGranted() {
        TheRouter.build("fun/ble/scan").navigation()
    }
    override fun onDenied() {}
}
