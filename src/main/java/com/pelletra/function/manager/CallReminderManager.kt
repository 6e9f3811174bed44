/*
 * Tracks, per device MAC, how far a call-reminder feature has got towards a working classic
 * Bluetooth hands-free (HFP) link, and publishes each state as an app-private broadcast. init
 * registers a receiver for BLE-connection, bond and headset broadcasts; their handlers map the
 * classic address back to the MAC the feature was enabled for and call dispatchState. resolveState
 * derives a state from the stored enable flag, the connect permission, a bonded-device lookup and
 * the last dispatched state. ensureHfpConnected either requests bonding or opens a headset profile
 * proxy to check the link, and may try to connect it. stateCache, classicMacAliases and appContext
 * are shared by every path, and most entry points do nothing until init has set appContext.
 */
package com.pelletra.function.manager

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Parcelable
import android.util.Log
import com.pelletra.baselib.ble.BLEClientManager
import com.pelletra.baselib.ble.hasBluetoothConnectPermission
import com.pelletra.common.utils.ProcessUtils

/**
 * Lightweight lifecycle coordinator for call reminder feature.
 *
 * Responsibilities:
 * 1) Read per-device call-reminder enable state from SharedPreferences.
 * 2) Subscribe system/BLE broadcasts to track readiness chain:
 *    - BLE connected
 *    - Bonded
 *    - HFP connected
 * 3) Broadcast readiness state for UI/feature listeners.
 * 4) Try to recover bonding / HFP connection when feature is enabled.
 */
object CallReminderManager {

    private const val TAG = "CallReminderManager"
    /**
     * Preference file holding one boolean per device, stored under the key
     * "call_reminder_enabled_" followed by the MAC exactly as passed.
     */
    private const val SP_NAME = "ble_call_reminder_config"

    /**
     * Sent with setPackage, so only receivers inside this app get it; it carries the MAC and one
     * of the STATE_ codes below.
     */
    const val ACTION_CALL_REMINDER_STATE = "com.pelletra.function.action.CALL_REMINDER_STATE_CHANGED"
    const val EXTRA_CALL_REMINDER_MAC = "extra_call_reminder_mac"
    const val EXTRA_CALL_REMINDER_STATE = "extra_call_reminder_state"

    /**
     * State codes follow the readiness chain in order; getStatusLabel and stateToLog must be
     * extended together when one is added.
     */
    const val STATE_DISABLED = 0
    const val STATE_PERMISSION_REQUIRED = 1
    const val STATE_WAIT_BOND = 2
    const val STATE_WAIT_HFP = 3
    const val STATE_CONNECTED = 4
    /**
     * Reported when the feature is enabled, permission is granted and a bonded device is found,
     * but no HFP state has been cached, or when a headset query failed without a cached CONNECTED
     * to fall back on.
     */
    const val STATE_UNKNOWN = 5

    /**
     * Last dispatched state per normalized MAC, kept in memory only and never cleared, so it is
     * empty after each process start.
     */
    private val stateCache = mutableMapOf<String, Int>()
    // requestMac -> classic pairing mac
    private val classicMacAliases = mutableMapOf<String, String>()
    /**
     * Set only by init in the main process; while it is null, dispatching, querying and device
     * lookup all return early.
     */
    private var appContext: Context? = null
    /**
     * Guards against registering the receiver twice, which would deliver and dispatch each
     * broadcast twice.
     */
    private var registered = false

    private val stateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null) return
            when (intent.action) {
                "com.pelletra.ble.connection.state" -> {
                    // Only a connect event starts work; a disconnect is logged and leaves cached
                    // states unchanged.
                    val connected = intent.getBooleanExtra("connected", false)
                    Log.d(TAG, "onReceive: bleConnected=$connected")
                    if (connected) onBleConnected()
                }

                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                    val device = intent.getParcelableExtra<Parcelable>(BluetoothDevice.EXTRA_DEVICE) as? BluetoothDevice
                        ?: return
                    // A missing bond extra defaults to BOND_NONE, so it is reported as a lost
                    // bond.
                    val bondState = intent.getIntExtra(
                        BluetoothDevice.EXTRA_BOND_STATE,
                        BluetoothDevice.BOND_NONE,
                    )
                    handleBondStateChanged(device, bondState)
                }

                BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED -> {
                    val device = intent.getParcelableExtra<Parcelable>(BluetoothDevice.EXTRA_DEVICE) as? BluetoothDevice
                        ?: return
                    // A missing state extra defaults to STATE_DISCONNECTED and goes through the
                    // disconnect fallback.
                    val connectionState = intent.getIntExtra(
                        BluetoothProfile.EXTRA_STATE,
                        BluetoothProfile.STATE_DISCONNECTED,
                    )
                    handleHeadsetConnectionStateChanged(device, connectionState)
                }
            }
        }
    }

    /**
     * Registers the state receiver once, in the main process only.
     */
    fun init(context: Context) {
        // The application context is stored rather than the caller's, so the singleton does not
        // hold on to an Activity.
        val app = context.applicationContext
        if (!ProcessUtils.isMainProcess(app)) {
            Log.d(TAG, "init: skip in non-main process ${ProcessUtils.getCurrentProcessName(app)}")
            return
        }
        // Checked after the process test, so a call from another process never sets appContext.
        if (registered) return

        appContext = app
        val filter = IntentFilter().apply {
            addAction("com.pelletra.ble.connection.state")
            addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
        }
        app.registerReceiver(stateReceiver, filter)
        registered = true
        Log.d(TAG, "init: call reminder manager ready")
    }

    /**
     * Handles call reminder being turned on for the device.
     */
    fun onCallReminderEnabled(mac: String?) {
        if (mac.isNullOrBlank()) {
            Log.w(TAG, "onCallReminderEnabled: empty mac")
            return
        }
        val context = appContext ?: return

        // The resolved state is sent before the permission check, so the UI updates even when
        // recovery cannot start.
        dispatchState(mac, resolveState(context, mac), "toggle enabled")
        if (!hasBluetoothPermission(context)) {
            Log.w(TAG, "onCallReminderEnabled: bluetooth permission missing")
            return
        }
        ensureHfpConnected(mac)
    }

    /**
     * Refresh current state for UI rendering.
     */
    fun refreshState(mac: String?) {
        if (mac.isNullOrBlank()) return
        val context = appContext ?: return
        val state = resolveState(context, mac)
        dispatchState(mac, state, "refresh")
        // Only the two states that an HFP query can settle trigger one, and it never tries to
        // connect; the result arrives later through the proxy callback.
        if (state == STATE_WAIT_HFP || state == STATE_UNKNOWN) {
            try {
                queryHeadsetConnection(mac, attemptConnectIfNeeded = false)
            } catch (error: SecurityException) {
                handleHeadsetQueryFailure(
                    mac = mac,
                    reason = "refresh query security exception",
                    throwable = error,
                )
            } catch (error: Exception) {
                handleHeadsetQueryFailure(
                    mac = mac,
                    reason = "refresh query failed",
                    throwable = error,
                )
            }
        }
    }

    /**
     * Public helper for UI to get chain status quickly.
     */
    fun getStatus(context: Context, mac: String?): Int {
        // A null or blank MAC counts as disabled, without reading preferences.
        if (mac.isNullOrBlank()) return STATE_DISABLED
        return resolveState(context, mac)
    }

    /**
     * UI label for the current call reminder status.
     */
    fun getStatusLabel(context: Context, mac: String?, shortLabel: Boolean = true): String {
        return when (getStatus(context, mac)) {
            // Unmapped codes fall back to the same label as DISABLED; every state has a short and
            // a long label.
            STATE_DISABLED -> "未开启"
            STATE_PERMISSION_REQUIRED -> if (shortLabel) "缺少权限" else "缺少蓝牙权限"
            STATE_WAIT_BOND -> if (shortLabel) "待配对" else "等待系统蓝牙配对"
            STATE_WAIT_HFP -> if (shortLabel) "待连接" else "等待经典蓝牙连接"
            STATE_CONNECTED -> if (shortLabel) "已连接" else "经典蓝牙已连接"
            STATE_UNKNOWN -> if (shortLabel) "去确认" else "请到系统蓝牙确认连接状态"
            else -> "未开启"
        }
    }

    /**
     * Whether to guide the user to system bluetooth settings: call reminder is enabled,
     * but the readiness chain is not fully connected.
     */
    fun shouldShowSystemBluetoothGuide(context: Context, mac: String?): Boolean {
        return when (getStatus(context, mac)) {
            // True only for states where the feature is enabled and permitted but the link is
            // incomplete; DISABLED and PERMISSION_REQUIRED give false.
            STATE_WAIT_BOND, STATE_WAIT_HFP, STATE_UNKNOWN -> true
            else -> false
        }
    }

    /**
     * Gets the call reminder enable state for specific device.
     */
    fun isCallReminderEnabled(context: Context, mac: String): Boolean {
        if (mac.isEmpty()) return false
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        // The key is built from the MAC unnormalized, so the same device written in a different
        // case or with spaces reads as disabled.
        return sp.getBoolean("call_reminder_enabled_$mac", false)
    }

    private fun onBleConnected() {
        val context = appContext ?: return
        // The MAC comes from the BLE client's connected device, not from the broadcast, and
        // nothing happens if none is connected.
        val mac = BLEClientManager.getInstance().getConnectedDeviceAddress() ?: return
        if (!isCallReminderEnabled(context, mac)) return
        if (!hasBluetoothPermission(context)) {
            // Reported directly, because ensureHfpConnected would fail without the permission.
            dispatchState(mac, STATE_PERMISSION_REQUIRED, "ble connected but permission missing")
            return
        }
        ensureHfpConnected(mac)
    }

    private fun handleBondStateChanged(device: BluetoothDevice, bondState: Int) {
        val context = appContext ?: return
        val classicMac = deviceAddress(device) ?: return
        // Events for devices that cannot be mapped to an enabled MAC are dropped; the alias is
        // recorded so later dispatches fan out to the request MAC.
        val trackedMac = resolveTrackedMac(context, classicMac) ?: return
        updateClassicAlias(trackedMac, classicMac)
        when (bondState) {
            BluetoothDevice.BOND_BONDED -> {
                // BOND_BONDED means "system paired". We still need HFP profile connected.
                dispatchState(trackedMac, STATE_WAIT_HFP, "bonded classic=$classicMac")
                // Bonding just finished, so the HFP check and connect attempt start right away.
                ensureHfpConnected(trackedMac)
            }

            BluetoothDevice.BOND_BONDING -> {
                dispatchState(trackedMac, STATE_WAIT_BOND, "bonding classic=$classicMac")
            }

            BluetoothDevice.BOND_NONE -> {
                // Bonding failed or was removed; the state goes back to waiting for a bond and no
                // new bond is requested here.
                dispatchState(trackedMac, STATE_WAIT_BOND, "bond lost classic=$classicMac")
            }
        }
    }

    private fun handleHeadsetConnectionStateChanged(device: BluetoothDevice, state: Int) {
        val context = appContext ?: return
        val classicMac = deviceAddress(device) ?: return
        val trackedMac = resolveTrackedMac(context, classicMac) ?: return
        updateClassicAlias(trackedMac, classicMac)

        when (state) {
            BluetoothProfile.STATE_CONNECTED -> {
                dispatchState(trackedMac, STATE_CONNECTED, "headset connected classic=$classicMac")
            }

            BluetoothProfile.STATE_CONNECTING, BluetoothProfile.STATE_DISCONNECTING -> {
                // Both transitional states count as not yet connected.
                dispatchState(trackedMac, STATE_WAIT_HFP, "headset connecting classic=$classicMac")
            }

            BluetoothProfile.STATE_DISCONNECTED -> {
                // resolveState returns the cache, which still holds CONNECTED from before the
                // drop, so that value is lowered to WAIT_HFP; for example cached CONNECTED becomes
                // WAIT_HFP, while a lookup that finds no bonded device still gives WAIT_BOND.
                val fallback = resolveState(context, trackedMac).let { if (it == STATE_CONNECTED) STATE_WAIT_HFP else it }
                dispatchState(trackedMac, fallback, "headset disconnected classic=$classicMac")
            }
        }
    }

    /**
     * Checks run in chain order and the first failure wins: not enabled gives DISABLED, no
     * permission gives PERMISSION_REQUIRED, no bonded match gives WAIT_BOND, otherwise the cached
     * state of the MAC or its classic alias, else UNKNOWN.
     */
    private fun resolveState(context: Context, mac: String): Int {
        if (!isCallReminderEnabled(context, mac)) return STATE_DISABLED
        if (!hasBluetoothPermission(context)) return STATE_PERMISSION_REQUIRED

        val classicDevice = resolveClassicDevice(mac)
        if (classicDevice == null) return STATE_WAIT_BOND
        updateClassicAlias(mac, deviceAddress(classicDevice))

        return getCachedState(mac) ?: STATE_UNKNOWN
    }

    /**
     * Each call either requests bonding or queries the headset profile with a connect attempt;
     * results come back through the receiver and the proxy callback rather than a return value.
     */
    private fun ensureHfpConnected(mac: String) {
        try {
            val adapter = BluetoothAdapter.getDefaultAdapter()
            if (adapter == null) {
                Log.w(TAG, "ensureHfpConnected: bluetooth adapter unavailable")
                return
            }
            // Falls back to a device built from the request MAC itself; an invalid MAC makes
            // getRemoteDevice throw, and the generic catch only logs it.
            val device = resolveClassicDevice(mac) ?: adapter.getRemoteDevice(mac)
            val targetMac = deviceAddress(device) ?: return

            // Runs the bonded-device lookup a second time, so a device found by prefix matching
            // also counts as paired.
            if (!isClassicBluetoothPaired(mac)) {
                // createBond returns false when bonding could not start; the outcome arrives later
                // as a bond-state broadcast.
                val started = device.createBond()
                dispatchState(mac, STATE_WAIT_BOND, "request bond, target=$targetMac, started=$started")
                Log.d(
                    TAG,
                    "ensureHfpConnected: device not bonded, requestMac=$mac targetMac=$targetMac started=$started",
                )
                return
            }
            updateClassicAlias(mac, targetMac)
            dispatchState(mac, STATE_WAIT_HFP, "bonded, check hfp classic=$targetMac")
            Log.d("CallReminderManager", "ensureHfpConnected: bonded, checking hfp requestMac=$mac classicMac=$targetMac")
            // attemptConnectIfNeeded is true here, so a bonded but unconnected device gets a
            // reflective connect attempt.
            queryHeadsetConnection(mac, attemptConnectIfNeeded = true)
        } catch (error: SecurityException) {
            // A denied permission anywhere in the chain is reported as PERMISSION_REQUIRED, while
            // other failures are only logged.
            dispatchState(mac, STATE_PERMISSION_REQUIRED, "security exception")
            Log.w(TAG, "ensureHfpConnected: bluetooth permission missing", error)
        } catch (error: Exception) {
            Log.w(TAG, "ensureHfpConnected: failed, mac=$mac", error)
        }
    }

    /**
     * Opens a fresh headset proxy on each call; the result is dispatched from the asynchronous
     * callback, so callers see only the states dispatched before it returns.
     */
    private fun queryHeadsetConnection(mac: String, attemptConnectIfNeeded: Boolean) {
        val context = appContext ?: return
        val adapter = BluetoothAdapter.getDefaultAdapter() ?: return
        val remoteDevice = try {
            resolveClassicDevice(mac) ?: adapter.getRemoteDevice(mac)
        } catch (error: IllegalArgumentException) {
            Log.w(TAG, "queryHeadsetConnection: invalid mac=$mac", error)
            return
        }
        val targetMac = deviceAddress(remoteDevice) ?: return
        // Records the alias before the proxy call, so a dispatch under either MAC reaches both
        // listeners.
        updateClassicAlias(mac, targetMac)

        val proxyRequested = try {
            adapter.getProfileProxy(
                context,
                object : BluetoothProfile.ServiceListener {
                    override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
                        try {
                            val connectedDevices = proxy.connectedDevices
                            // The device counts as connected only if its address string matches
                            // targetMac exactly, as returned by deviceAddress.
                            val isConnected = connectedDevices.any { connectedDevice ->
                                deviceAddress(connectedDevice) == targetMac
                            }
                            if (isConnected) {
                                dispatchState(mac, STATE_CONNECTED, "query connected classic=$targetMac")
                                Log.d("CallReminderManager", "queryHeadsetConnection: HFP already connected requestMac=$mac classicMac=$targetMac")
                            } else {
                                dispatchState(mac, STATE_WAIT_HFP, "query not connected classic=$targetMac")
                                Log.d(
                                    "CallReminderManager",
                                    "queryHeadsetConnection: HFP not connected requestMac=$mac classicMac=$targetMac, attemptConnect=$attemptConnectIfNeeded",
                                )
                                if (attemptConnectIfNeeded) {
                                    connectHfp(proxy, remoteDevice)
                                }
                            }
                        } catch (error: Exception) {
                            Log.w(TAG, "queryHeadsetConnection: inspect proxy failed mac=$mac", error)
                        } finally {
                            try {
                                // The proxy is closed in finally after a single inspection, so
                                // each query costs one bind and one close.
                                adapter.closeProfileProxy(profile, proxy)
                            } catch (closeError: Exception) {
                                Log.w(TAG, "queryHeadsetConnection: closeProfileProxy failed", closeError)
                            }
                        }
                    }

                    // Only logged; any state already dispatched stays as it was.
                    override fun onServiceDisconnected(profile: Int) {
                        Log.d(TAG, "queryHeadsetConnection: profile disconnected profile=$profile")
                    }
                },
                BluetoothProfile.HEADSET,
            )
        } catch (error: SecurityException) {
            handleHeadsetQueryFailure(
                mac = mac,
                reason = "getProfileProxy security exception",
                throwable = error,
            )
            return
        } catch (error: Exception) {
            handleHeadsetQueryFailure(
                mac = mac,
                reason = "getProfileProxy failed",
                throwable = error,
            )
            return
        }

        // A false return means the callback will never run, so no state follows from this query.
        if (!proxyRequested) {
            Log.w(TAG, "queryHeadsetConnection: getProfileProxy rejected mac=$mac")
        }
    }

    private fun connectHfp(proxy: BluetoothProfile, device: BluetoothDevice) {
        // BluetoothHeadset#connect is not public API, so it is invoked reflectively.
        try {
            val method = proxy.javaClass.getMethod("connect", BluetoothDevice::class.java)
            // The return value is only logged; the real outcome arrives as a headset
            // connection-state broadcast.
            val result = method.invoke(proxy, device)
            Log.d(TAG, "connectHfp: invoke result=$result, mac=${deviceAddress(device)}")
        } catch (error: Exception) {
            Log.w(TAG, "connectHfp: failed, please connect in system bluetooth settings", error)
        }
    }

    /**
     * The state is sent for the given MAC and then again for every request MAC whose alias points
     * at it; for example with alias A→B, dispatching for B also sends for A, while dispatching for
     * A sends only for A.
     */
    private fun dispatchState(mac: String, state: Int, reason: String) {
        val context = appContext ?: return
        val normalizedMac = normalizeMac(mac)

        dispatchStateInternal(context, normalizedMac, state, reason)

        // Keep UI consistent when callbacks arrive with classic MAC but page listens request MAC.
        val relatedRequestMacs = classicMacAliases
            .filter { (requestMac, classicMac) ->
                requestMac != normalizedMac && classicMac == normalizedMac
            }
            .keys
            .toList()
        relatedRequestMacs.forEach { relatedMac ->
            dispatchStateInternal(context, relatedMac, state, "$reason aliasOf=$normalizedMac")
        }
    }

    private fun dispatchStateInternal(context: Context, mac: String, state: Int, reason: String) {
        val previous = stateCache[mac]
        // The cache is written before broadcasting, and a broadcast goes out even when the state
        // has not changed.
        stateCache[mac] = state
        Log.d(
            TAG,
            "dispatchState: mac=$mac, state=${stateToLog(state)}, previous=${previous?.let(::stateToLog)}, reason=$reason",
        )

        val intent = Intent(ACTION_CALL_REMINDER_STATE).apply {
            setPackage(context.packageName)
            putExtra(EXTRA_CALL_REMINDER_MAC, mac)
            putExtra(EXTRA_CALL_REMINDER_STATE, state)
        }
        context.sendBroadcast(intent)
    }

    private fun handleHeadsetQueryFailure(mac: String, reason: String, throwable: Throwable) {
        val context = appContext ?: return
        val hasPermission = hasBluetoothPermission(context)
        val cached = stateCache[mac]
        // Missing permission wins; otherwise a cached CONNECTED is kept instead of being lowered
        // to UNKNOWN by a failed query.
        val fallbackState = when {
            !hasPermission -> STATE_PERMISSION_REQUIRED
            cached == STATE_CONNECTED -> STATE_CONNECTED
            else -> STATE_UNKNOWN
        }
        dispatchState(mac, fallbackState, reason)
        Log.w(
            TAG,
            "handleHeadsetQueryFailure: mac=$mac, hasPermission=$hasPermission, fallbackState=${stateToLog(fallbackState)}, reason=$reason",
            throwable,
        )
    }

    private fun isClassicBluetoothPaired(mac: String): Boolean {
        return try {
            // Any exception from the lookup counts as not paired, which makes ensureHfpConnected
            // request a bond.
            resolveClassicDevice(mac) != null
        } catch (exception: SecurityException) {
            Log.w(TAG, "isClassicBluetoothPaired: bluetooth permission missing", exception)
            false
        } catch (exception: Exception) {
            Log.w(TAG, "isClassicBluetoothPaired: failed, mac=$mac", exception)
            false
        }
    }

    /**
     * Looks first under the request MAC itself, then under its classic alias, so a state cached
     * only for the classic address is still found.
     */
    private fun getCachedState(mac: String): Int? {
        val normalized = normalizeMac(mac)
        return stateCache[normalized]
            ?: classicMacAliases[normalized]?.let { classicMac -> stateCache[classicMac] }
    }

    /**
     * Returns the classic MAC if it is enabled itself, else the first request MAC aliased to it
     * that is enabled, else null.
     */
    private fun resolveTrackedMac(context: Context, classicMac: String): String? {
        val normalized = normalizeMac(classicMac)
        if (isCallReminderEnabled(context, normalized)) return normalized
        val matchedRequestMac = classicMacAliases.entries.firstOrNull { entry ->
            entry.value == normalized && isCallReminderEnabled(context, entry.key)
        }?.key
        return matchedRequestMac
    }

    /**
     * Tries three matches over the bonded devices in turn: exact address, stored alias, then same
     * address prefix; the first and third also record the alias.
     */
    private fun resolveClassicDevice(requestMac: String): BluetoothDevice? {
        val adapter = BluetoothAdapter.getDefaultAdapter() ?: return null
        val context = appContext ?: return null
        if (!hasBluetoothPermission(context)) return null

        val bonded = try {
            adapter.bondedDevices
        } catch (exception: SecurityException) {
            Log.w(TAG, "resolveClassicDevice: bluetooth permission missing", exception)
            return null
        } catch (exception: Exception) {
            Log.w(TAG, "resolveClassicDevice: failed to read bonded devices", exception)
            return null
        } ?: return null

        val requestNormalized = normalizeMac(requestMac)

        bonded.firstOrNull { device ->
            normalizeMac(deviceAddress(device)) == requestNormalized
        }?.let { direct ->
            updateClassicAlias(requestMac, deviceAddress(direct))
            return direct
        }

        // Alias values are stored normalized, so they are compared with normalized bonded
        // addresses.
        val classicMac = classicMacAliases[requestNormalized]
        if (!classicMac.isNullOrEmpty()) {
            bonded.firstOrNull { device ->
                normalizeMac(deviceAddress(device)) == classicMac
            }?.let { aliasMapped ->
                return aliasMapped
            }
        }

        // Uses the first prefix match in the bonded set's iteration order, so with several bonded
        // devices sharing a prefix the choice depends on that order.
        bonded.firstOrNull { device ->
            isSameDeviceFamily(deviceAddress(device), requestMac)
        }?.let { fallbackMapped ->
            val classic = deviceAddress(fallbackMapped)
            updateClassicAlias(requestMac, classic)
            Log.d(TAG, "resolveClassicDevice: mapped requestMac=$requestMac to classicMac=$classic")
            return fallbackMapped
        }

        return null
    }

    /**
     * Reading the address can throw SecurityException without the connect permission; null then
     * stops the calling path.
     */
    private fun deviceAddress(device: BluetoothDevice): String? {
        return try {
            device.address
        } catch (exception: SecurityException) {
            Log.w(TAG, "deviceAddress: bluetooth permission missing", exception)
            null
        }
    }

    private fun updateClassicAlias(requestMac: String, classicMac: String?) {
        if (classicMac.isNullOrBlank()) return
        val requestNormalized = normalizeMac(requestMac)
        val classicNormalized = normalizeMac(classicMac)
        // A request MAC equal to its classic MAC needs no alias, so any old entry is removed
        // instead.
        if (requestNormalized == classicNormalized) {
            classicMacAliases.remove(requestNormalized)
            return
        }
        // Overwrites the previous alias and logs only when the target changed.
        val previous = classicMacAliases.put(requestNormalized, classicNormalized)
        if (previous != classicNormalized) {
            Log.d(
                TAG,
                "updateClassicAlias: requestMac=$requestNormalized -> classicMac=$classicNormalized, previous=$previous",
            )
        }
    }

    private fun isSameDeviceFamily(firstMac: String?, secondMac: String?): Boolean {
        val firstPrefix = macFamilyPrefix(firstMac)
        val secondPrefix = macFamilyPrefix(secondMac)
        // An empty prefix never matches, so a null or blank address cannot pair with another blank
        // one.
        return firstPrefix.isNotEmpty() && firstPrefix == secondPrefix
    }

    private fun macFamilyPrefix(mac: String?): String {
        val normalized = normalizeMac(mac)
        // The first 15 characters of a colon-separated MAC are everything but the last octet; for
        // example "AA:BB:CC:DD:EE:01" and "aa:bb:cc:dd:ee:02" both give "AA:BB:CC:DD:EE:", and
        // shorter strings are compared whole.
        if (normalized.length < 15) return normalized
        return normalized.substring(0, 15)
    }

    /**
     * Null becomes an empty string, which matches no cache entry or alias that holds a real
     * address.
     */
    private fun normalizeMac(mac: String?): String = mac?.trim()?.uppercase() ?: ""

    private fun hasBluetoothPermission(context: Context): Boolean {
        // Logs every check, and resolveState and resolveClassicDevice each check, so one refresh
        // writes several of these lines.
        return context.hasBluetoothConnectPermission().also { granted ->
            Log.d(TAG, "hasBluetoothPermission: granted=$granted")
        }
    }

    private fun stateToLog(state: Int): String {
        return when (state) {
            STATE_DISABLED -> "DISABLED"
            STATE_PERMISSION_REQUIRED -> "PERMISSION_REQUIRED"
            STATE_WAIT_BOND -> "WAIT_BOND"
            STATE_WAIT_HFP -> "WAIT_HFP"
            STATE_CONNECTED -> "CONNECTED"
            STATE_UNKNOWN -> "UNKNOWN"
            else -> "UNKNOWN($state)"
        }
    }
}
