/*
 * Extension that returns a lambda calling the fragment's startFindDevice each time it runs.
 */
package com.pelletra.function.fragment

internal fun BluetoothBoundFragment.smartControlFindDeviceAction(): () -> Unit = {
    startFindDevice()
}
