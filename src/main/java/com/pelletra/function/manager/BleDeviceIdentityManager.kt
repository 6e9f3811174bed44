package com.pelletra.function.manager

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import com.pelletra.baselib.ble.safeGetRemoteDevice
import com.pelletra.function.api.FuncApi
import com.pelletra.function.entity.BleAssistantImeiProvider
import com.pelletra.function.entity.BleDeviceInfo
import com.pelletra.function.repository.BleAssistantRepository
import com.pelletra.function.repository.BleDeviceRepository
import com.pelletra.network.net.HttpUtils
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The account-side identity of the Bluetooth watches. Once started, each watch that connects is bound to the
 * account (a watch that is already known, or that its QR code bound before connecting, only has its connection
 * reported), kept in the local history and the bound state, and announced with
 * "com.pelletra.ble.device.identity.updated"; the outcome goes out as "com.pelletra.ble.device.identity.sync.result".
 * Also forgets the phone's pairing with a watch that is unbound.
 */
object BleDeviceIdentityManager {
    private const val TAG = "BleDeviceIdentity"

    /**
     * Non-null once init has run; init and syncConnectedIdentity both check it.
     */
    private var appContext: Context? = null
    private var pendingMac: String? = null
    private var pendingImei: String? = null
    private val scope = MainScope()
    private val repository by lazy { BleAssistantRepository(HttpUtils.create(FuncApi::class.java)) }

    private val connectionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Only connections are handled; disconnects and intents without the flag are ignored.
            if (intent?.getBooleanExtra("connected", false) != true) return
            intent.getStringExtra("device_mac")?.let(::syncConnectedIdentity)
        }
    }

    fun init(context: Context) {
        // A second init returns here, so the receiver is registered only once.
        if (appContext != null) return
        appContext = context.applicationContext
        val filter = IntentFilter("com.pelletra.ble.connection.state")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the flag limits the receiver to the app's own broadcasts; Android 14
            // rejects a context receiver without an exported flag.
            appContext!!.registerReceiver(connectionReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            appContext!!.registerReceiver(connectionReceiver, filter)
        }
    }

    /** The watch at [mac] was bound with [imei] before its connection. */
    fun markPreBoundIdentity(mac: String, imei: String) {
        // Trimmed and uppercased so it compares equal to the address built in
        // syncConnectedIdentity.
        pendingMac = mac.trim().uppercase()
        pendingImei = imei
    }

    fun clearPendingPreBoundIdentity() {
        pendingMac = null
        pendingImei = null
    }

    private fun syncConnectedIdentity(mac: String) {
        val context = appContext ?: return
        val address = mac.trim().uppercase()
        val history = BleDeviceRepository.getInstance(context)
        val stored = history.getDeviceHistory().firstOrNull { it.deviceMac.equals(address, ignoreCase = true) }
        // The pre-bound IMEI counts only for the same MAC, and the mark is cleared either way, so
        // it never carries over to a later connection.
        val preBoundImei = pendingImei.takeIf { pendingMac == address }
        clearPendingPreBoundIdentity()
        val imei = BleAssistantImeiProvider.resolveBest(preBoundImei, stored?.imei, address)
        val name = BleDeviceNameResolver.resolve(
            context, BluetoothAdapter.getDefaultAdapter()?.safeGetRemoteDevice(address), stored?.deviceName
        )
        scope.launch {
            // A watch already known or bound by QR code only reports the connection; any other is
            // bound first.
            val result = if (preBoundImei != null || stored != null) {
                repository.reportConnectSuccessQuiet(imei, address, name)
            } else {
                repository.syncBindAndReport(imei, address, name)
            }
            Log.d(TAG, "sync $address: success=${result.success} ${result.displayMessage}")
            // History, the saved bound state and the update broadcast follow only success; the
            // result broadcast goes out either way.
            if (result.success) {
                // copy keeps the stored entry's other fields; a new watch starts from an empty
                // BleDeviceInfo.
                history.saveDevice((stored ?: BleDeviceInfo()).copy(imei = imei, deviceName = name, deviceMac = address))
                context.getSharedPreferences("ble_bind", Context.MODE_PRIVATE).edit()
                    .putBoolean("is_bound", true)
                    .putString("device_name", name)
                    .putString("device_mac", address)
                    .putString("device_imei", imei)
                    .apply()
                context.sendBroadcast(
                    Intent("com.pelletra.ble.device.identity.updated").setPackage(context.packageName)
                        .putExtra("device_identity_mac", address)
                )
            }
            context.sendBroadcast(
                Intent("com.pelletra.ble.device.identity.sync.result").setPackage(context.packageName)
                    .putExtra("device_identity_sync_success", result.success)
                    .putExtra("device_identity_sync_message", result.displayMessage)
                    .putExtra("device_identity_sync_mac", address)
            )
        }
    }

    /**
     * Forgets the phone's pairing with the watch at [mac]. BluetoothDevice.removeBond is a hidden call that the
     * system may refuse; the user can then still forget the watch in the system's Bluetooth settings.
     */
    @SuppressLint("MissingPermission")
    fun removeBondForMac(mac: String): Boolean {
        val address = mac.trim().uppercase()
        val adapter = BluetoothAdapter.getDefaultAdapter() ?: return false
        // checkBluetoothAddress accepts only uppercase hex, hence the uppercase above.
        if (!BluetoothAdapter.checkBluetoothAddress(address)) return false
        return try {
            val device = adapter.getRemoteDevice(address)
            // A result that is not a Boolean, or any exception from the reflective call, comes
            // back as false.
            device.javaClass.getMethod("removeBond").invoke(device) as? Boolean ?: false
        } catch (e: Exception) {
            Log.w(TAG, "removeBondForMac: $address", e)
            false
        }
    }
}
