/*
 * Tracks which BLE device is being connected and which MAC the banner should prefer, and turns
 * each connection event into a ConnectionChange that tells the caller what to do next. A connect
 * starts with beginAutoConnect or beginUserConnect. onConnectionChanged then clears that state,
 * handing back the deferred action on success or a failed device name on disconnect.
 * resolveSelectedMac and consumePreferredSelection let the preferred MAC override the banner's own
 * selection.
 */
package com.pelletra.function.fragment

import com.pelletra.function.entity.BleDeviceInfo

class BleDeviceConnectionCoordinator {

    /**
     * Outcome of one connection event. Every field defaults to "nothing to do".
     */
    data class ConnectionChange(
        val failedDeviceName: String? = null,
        val actionToRun: (() -> Unit)? = null,
        val suppressNotConnectedPrompt: Boolean = false
    )

    var connectingMac: String? = null
        private set

    /**
     * While non-null, this wins over the caller's selection in resolveSelectedMac. It is cleared
     * by a page swipe or by consumePreferredSelection.
     */
    private var preferredBannerDeviceMac: String? = null
    private var pendingConnectMac: String? = null
    private var pendingConnectName: String? = null
    private var pendingDeviceAction: (() -> Unit)? = null

    fun beginAutoConnect(deviceMac: String?) {
        preferredBannerDeviceMac = deviceMac
        connectingMac = deviceMac
    }

    /**
     * Unlike auto-connect, this also stores a name and a deferred action. Success runs the action,
     * and a disconnect reports the name.
     */
    fun beginUserConnect(device: BleDeviceInfo, action: () -> Unit) {
        connectingMac = device.deviceMac
        preferredBannerDeviceMac = device.deviceMac
        pendingConnectMac = device.deviceMac
        pendingConnectName = device.deviceName
        pendingDeviceAction = action
    }

    /**
     * A null pending MAC equals a null argument, so isPendingConnect(null) is true when nothing is
     * pending.
     */
    fun isPendingConnect(deviceMac: String?): Boolean = pendingConnectMac.equals(deviceMac, ignoreCase = true)

    fun onBannerPageSelected() {
        preferredBannerDeviceMac = null
    }

    fun onConnectionChanged(connected: Boolean, connectedMac: String?): ConnectionChange {
        if (connected) {
            if (!connectedMac.isNullOrBlank()) {
                preferredBannerDeviceMac = connectedMac
            }

            // Matching ignores case: connecting "AA:BB" and then receiving "aa:bb" still clears
            // connectingMac.
            if (connectingMac.equals(connectedMac, ignoreCase = true)) {
                connectingMac = null
            }

            // The pending state is cleared before returning, so the action is handed out only once
            // per user connect.
            if (pendingConnectMac.equals(connectedMac, ignoreCase = true)) {
                val action = pendingDeviceAction
                clearPending()
                return ConnectionChange(actionToRun = action)
            }

            return ConnectionChange()
        }

        // On disconnect: a user-initiated connect reports the device name as failed,
        // an auto-connect in progress only suppresses the "not connected" prompt.
        val hadPendingAction = pendingDeviceAction
        // Example: after an auto-connect, a disconnect gives a null name and true, which
        // suppresses the prompt. After a user connect, it gives the stored name, or the fallback
        // label if that name was null, and false.
        val hadConnectingAction = hadPendingAction == null && !connectingMac.isNullOrBlank()
        val failedName = hadPendingAction?.let { pendingConnectName ?: "设备" }
        connectingMac = null
        if (hadPendingAction != null) {
            clearPending()
        }

        return ConnectionChange(
            failedDeviceName = failedName,
            suppressNotConnectedPrompt = hadConnectingAction
        )
    }

    fun resolveSelectedMac(currentSelectedMac: String?): String? {
        return preferredBannerDeviceMac ?: currentSelectedMac
    }

    // Drops the preferred MAC once that device shows up in the available list.
    fun consumePreferredSelection(availableDevices: List<BleDeviceInfo>) {
        if (preferredBannerDeviceMac.isNullOrBlank()) return
        if (availableDevices.any { it.deviceMac.equals(preferredBannerDeviceMac, ignoreCase = true) }) {
            preferredBannerDeviceMac = null
        }
    }

    private fun clearPending() {
        pendingConnectMac = null
        pendingConnectName = null
        pendingDeviceAction = null
    }
}
