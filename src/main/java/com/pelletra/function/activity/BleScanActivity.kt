/*
 * Runs a camera QR scanner that reads a device MAC and IMEI from a scanned or album-picked code,
 * asks the user to confirm pairing, binds the device on the server, and then connects to it over
 * BLE. A scan result goes through handleScanResult, which parses the query parameters into the
 * pending fields and pauses scanning. The pairing dialog's allow and retry actions call
 * bindAndConnectDevice, which checks Bluetooth permission and adapter state before it launches the
 * bind coroutine; on success that coroutine calls connectDevice. Permission grants and the
 * enable-Bluetooth result call bindAndConnectDevice again, so the pending fields must survive
 * those round trips. Reject, cancel and denial paths restart scanning after a short delay.
 */
package com.pelletra.function.activity


import com.therouter.router.Route
import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.graphics.Rect
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.MediaStore
import android.util.Log
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.ServiceUrlBuilder
import com.pelletra.baselib.activity.WebActivity
import com.pelletra.baselib.ble.BLEClientManager
import com.pelletra.baselib.ble.BleConnectionService
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.uitls.Ucrop
import com.pelletra.baselib.widget.PermissionDialog
import com.pelletra.common.utils.KVUtil
import com.pelletra.function.R
import com.pelletra.function.api.FuncApi
import com.pelletra.function.entity.BleDeviceInfo
import com.pelletra.function.manager.BleDeviceIdentityManager
import com.pelletra.function.repository.BleAssistantRepository
import com.pelletra.function.repository.BleDeviceRepository
import com.pelletra.function.widget.BlePairingDialog
import com.pelletra.network.net.HttpUtils
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import com.permissionx.guolindev.PermissionX

import java.net.URLDecoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import qiu.niorgai.StatusBarCompat

/**
 * BLE二维码扫描页。
 */
@Route(path = "fun/ble/scan")
class BleScanActivity : BaseActivity() {

    /**
     * View lookups run on first access rather than when the activity is constructed.
     */
    private val flCamera by lazy { findViewById<FrameLayout>(R.id.fl_camera) }
    private val ivBack by lazy { findViewById<ImageView>(R.id.iv_back) }
    private val ivAlbum by lazy { findViewById<ImageView>(R.id.iv_album) }
    private val llFlashlight by lazy { findViewById<LinearLayout>(R.id.ll_flashlight) }
    private val tvFlashlight by lazy { findViewById<TextView>(R.id.tv_flashlight) }

    /**
     * Null until onCreate builds it; every lifecycle callback below forwards to it through a safe
     * call.
     */
    private var remoteView: RemoteView? = null
    /**
     * Mirrors the torch state by flipping on each toggle next to switchLight, so it stays in step
     * only while the light is changed through toggleFlashlight.
     */
    private var isFlashOn = false

    /**
     * Shared BLE manager; connectDevice replaces its callback and onDestroy sets it to null.
     */
    private val bleManager = BLEClientManager.getInstance()
    /**
     * Assigned in initData; persistBoundIdentity reads history from it, so it must be set before
     * any bind completes.
     */
    private lateinit var deviceRepo: BleDeviceRepository
    /**
     * Created in initPairingDialog from onCreate; its listeners drive the whole bind and connect
     * flow.
     */
    private lateinit var pairingDialog: BlePairingDialog
    /**
     * Built on first use, which is the first bind request.
     */
    private val assistantRepository by lazy {
        BleAssistantRepository(HttpUtils.create(FuncApi::class.java))
    }
    /**
     * Identity from the last accepted scan, read by bindAndConnectDevice and connectDevice. Reject
     * and permission denial clear it, but cancel and failed enabling keep it, so retry can reuse
     * the same device.
     */
    private var pendingMac: String = ""
    private var pendingName: String = ""
    private var pendingImei: String = ""
    private var isBindingInProgress = false
    /**
     * True only while a BLE connection attempt is running; the first disconnect or error resets
     * it, so failure is reported to the dialog once per attempt.
     */
    private var isPairingInProgress = false
    /**
     * These record that a bind is waiting on the permission prompt or the enable-Bluetooth screen;
     * each is cleared when that prompt resolves or progress is reset.
     */
    private var pendingBindAfterBluetoothPermission = false
    private var pendingBindAfterBluetoothEnabled = false
    /**
     * Handle for the bind coroutine; replaced on each bind, cancelled by the dialog's cancel and
     * by onDestroy, and set to null once the server call returns.
     */
    private var bindJob: Job? = null

    companion object {
        /**
         * Per-channel MediaPlayer volume on the 0 to 1 scale.
         */
        private const val BEEP_VOLUME = 0.1f
        private const val DEFAULT_DEVICE_NAME = ""
        /**
         * Request codes that tell the two activity results apart in onActivityResult.
         */
        private const val REQUEST_ENABLE_BT = 2003
        private const val REQUEST_PICK_IMAGE = 2001
        /**
         * Scan frame side length in dp; onCreate converts it to pixels.
         */
        private const val SCAN_FRAME_SIZE = 250
    }
    
    /**
     * Prepared in initBeepSound and set to null if loading fails, so the safe call skips the beep.
     */
    private var mediaPlayer: MediaPlayer? = null

    override fun layoutId(): Int {
        return R.layout.activity_ble_scan
    }

    override fun initView() {
        StatusBarCompat.cancelLightStatusBar(this)
    }

    override fun initTitle() {
        // 初始化提示音
        initBeepSound()
    }

    /**
     * Prepares the BLE and identity managers and the device repository before any scan result can
     * start a bind.
     */
    override fun initData() {
        bleManager.init(this)
        BleDeviceIdentityManager.init(this)
        deviceRepo = BleDeviceRepository.getInstance(this)
    }

    override fun observe() {
        // 不需要观察
    }

    override fun start() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 初始化扫描View
        val density = resources.displayMetrics.density
        // Converts dp to pixels, for example 250 dp at density 3.0 gives 750 px.
        val scanFrameSize = (SCAN_FRAME_SIZE * density).toInt()
        
        // 获取屏幕宽高
        val screenWidth = resources.displayMetrics.widthPixels
        val screenHeight = resources.displayMetrics.heightPixels
        
        // 计算扫描框位置（居中）
        val halfSize = scanFrameSize / 2
        // Centres the square on the screen; with a 1080 by 2340 screen and a 750 px frame,
        // halfSize is 375, giving left 165, right 915, top 795 and bottom 1545.
        val scanFrameRect = Rect().apply {
            left = screenWidth / 2 - halfSize
            right = screenWidth / 2 + halfSize
            top = screenHeight / 2 - halfSize
            bottom = screenHeight / 2 + halfSize
        }
        
        remoteView = RemoteView.Builder()
            .setContext(this)
            .setBoundingBox(scanFrameRect)
            .setFormat(HmsScan.QRCODE_SCAN_TYPE)
            .build()
        
        // Only the first decoded code is used; empty or blank results are ignored, so scanning
        // keeps running without a pause.
        remoteView?.setOnResultCallback { result ->
            if (result != null && result.isNotEmpty() && result[0] != null && 
                !result[0].originalValue.isNullOrBlank()) {
                handleScanResult(result[0].originalValue)
            }
        }
        // Passes the saved state on so the scanner follows the same lifecycle as the activity,
        // alongside the onStart to onDestroy forwarding below.
        remoteView?.onCreate(savedInstanceState)
        
        flCamera.addView(remoteView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ))

        setOnClickListeners()
        initPairingDialog()
    }

    private fun setOnClickListeners() {
        // 返回
        ivBack.setOnClickListenerWithThrottle {
            finish()
        }

        // 打开相册
        ivAlbum.setOnClickListenerWithThrottle {
            // Guarded because the pick intent can fail if no app handles it; the chosen image
            // comes back in onActivityResult.
            try {
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(intent, REQUEST_PICK_IMAGE)
            } catch (e: Exception) {
                toast("无法打开相册")
            }
        }

        // 切换闪光灯
        llFlashlight.setOnClickListenerWithThrottle {
            toggleFlashlight()
        }
    }

    /**
     * 初始化配对弹窗
     */
    private fun initPairingDialog() {
        pairingDialog = BlePairingDialog(this).apply {
            // Reject drops the scanned identity and the pre-bound mark, then goes back to
            // scanning.
            setOnRejectListener {
                clearProgressState()
                clearPendingIdentity()
                BleDeviceIdentityManager.clearPendingPreBoundIdentity()
                resumeScanDelayed()
            }
            setOnAllowListener {
                bindAndConnectDevice()
            }
            setOnCancelListener {
                // The job is cancelled first so its isActive check stops it from updating the
                // dialog after cancel; the pending identity is kept and any half-open connection
                // is closed.
                bindJob?.cancel()
                bindJob = null
                clearProgressState()
                BleDeviceIdentityManager.clearPendingPreBoundIdentity()
                if (bleManager.isConnected()) {
                    bleManager.disconnect()
                }
                resumeScanDelayed()
            }
            // Complete is the success exit and closes the scanner.
            setOnCompleteListener {
                clearProgressState()
                finish()
            }
            // Retry runs the full sequence again from the permission check, including the server
            // bind.
            setOnRetryListener {
                bindAndConnectDevice()
            }
            setOnViewReasonListener {
                // Builds the connection-failure help page from the stored token and account id,
                // then wraps it with Ucrop.loadH5WithParams before opening WebActivity.
                val url = ServiceUrlBuilder.buildCommon(
                    token = KVUtil.getString("token") ?: "",
                    waAcctId = KVUtil.getString("waAcctId").toString(),
                    endUrl = "connectionFailed.html",
                    showNav = true
                )
                val intent = Intent(this@BleScanActivity, WebActivity::class.java).apply {
                    putExtra("name", "-1")
                    putExtra("url", Ucrop.loadH5WithParams(this@BleScanActivity, url))
                }
                startActivity(intent)
            }
        }
    }

    /**
     * 处理扫码结果
     */
    private fun handleScanResult(value: String) {
        // Any exception while parsing counts as an invalid code, and scanning resumes.
        try {
            val scanResult = value.trim()
            Log.e("handleScanResult", "handleScanResult=====${scanResult}")
            // For example, "p?mac=aa&imei=1#x" yields "mac=aa&imei=1", and a string without '?' is
            // parsed whole as the query.
            val query = extractQrQuery(scanResult)
            if (query.isBlank()) {
                toast("无效的二维码")
                resumeScanDelayed()
                return
            }
            // Splits on '&' and then on the first '=' only, decoding both sides.
            // "mac=aa%3Abb&&flag" gives mac to "aa:bb" and flag to an empty value; empty items and
            // blank keys are dropped, and for a repeated key the last one wins.
            val params = query.splitToSequence('&')
                .mapNotNull { item ->
                    if (item.isBlank()) {
                        null
                    } else {
                        val parts = item.split('=', limit = 2)
                        val key = decodeQrParam(parts.getOrNull(0).orEmpty())
                        if (key.isBlank()) null else key to decodeQrParam(parts.getOrNull(1).orEmpty())
                    }
                }
                .associate { it.first to it.second }

            // For each field the first alias with a non-blank value is used; the MAC is
            // upper-cased so it matches the stored history and the bind request.
            val deviceMac = extractParam(params, "mac", "deviceMac", "address").uppercase()
            val deviceName = extractParam(params, "name", "deviceName").ifBlank { DEFAULT_DEVICE_NAME }
            val deviceImei = extractParam(params, "imei", "deviceImei", "", "serialNo", "deviceId")

            // Both MAC and IMEI are required; a missing name falls back to the default.
            if (deviceMac.isBlank() || deviceImei.isBlank()) {
                toast("未识别到设备信息")
                resumeScanDelayed()
                return
            }

            // Continuous scanning is paused so frames from the same code cannot start another
            // request while the dialog is open; the new identity overwrites any earlier pending
            // one.
            playBeepSoundAndVibrate()
            remoteView?.pauseContinuouslyScan()

            pendingMac = deviceMac
            pendingName = deviceName
            pendingImei = deviceImei
            pairingDialog.showRequest(deviceName, deviceMac)

        } catch (e: Exception) {
            toast("无效的二维码")
            resumeScanDelayed()
        }
    }

    /**
     * Returns the text between the first '?' and the next '#', or the end; a trailing '?' gives an
     * empty string, which the caller treats as invalid.
     */
    private fun extractQrQuery(value: String): String {
        val queryStart = value.indexOf('?')
        if (queryStart < 0) {
            return value
        }
        if (queryStart == value.lastIndex) {
            return ""
        }
        val fragmentStart = value.indexOf('#', startIndex = queryStart + 1).takeIf { it >= 0 }
        return value.substring(queryStart + 1, fragmentStart ?: value.length)
    }

    /**
     * Tries the keys in order and returns the first trimmed non-blank value, or an empty string
     * when none match.
     */
    private fun extractParam(params: Map<String, String>, vararg keys: String): String {
        return keys.asSequence()
            .map { key -> params[key].orEmpty().trim() }
            .firstOrNull { it.isNotBlank() }
            .orEmpty()
    }

    /**
     * URL-decodes the value, so '+' becomes a space; a malformed escape such as "%zz" throws, and
     * then the raw text is kept.
     */
    private fun decodeQrParam(value: String): String {
        return runCatching {
            URLDecoder.decode(value, Charsets.UTF_8.name())
        }.getOrDefault(value).trim()
    }

    /**
     * 先请求绑定设备，绑定成功后再进入连接流程。
     */
    private fun bindAndConnectDevice() {
        // Normalises again because this is entered from the dialog, the permission callback and
        // the enable-Bluetooth result, not only right after a scan.
        val deviceMac = pendingMac.trim().uppercase()
        val deviceImei = pendingImei.trim()
        val deviceName = pendingName.ifBlank { DEFAULT_DEVICE_NAME }

        if (deviceMac.isBlank() || deviceImei.isBlank()) {
            toast("未识别到设备信息")
            resumeScanDelayed()
            return
        }

        // A false result means a prompt was started, and its outcome calls this method again.
        if (!ensureBluetoothReadyForBind()) {
            return
        }

        bindJob?.cancel()
        // Runs in lifecycleScope, so the coroutine also ends when the activity is destroyed.
        bindJob = lifecycleScope.launch {
            isBindingInProgress = true
            isPairingInProgress = false
            pairingDialog.showBinding()

            // The server call runs on the IO dispatcher while the dialog shows the binding state.
            val bindResult = withContext(Dispatchers.IO) {
                assistantRepository.bindBeforeConnectQuiet(
                    imei = deviceImei,
                    mac = deviceMac,
                    bleName = deviceName
                )
            }

            // Stops without touching the dialog when the job was cancelled during the request.
            if (!isActive) {
                return@launch
            }

            isBindingInProgress = false
            bindJob = null

            // On failure, shows the server message if there is one and puts the dialog in the
            // failed state, from which retry starts over.
            if (!bindResult.success) {
                bindResult.displayMessage.takeIf { it.isNotBlank() }?.let(::toast)
                pairingDialog.showFailed()
                return@launch
            }

            // Saved as not connected before the BLE attempt, so the bind is recorded even if
            // connecting fails.
            persistBoundIdentity(
                imei = deviceImei,
                mac = deviceMac,
                deviceName = deviceName,
                connected = false
            )
            // The pre-bound mark stays until reject, cancel, permission denial or onDestroy clears
            // it.
            BleDeviceIdentityManager.markPreBoundIdentity(
                mac = deviceMac,
                imei = deviceImei
            )
            connectDevice(deviceMac)
        }
    }

    /**
     * Resets only the flags; the pending identity is cleared separately through
     * clearPendingIdentity.
     */
    private fun clearProgressState() {
        isBindingInProgress = false
        isPairingInProgress = false
        pendingBindAfterBluetoothPermission = false
        pendingBindAfterBluetoothEnabled = false
    }

    private fun clearPendingIdentity() {
        pendingMac = ""
        pendingName = ""
        pendingImei = ""
    }

    /**
     * Defaults come from the pending fields. Nothing is saved when the MAC or IMEI is blank;
     * otherwise the entry merges into the history entry with the same MAC, ignoring case, so its
     * other fields are kept.
     */
    private fun persistBoundIdentity(
        imei: String = pendingImei,
        mac: String = pendingMac,
        deviceName: String = pendingName.ifBlank { DEFAULT_DEVICE_NAME },
        connected: Boolean
    ) {
        val deviceMac = mac.trim().uppercase()
        val deviceImei = imei.trim()
        if (deviceMac.isBlank() || deviceImei.isBlank()) {
            return
        }

        val previous = deviceRepo.getDeviceHistory()
            .firstOrNull { it.deviceMac.equals(deviceMac, ignoreCase = true) }
            ?: BleDeviceInfo()

        deviceRepo.saveDevice(
            previous.copy(
                imei = deviceImei,
                deviceName = deviceName,
                deviceMac = deviceMac,
                connected = connected
            )
        )

        // Also writes the current bound device to the "ble_bind" preferences; apply writes them
        // asynchronously.
        getSharedPreferences("ble_bind", MODE_PRIVATE).edit().apply {
            putBoolean("is_bound", true)
            putString("device_name", deviceName)
            putString("device_mac", deviceMac)
            putString("device_imei", deviceImei)
            apply()
        }
    }

    private fun ensureBluetoothReadyForBind(): Boolean {
        // Short-circuits, so adapter state is checked only once permission is held.
        return ensureBluetoothConnectPermission() && ensureBluetoothEnabled()
    }

    private fun ensureBluetoothConnectPermission(): Boolean {
        // Below Android 12 there is no runtime BLUETOOTH_CONNECT permission, so it counts as
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            pendingBindAfterBluetoothPermission = false
            return true
        }

        val hasPermission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.BLUETOOTH_CONNECT
        ) == PackageManager.PERMISSION_GRANTED

        return if (hasPermission) {
            pendingBindAfterBluetoothPermission = false
            true
        } else {
            pendingBindAfterBluetoothPermission = true
            requestBluetoothConnectPermission()
            false
        }
    }

    /**
     * Shows an explanation before asking and offers the settings screen when the permission was
     * denied for good; the result either restarts the bind or ends the whole flow.
     */
    private fun requestBluetoothConnectPermission() {
        PermissionX.init(this)
            .permissions(Manifest.permission.BLUETOOTH_CONNECT)
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList, _ ->
                scope.showRequestReasonDialog(
                    PermissionDialog(
                        this@BleScanActivity,
                        "为绑定并连接手表，需要使用蓝牙权限。允许后即可完成设备绑定与通信。",
                        deniedList
                    )
                )
            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(
                    PermissionDialog(
                        this@BleScanActivity,
                        "蓝牙权限已被拒绝，需要您前往设置中手动开启。",
                        deniedList
                    )
                )
            }
            .request { allGranted, _, _ ->
                if (isFinishing || isDestroyed) {
                    return@request
                }

                if (allGranted) {
                    pendingBindAfterBluetoothPermission = false
                    bindAndConnectDevice()
                } else {
                    // Denial also clears the scanned identity, so retry is not possible until a
                    // new scan.
                    pendingBindAfterBluetoothPermission = false
                    pendingBindAfterBluetoothEnabled = false
                    clearPendingIdentity()
                    resumeScanDelayed()
                    clearProgressState()
                    BleDeviceIdentityManager.clearPendingPreBoundIdentity()
                    pairingDialog.dismiss()
                    toast("没有蓝牙使用权限")
                }
            }
    }

    private fun ensureBluetoothEnabled(): Boolean {
        // connectDevice and onError call this directly, so it checks the permission again on its
        // own before it reads adapter state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            return ensureBluetoothConnectPermission()
        }

        bleManager.init(this)
        if (bleManager.isBluetoothEnabled()) {
            pendingBindAfterBluetoothEnabled = false
            return true
        }

        // The enable screen's answer arrives in onActivityResult under REQUEST_ENABLE_BT, which
        // reruns the bind.
        pendingBindAfterBluetoothEnabled = true
        try {
            startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT)
        } catch (e: Exception) {
            pendingBindAfterBluetoothEnabled = false
            toast("无法打开蓝牙设置")
            clearProgressState()
            if (::pairingDialog.isInitialized) {
                pairingDialog.dismiss()
            }
            resumeScanDelayed()
        }
        // Returns false both when the enable screen is launched and when launching fails.
        return false
    }

    private fun connectDevice(mac: String) {
        // Checked again because the bind coroutine resumes later, and the permission may have been
        // revoked during the server call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            toast("没有蓝牙使用权限")
            clearProgressState()
            pairingDialog.dismiss()
            return
        }

        // Copies the identity into locals so the callback below keeps the values from this attempt
        // even if a later scan changes the pending fields.
        val deviceMac = mac.trim().uppercase()
        val deviceImei = pendingImei.trim()
        val deviceName = pendingName.ifBlank { DEFAULT_DEVICE_NAME }

        isPairingInProgress = true
        pairingDialog.showPairing()

        // If the adapter was turned off during the bind, the enable result leads back through
        // bindAndConnectDevice, which repeats the server bind.
        if (!bleManager.isBluetoothEnabled()) {
            if (!ensureBluetoothEnabled()) {
                return
            }
        }

        // Replaces the shared manager callback; only connection changes and errors are acted on.
        bleManager.setCallback(object : BLEClientManager.BLEClientCallback {
            override fun onScanResult(device: BluetoothDevice, rssi: Int) {}

            override fun onScanFinished() {}

            // A connection marks the device connected, starts the background connection service
            // and shows success. A disconnect counts as failure only while pairing, so later
            // disconnects are ignored.
            override fun onConnectionStateChange(connected: Boolean) {
                if (connected) {
                    isPairingInProgress = false
                    persistBoundIdentity(
                        imei = deviceImei,
                        mac = deviceMac,
                        deviceName = deviceName,
                        connected = true
                    )
                    BleConnectionService.start(this@BleScanActivity)
                    pairingDialog.showSuccess()
                } else if (isPairingInProgress) {
                    isPairingInProgress = false
                    persistBoundIdentity(
                        imei = deviceImei,
                        mac = deviceMac,
                        deviceName = deviceName,
                        connected = false
                    )
                    pairingDialog.showFailed()
                }
            }

            override fun onServicesDiscovered() {}

            override fun onDataWritten(success: Boolean) {}

            override fun onDataRead(data: String) {}

            override fun onNotificationReceived(data: String) {}

            // Prompts again for permission or for enabling Bluetooth when either is missing, shows
            // the error text, and reports failure once if an attempt was running.
            override fun onError(error: String) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                    ContextCompat.checkSelfPermission(
                        this@BleScanActivity,
                        Manifest.permission.BLUETOOTH_CONNECT
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    ensureBluetoothConnectPermission()
                } else if (!bleManager.isBluetoothEnabled()) {
                    ensureBluetoothEnabled()
                }

                when {
                    error.contains("") ||
                        error.contains("bluetooth permission", ignoreCase = true) -> {
                        ensureBluetoothConnectPermission()
                    }
                    error.contains("") ||
                        error.contains("enable", ignoreCase = true) -> {
                        ensureBluetoothEnabled()
                    }
                }

                error.takeIf { it.isNotBlank() }?.let(::toast)
                if (isPairingInProgress) {
                    isPairingInProgress = false
                    persistBoundIdentity(
                        imei = deviceImei,
                        mac = deviceMac,
                        deviceName = deviceName,
                        connected = false
                    )
                    pairingDialog.showFailed()
                }
            }
        })

        bleManager.connectToDevice(deviceMac)
    }

    /**
     * 延迟恢复连续扫描
     */
    private fun resumeScanDelayed() {
        // Waits 800 ms before resuming so the code still in view is not read again at once; it
        // runs in lifecycleScope, so it is dropped if the activity is destroyed first.
        lifecycleScope.launch {
            delay(800L)
            remoteView?.resumeContinuouslyScan()
        }
    }

    /**
     * 切换闪光灯状态
     */
    private fun toggleFlashlight() {
        isFlashOn = !isFlashOn
        remoteView?.switchLight()
        tvFlashlight.text = if (isFlashOn) "" else ""
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A positive answer restarts the bind from the permission check; otherwise the flow ends
        // but the pending identity is kept.
        if (requestCode == REQUEST_ENABLE_BT) {
            pendingBindAfterBluetoothEnabled = false
            if (resultCode == RESULT_OK) {
                bindAndConnectDevice()
            } else {
                clearProgressState()
                pairingDialog.dismiss()
                resumeScanDelayed()
                toast("")
            }
            return
        }

        // A picked image is decoded only when the result is OK and has a URI.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            val imageUri = data.data
            imageUri?.let { decodeQrFromUri(it) }
        }
    }

    /**
     * 从相册图片识别二维码
     */
    private fun decodeQrFromUri(uri: Uri) {
        try {
            // On Android 9 and later, the decoded bitmap is copied into a mutable ARGB_8888 bitmap
            // before it is passed to the scanner.
            val bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val source = ImageDecoder.createSource(contentResolver, uri)
                ImageDecoder.decodeBitmap(source).copy(Bitmap.Config.ARGB_8888, true)
            } else {
                @Suppress("DEPRECATION")
                MediaStore.Images.Media.getBitmap(contentResolver, uri)
            }

            val options = HmsScanAnalyzerOptions.Creator()
                .setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE)
                .create()
            val results = ScanUtil.decodeWithBitmap(this, bitmap, options)
            // Uses the first code found and sends it through the same parsing as camera scans.
            if (results != null && results.isNotEmpty() && !results[0].originalValue.isNullOrBlank()) {
                handleScanResult(results[0].originalValue)
            } else {
                toast("未识别到二维码")
            }
        } catch (e: Exception) {
            toast("")
        }
    }

    /**
     * 初始化提示音
     */
    private fun initBeepSound() {
        // While this screen is shown, the volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC)
        mediaPlayer = MediaPlayer().apply {
            setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            // Rewinds after each play so the next start plays from the beginning.
            setOnCompletionListener { seekTo(0) }
        }

        try {
            // The descriptor is closed after setDataSource; any failure sets the player to null so
            // playback is skipped.
            val file = resources.openRawResourceFd(com.pelletra.baselib.R.raw.beep)
            mediaPlayer?.setDataSource(file.fileDescriptor, file.startOffset, file.length)
            file.close()
            mediaPlayer?.setVolume(BEEP_VOLUME, BEEP_VOLUME)
            mediaPlayer?.prepare()
        } catch (e: Exception) {
            mediaPlayer = null
        }
    }

    /**
     * 播放提示音并震动
     */
    private fun playBeepSoundAndVibrate() {
        // Plays the beep and a single 200 ms vibration, choosing the vibrator API by Android
        // version; vibration errors are ignored.
        mediaPlayer?.start()
        // 使用系统API快速震动
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Android 12+ (API 31+) 使用 VibratorManager
                val vibratorManager = getSystemService(VIBRATOR_MANAGER_SERVICE) as? VibratorManager
                vibratorManager?.defaultVibrator?.vibrate(
                    VibrationEffect.createOneShot(200L, VibrationEffect.DEFAULT_AMPLITUDE)
                )
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8.0+ (API 26+) 使用 VibrationEffect
                val vibrator = getSystemService(VIBRATOR_SERVICE) as? Vibrator
                vibrator?.vibrate(VibrationEffect.createOneShot(200L, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                // Android 8.0 以下使用旧API
                @Suppress("DEPRECATION")
                val vibrator = getSystemService(VIBRATOR_SERVICE) as? Vibrator
                @Suppress("DEPRECATION")
                vibrator?.vibrate(200L)
            }
        } catch (e: Exception) {
            // 忽略震动异常
        }
    }

    // 生命周期管理
    override fun onStart() {
        super.onStart()
        // These forward each activity lifecycle step to the scanner view, starting its camera and
        // stopping it again.
        remoteView?.onStart()
    }

    override fun onResume() {
        super.onResume()
        remoteView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        remoteView?.onPause()
    }

    override fun onStop() {
        super.onStop()
        remoteView?.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a running bind, drops the pre-bound mark and releases the player; clearing the
        // callback stops the shared manager from calling into this destroyed screen.
        bindJob?.cancel()
        BleDeviceIdentityManager.clearPendingPreBoundIdentity()
        pairingDialog.dismiss()
        remoteView?.onDestroy()
        mediaPlayer?.release()
        mediaPlayer = null
        // 清除回调
        bleManager.setCallback(null)
    }
}
