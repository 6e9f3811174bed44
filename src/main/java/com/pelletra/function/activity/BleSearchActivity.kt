/*
 * Runs the screen that searches for nearby BLE devices and pairs with or connects to one of them.
 * At data load it first suspends background auto-reconnect. It then passes through a chain of
 * checks before scanning: runtime permissions, the system location switch, and Bluetooth being on.
 * Scanning goes through the shared BLEClientManager, and one callback feeds scan results,
 * connection changes and errors back into the device list and the pairing dialog. Tapping a device
 * stops the scan, may ask to replace the current connection, and then either connects at once if
 * the device is bonded or asks the user first. The flags isScanning, isPairingInProgress and
 * pendingDevice link these steps, and onDestroy clears the callback and resumes auto-reconnect.
 */
package com.pelletra.function.activity


import com.therouter.router.Route
import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.NoEdgeEffectFactory
import com.pelletra.baselib.ServiceUrlBuilder
import com.pelletra.baselib.activity.WebActivity
import com.pelletra.baselib.ble.BLEClientManager
import com.pelletra.baselib.ble.BleConnectionService
import com.pelletra.baselib.ble.hasBluetoothConnectPermission
import com.pelletra.baselib.ble.safeBondState
import com.pelletra.baselib.ble.safeName
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.baselib.uitls.Ucrop
import com.pelletra.baselib.widget.PermissionDialog
import com.pelletra.common.utils.KVUtil
import com.pelletra.function.adapter.BleDeviceAdapter
import com.pelletra.function.manager.BleDeviceIdentityManager
import com.pelletra.function.widget.BleDialogHelper
import com.pelletra.function.widget.BlePairingDialog
import com.bumptech.glide.Glide
import com.permissionx.guolindev.PermissionX
import com.pelletra.function.R

@Route(path = "fun/ble/search")
class BleSearchActivity : BaseActivity() {

    companion object {
        /**
         * onScanResult upper-cases each address before comparing it with this prefix, so a
         * lower-case address still matches; any address without the prefix is dropped.
         */
        private const val MAC_PREFIX = "40:45:DA"
        /**
         * onActivityResult tells these apart: REQUEST_ENABLE_BT resumes the check chain, and
         * REQUEST_HELP with RESULT_OK restarts searching if idle.
         */
        private const val REQUEST_ENABLE_BT = 1002
        private const val REQUEST_HELP = 1003
    }

    /**
     * Shared instance: startScan installs this screen's callback on it, replacing any earlier one,
     * and onDestroy sets the callback to null.
     */
    private val bleManager: BLEClientManager = BLEClientManager.getInstance()

    private lateinit var adapter: BleDeviceAdapter
    /**
     * Both adapter and pairingDialog are created in initView, so the scan callback, the dialog
     * listeners and onDestroy all rely on initView having run first.
     */
    private lateinit var pairingDialog: BlePairingDialog
    /**
     * This is the device the user last chose. Allow and retry reconnect to it, and the identity
     * sync receiver checks its address before the connected device's address.
     */
    private var pendingDevice: BluetoothDevice? = null
    /**
     * Set just before system location settings open, so that onResume checks the switch exactly
     * once on return.
     */
    private var pendingLocationSettings = false

    private val flTitleBar: FrameLayout by lazy {
        findViewById(R.id.fl_title_bar)
    }
    private val ivScanAnimation: ImageView by lazy {
        findViewById(R.id.iv_scan_animation)
    }
    private val tvScanStatus: TextView by lazy {
        findViewById(R.id.tv_scan_status)
    }
    private val tvScanTip: TextView by lazy {
        findViewById(R.id.tv_scan_tip)
    }
    private val tvStopScan: TextView by lazy {
        findViewById(R.id.tv_stop_scan)
    }
    private val tvSearchHelp: TextView by lazy {
        findViewById(R.id.tv_search_help)
    }
    private val rvDevices: RecyclerView by lazy {
        findViewById(R.id.rv_devices)
    }

    /**
     * The bottom button chooses between stop and restart from this flag, and onError stops the
     * scan and shows a toast only while it is true.
     */
    private var isScanning = false
    /**
     * True from connectDevice until success, reject, cancel, complete or failure; a disconnect or
     * error shows the failure dialog only while it is set, so unrelated disconnects stay silent.
     */
    private var isPairingInProgress = false
    /**
     * Lets suspend and resume each run once per screen, and restarts the service only if this
     * screen stopped it.
     */
    private var autoReconnectSuspended = false

    override fun layoutId(): Int = R.layout.activity_ble_search

    override fun initTitle() {
        DefaultNavigationBar.Builder(this, flTitleBar)
            .setTitle("添加设备")
            .builder()
    }

    override fun initView() {
        pairingDialog = BlePairingDialog(this).apply {
            // Reject and cancel both clear the pairing flag and reset the list rows; only cancel
            // also calls disconnect on the manager.
            setOnRejectListener {
                isPairingInProgress = false
                adapter.setDisconnected()
            }
            setOnAllowListener {
                // Allow and retry reuse pendingDevice, which is set by proceedPairRequest or
                // connectDevice; if it is null, nothing happens.
                pendingDevice?.let(::connectDevice)
            }
            setOnCancelListener {
                isPairingInProgress = false
                bleManager.disconnect()
                adapter.setDisconnected()
            }
            setOnCompleteListener {
                isPairingInProgress = false
                dismiss()
            }
            setOnRetryListener {
                pendingDevice?.let(::connectDevice)
            }
            setOnViewReasonListener {
                openFailureWebPage("connectionFailed.html")
            }
        }

        // A row tap goes through showPairRequest, which stops scanning before any dialog appears.
        adapter = BleDeviceAdapter { device ->
            showPairRequest(device)
        }

        rvDevices.layoutManager = LinearLayoutManager(this)
        rvDevices.edgeEffectFactory = NoEdgeEffectFactory()
        rvDevices.adapter = adapter

        // When idle, this throttled button restarts the whole permission, location and Bluetooth
        // chain instead of calling startScan directly.
        tvStopScan.setOnClickListenerWithThrottle {
            if (isScanning) {
                stopScan()
            } else {
                checkPermissionsAndScan()
            }
        }
        tvSearchHelp.setOnClickListenerWithThrottle {
            openFailureWebPage("searchFailed.html")
        }
    }

    /**
     * Builds a help page URL from the stored token and waAcctId, passes it through
     * Ucrop.loadH5WithParams, and opens it in WebActivity.
     */
    private fun openFailureWebPage(page: String) {
        val url = ServiceUrlBuilder.buildCommon(
            token = KVUtil.getString("token") ?: "",
            waAcctId = KVUtil.getString("waAcctId").toString(),
            endUrl = page,
            showNav = true
        )
        val intent = Intent(this, WebActivity::class.java)
        intent.putExtra("name", "-1")
        intent.putExtra("url", Ucrop.loadH5WithParams(this, url))
        startActivity(intent)
    }

    override fun initData() {
        Log.d(TAG, "initData: init BLE manager and check scan preconditions")
        // Auto-reconnect is stopped before the manager is initialised, so the background service
        // and any pending connection attempt cannot compete with a pairing the user starts here.
        suspendAutoReconnectForSearch()
        bleManager.init(this)
        BleDeviceIdentityManager.init(this)
        checkPermissionsAndScan()
    }


    override fun onResume() {
        super.onResume()
        // The receiver is registered only while the screen is resumed and is paired with onPause.
        // On Android 13 and later the not-exported flag keeps out broadcasts from other apps.
        if (!identitySyncReceiverRegistered) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(identitySyncReceiver, IntentFilter("com.pelletra.ble.device.identity.sync.result"), Context.RECEIVER_NOT_EXPORTED)
            } else {
                registerReceiver(identitySyncReceiver, IntentFilter("com.pelletra.ble.device.identity.sync.result"))
            }
            identitySyncReceiverRegistered = true
        }
        // After returning from location settings the check runs with showPrompt false, so a switch
        // that is still off gives a toast instead of reopening the dialog in a loop.
        if (pendingLocationSettings) {
            pendingLocationSettings = false
            checkLocationSwitchAndScan(false)
        }
    }

    private var identitySyncReceiverRegistered = false

    // Shows identity sync failures only when they concern the device being paired or connected
    private val identitySyncReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action != "com.pelletra.ble.device.identity.sync.result") return
            // If the success extra is missing, it defaults to true and the broadcast is ignored;
            // only failures with a non-blank message go further.
            val success = intent.getBooleanExtra("device_identity_sync_success", true)
            if (success) return
            val message = intent.getStringExtra("device_identity_sync_message").orEmpty().trim()
            if (message.isBlank()) return
            val syncMac = intent.getStringExtra("device_identity_sync_mac").orEmpty()
            val targetMac = pendingDevice?.address ?: bleManager.getConnectedDeviceAddress().orEmpty()
            // The message is dropped only when both addresses are known and differ, compared
            // without regard to case. For example, a sync MAC ending in 01 against a pending one
            // ending in 02 is skipped, while an empty sync MAC is still shown.
            if (syncMac.isNotBlank() && targetMac.isNotBlank() && !syncMac.equals(targetMac, true)) return
            toast(message)
        }
    }

    override fun onPause() {
        // Any unregister error is swallowed and the flag is reset anyway, so onResume can register
        // again.
        if (identitySyncReceiverRegistered) {
            try {
                unregisterReceiver(identitySyncReceiver)
            } catch (_: Exception) {
            }
            identitySyncReceiverRegistered = false
        }
        super.onPause()
    }

    override fun start() = Unit

    override fun observe() = Unit

    private fun checkPermissionsAndScan() {
        val permissions = mutableListOf<String>()
        // On Android 12 and later, scan and connect permissions are requested together with fine
        // location; older versions request only location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions += Manifest.permission.BLUETOOTH_SCAN
            permissions += Manifest.permission.BLUETOOTH_CONNECT
        }
        permissions += Manifest.permission.ACCESS_FINE_LOCATION
        Log.d(TAG, "checkPermissionsAndScan: request permissions=$permissions")

        PermissionX.init(this)
            .permissions(permissions)
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList, _ ->
                scope.showRequestReasonDialog(
                    PermissionDialog(
                        this,
                        "为扫描并连接附近的蓝牙手表，需要使用蓝牙和位置权限。允许后，你可以在列表中看到并绑定周围的设备。",
                        deniedList
                    )
                )
            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(
                    PermissionDialog(
                        this,
                        "蓝牙或位置权限已被拒绝，需要您前往设置中手动开启。",
                        deniedList
                    )
                )
            }
            .request { allGranted, _, _ ->
                Log.d(TAG, "checkPermissionsAndScan: allGranted=$allGranted")
                // A result that arrives after the activity starts finishing is dropped, so no
                // dialog or scan starts on a dead screen.
                if (isFinishing || isDestroyed) return@request
                if (allGranted) {
                    checkLocationSwitchAndScan()
                } else {
                    toast("需要蓝牙和位置权限才能搜索设备")
                }
            }
    }

    /**
     * showPrompt defaults to true on paths the user starts; only the onResume return path passes
     * false.
     */
    private fun checkLocationSwitchAndScan(showPrompt: Boolean = true) {
        val locationEnabled = isSystemLocationEnabled()
        Log.d(TAG, "checkLocationSwitchAndScan: locationEnabled=$locationEnabled")
        if (!locationEnabled) {
            if (showPrompt) {
                BleDialogHelper.showLocationServiceConfirm(this) {
                    openLocationSettings()
                }
            } else {
                toast("请开启定位服务后再搜索设备")
            }
            return
        }
        checkBluetoothAndScan()
    }

    private fun isSystemLocationEnabled(): Boolean {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        // Before Android 9 there is no single switch, so location counts as on when either GPS or
        // the network provider is enabled, and a provider lookup that throws counts as off.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            locationManager.isLocationEnabled
        } else {
            val gpsEnabled = runCatching { locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) }
                .getOrDefault(false)
            val networkEnabled = runCatching { locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) }
                .getOrDefault(false)
            gpsEnabled || networkEnabled
        }
    }

    private fun openLocationSettings() {
        // The flag is set before launching so onResume can see it; if the launch fails, the flag
        // is cleared and the user is asked to turn location on by hand.
        runCatching {
            pendingLocationSettings = true
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }.onFailure {
            pendingLocationSettings = false
            Log.e(TAG, "openLocationSettings: failed to open location settings", it)
            toast("请手动开启定位服务")
        }
    }

    private fun checkBluetoothAndScan() {
        // This is also reached from onActivityResult, so the connect permission is checked again;
        // if it is missing, the chain goes back to the permission request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !hasBluetoothConnectPermission()) {
            checkPermissionsAndScan()
            return
        }
        if (!bleManager.isBluetoothEnabled()) {
            // With Bluetooth off, the system enable request is launched, and the chain continues
            // in onActivityResult rather than here.
            openBluetoothEnableSettings()
            return
        }
        startScan()
    }

    private fun openBluetoothEnableSettings() {
        try {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            // If no activity handles the enable request, only a toast is shown and scanning does
            // not start.
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)
        } catch (_: Exception) {
            toast("无法打开蓝牙设置")
        }
    }

    private fun startScan() {
        Log.d(
            TAG,
            "startScan: connected=${bleManager.isConnected()}, connectedMac=${bleManager.getConnectedDeviceAddress()}"
        )
        // The list is cleared and then the live connection is marked again, so the connected
        // device keeps its state on every new scan.
        adapter.clear()
        if (bleManager.isConnected()) {
            adapter.setConnected(bleManager.getConnectedDeviceAddress().orEmpty())
        }
        isScanning = true
        tvScanStatus.text = "正在扫描"
        tvScanTip.text = "搜索附近可用设备"
        tvStopScan.text = "停止搜索"
        Glide.with(this).asGif().load(R.drawable.device_scan).into(ivScanAnimation)

        bleManager.setCallback(object : BLEClientManager.BLEClientCallback {
            override fun onScanResult(device: BluetoothDevice, rssi: Int) {
                val mac = device.address?.uppercase() ?: return
                // Devices with no address end the callback early, and devices without the prefix
                // never reach the adapter.
                if (!mac.startsWith(MAC_PREFIX)) {
                    Log.d(
                        TAG,
                        "onScanResult: ignore device name=${device.safeName(this@BleSearchActivity)} mac=$mac rssi=$rssi because prefix != $MAC_PREFIX"
                    )
                    return
                }
                Log.d(
                    TAG,
                    "onScanResult: accept device name=${device.safeName(this@BleSearchActivity)} mac=$mac rssi=$rssi"
                )
                adapter.addDevice(device)
            }

            override fun onScanFinished() {
                Log.d(TAG, "onScanFinished: isScanning=$isScanning")
                // The manager reports the end of a timed scan here; the UI is set to finished the
                // same way stopScan does it.
                isScanning = false
                tvScanStatus.text = "扫描完成"
                tvStopScan.text = "重新搜索"
                stopGif()
            }

            override fun onConnectionStateChange(connected: Boolean) {
                // On connect, the background connection service is started and the pairing dialog
                // switches to success.
                if (connected) {
                    isPairingInProgress = false
                    BleConnectionService.start(this@BleSearchActivity)
                    val mac = bleManager.getConnectedDevice()?.address.orEmpty()
                    adapter.setConnected(mac)
                    pairingDialog.showSuccess()
                } else {
                    adapter.setDisconnected()
                    // A disconnect resets the rows every time, but it counts as a pairing failure
                    // only while pairing is in progress.
                    if (isPairingInProgress) {
                        isPairingInProgress = false
                        pairingDialog.showFailed()
                    }
                }
            }

            override fun onServicesDiscovered() {
            }

            override fun onDataRead(data: String) {
            }

            override fun onDataWritten(success: Boolean) {
            }

            override fun onNotificationReceived(data: String) {
            }

            override fun onError(error: String) {
                Log.e(
                    TAG,
                    "onError: $error, isScanning=$isScanning, isPairingInProgress=$isPairingInProgress"
                )
                // A scan error stops scanning and toasts non-blank text. Rows are reset and a
                // pairing in progress is shown as failed whether or not a scan was running.
                if (isScanning) {
                    stopScan()
                    if (error.isNotBlank()) {
                        toast(error)
                    }
                }
                adapter.setDisconnected()
                if (isPairingInProgress) {
                    isPairingInProgress = false
                    pairingDialog.showFailed()
                }
            }
        })

        Log.d(TAG, "startScan: delegate to BLEClientManager.startScan()")
        bleManager.startScan()
    }

    /**
     * This always sets the UI to stopped, even when no scan was running, which suits its use
     * before pairing.
     */
    private fun stopScan() {
        Log.d(TAG, "stopScan: isScanning=$isScanning")
        bleManager.stopScan()
        isScanning = false
        tvScanStatus.text = "扫描已停止"
        tvStopScan.text = "重新搜索"
        stopGif()
    }

    private fun stopGif() {
        // Setting the same drawable as a plain resource replaces the GIF that Glide loaded,
        // leaving a still image.
        ivScanAnimation.setImageResource(R.drawable.device_scan)
    }

    private fun showPairRequest(device: BluetoothDevice) {
        stopScan()

        // If a device is already connected, the user must confirm replacing it; the old link is
        // dropped only after that confirmation.
        if (bleManager.isConnected()) {
            BleDialogHelper.showReplaceDeviceConfirm(
                context = this,
                currentName = (bleManager.getConnectedDevice()?.safeName(this) ?: "蓝牙手表"),
                newName = device.safeName(this) ?: "蓝牙手表"
            ) {
                bleManager.disconnect()
                proceedPairRequest(device)
            }
        } else {
            proceedPairRequest(device)
        }
    }

    private fun proceedPairRequest(device: BluetoothDevice) {
        pendingDevice = device
        // A bonded device skips the request dialog and connects at once; otherwise the dialog's
        // allow listener later calls connectDevice with pendingDevice.
        if (device.safeBondState(this) == BluetoothDevice.BOND_BONDED) {
            connectDevice(device)
            return
        }

        pairingDialog.showRequest(
            deviceName = device.safeName(this) ?: "蓝牙手表",
            deviceMac = device.address
        )
    }

    /**
     * Sets pendingDevice and the pairing flag before connecting, so that callbacks arriving during
     * the connection find them set.
     */
    private fun connectDevice(device: BluetoothDevice) {
        pendingDevice = device
        isPairingInProgress = true
        pairingDialog.showPairing()
        adapter.setConnecting(device.address)
        bleManager.connectToDevice(device)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult: requestCode=$requestCode resultCode=$resultCode")
        // performClick goes through the throttled listener, so a scan restarted from the help page
        // also rechecks permissions.
        if (requestCode == REQUEST_HELP && resultCode == RESULT_OK) {
            if (!isScanning) {
                tvStopScan.performClick()
            }
            return
        }
        if (requestCode == REQUEST_ENABLE_BT) {
            // A granted enable request resumes from the location check, so the location switch is
            // checked again before scanning.
            if (resultCode == RESULT_OK) {
                Log.d(TAG, "onActivityResult: bluetooth enabled by user")
                checkLocationSwitchAndScan()
            } else {
                toast("请开启蓝牙")
            }
        }
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy: stop scan and clear callback")
        // The callback is cleared after the scan stops, so no later results or state changes touch
        // this activity's views; auto-reconnect is resumed last.
        pairingDialog.dismiss()
        bleManager.stopScan()
        bleManager.setCallback(null)
        resumeAutoReconnectIfNeeded()
        super.onDestroy()
    }

    /**
     * Stopping the service and cancelling any pending attempt leaves the connection under the sole
     * control of this screen while it searches.
     */
    private fun suspendAutoReconnectForSearch() {
        if (autoReconnectSuspended) return
        BleConnectionService.stop(this)
        bleManager.cancelPendingConnectionAttempt()
        autoReconnectSuspended = true
        Log.d(TAG, "suspendAutoReconnectForSearch: suspended BLE auto reconnect while searching")
    }

    private fun resumeAutoReconnectIfNeeded() {
        // Restarts the service only if this screen had suspended it; the flag is cleared first, so
        // repeated calls do nothing.
        if (!autoReconnectSuspended) return
        autoReconnectSuspended = false
        BleConnectionService.start(this)
        Log.d(TAG, "resumeAutoReconnectIfNeeded: resumed BLE auto reconnect after leaving search")
    }
}
