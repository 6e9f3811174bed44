package com.pelletra.function.fragment

/**
 * Wraps the find command as a deferred action so it can run after connecting.
 */
private fun BluetoothBoundFragment.smartControlFindDeviceAction(): () -> Unit = {
    startFindDevice()
}
