/*
 * Shows the user's bound Bluetooth watches as a swipeable banner of device cards with a grid of
 * smart-control actions, or an unbound layout with bind, permission and guide entries when nothing
 * is bound. loadDevices builds the card list from three sources: the server device page fetched
 * through the view model, the local repository history, and the "ble_bind" shared preferences. It
 * then overlays live connected and connecting state taken from BLEClientManager and the connection
 * coordinator. A broadcast receiver feeds connection, battery, find-stop, call-reminder and
 * identity events back into loadDevices and the visible cards. The server page drives binding: an
 * empty page clears the bound state, while a non-empty one replaces the repository, marks the
 * fragment bound and may start an auto-connect. Actions that need a connected watch go through
 * withSelectedDeviceReady, which checks permission and adapter state and connects first.
 */
package com.pelletra.function.fragment

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.provider.Settings
import android.text.Html
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.pelletra.baselib.BaseFragment
import com.pelletra.baselib.ServicePath
import com.pelletra.baselib.ServiceUrlBuilder
import com.pelletra.baselib.activity.CameraXActivity
import com.pelletra.baselib.activity.WebActivity
import com.pelletra.baselib.ble.BLEClientManager
import com.pelletra.baselib.ble.BleCommandCode
import com.pelletra.baselib.ble.BleConnectionService
import com.pelletra.baselib.ble.hasBluetoothConnectPermission
import com.pelletra.baselib.ble.safeIsEnabled
import com.pelletra.baselib.ble.safeName
import com.pelletra.baselib.entity.BaseResponse
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.DeviceNotConnectedView
import com.pelletra.baselib.uitls.PermissionHelper
import com.pelletra.baselib.uitls.Ucrop
import com.pelletra.baselib.widget.PermissionDialog
import com.pelletra.common.utils.DensityUtils
import com.pelletra.common.utils.KVUtil
import com.pelletra.common.utils.ToastUtil
import com.pelletra.function.R
import com.pelletra.function.adapter.BleSmartControlAdapter
import com.pelletra.function.adapter.BleUserAdapter
import com.pelletra.function.entity.BleAssistantDetailData
import com.pelletra.function.entity.BleAssistantDeviceItem
import com.pelletra.function.entity.BleAssistantImeiProvider
import com.pelletra.function.entity.BleAssistantPageData
import com.pelletra.function.entity.BleDeviceInfo
import com.pelletra.function.entity.SmartControlConfig
import com.pelletra.function.entity.mergeInto
import com.pelletra.function.entity.toBleDeviceInfo
import com.pelletra.function.manager.BleDeviceIdentityManager
import com.pelletra.function.manager.CallReminderManager
import com.pelletra.function.observer.BleAssistantPassiveObserver
import com.pelletra.function.repository.BleDeviceRepository
import com.pelletra.function.service.BleNotificationListenerService
import com.pelletra.function.viewmodel.BleAssistantViewModel
import com.pelletra.function.widget.BleDialogHelper
import com.pelletra.function.widget.FindDeviceView
import com.pelletra.function.widget.GridSpacingItemDecoration
import com.bumptech.glide.Glide
import com.permissionx.guolindev.PermissionX
import com.therouter.TheRouter
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.utils.BannerUtils
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Implements the BaseFragment hooks getLayoutId, start, initView, observe and lazyLoad. initView
 * uses requireView, so the root view must already exist when it runs.
 */
class BluetoothBoundFragment : BaseFragment() {
    /**
     * Shared client singleton. Link state is read from it on every refresh instead of being
     * cached, so each rebuild sees the current connection.
     */
    internal val bleManager = BLEClientManager.getInstance()
    private lateinit var layoutUnbound: View
    private lateinit var layoutBound: View
    private lateinit var tvBindBlu: TextView
    private lateinit var tvScanBind: TextView
    private lateinit var tvSearchBind: TextView
    private lateinit var llPermissionUnbound: LinearLayout
    private lateinit var llGuideUnbound: LinearLayout
    private lateinit var bleDotsContainer: LinearLayout
    private lateinit var rvSmartControl: RecyclerView
    private lateinit var mSmartControlAdapter: BleSmartControlAdapter
    private lateinit var llPermission: LinearLayout
    private lateinit var llGuide: LinearLayout
    private lateinit var viewFindDevice: FindDeviceView
    private lateinit var viewNotConnected: DeviceNotConnectedView
    /**
     * Mirrors "is_bound" in the "ble_bind" preferences. It is re-read in initView and onResume and
     * changed by syncBoundFlag and performLocalUnbind; loadDevices does nothing while it is false.
     */
    private var isBound = false
    /**
     * True from startFindDevice until the user stops, the watch reports a stop, a disconnect
     * arrives or the view is destroyed.
     */
    private var isFinding = false
    /**
     * Guards the one-time banner and grid setup in initBoundView. It is reset in onDestroyView so
     * a recreated view is set up again.
     */
    private var boundViewInitialized = false
    private lateinit var mBannerView: BannerViewPager<BleDeviceInfo>
    private lateinit var mBleAdapter: BleUserAdapter
    /**
     * Index into bleDevices of the banner page on screen. loadDevices re-derives it after each
     * rebuild so it stays inside the list.
     */
    private var mPosition = 0
    private lateinit var deviceRepo: BleDeviceRepository
    private val bleAssistantViewModel: BleAssistantViewModel by viewModel()
    /**
     * Pages fed to the banner: at most three real devices, plus one marker entry whose MAC is
     * "__MORE__" when more exist.
     */
    private val bleDevices = mutableListOf<BleDeviceInfo>()
    /**
     * Last server page converted to BleDeviceInfo. It later picks up merged detail responses and
     * the live name and IMEI of the connected watch.
     */
    private val serverDevices = mutableListOf<BleDeviceInfo>()
    private val deviceConnectionCoordinator = BleDeviceConnectionCoordinator()
    private var receiverRegistered = false
    /**
     * Once true, loadDevices takes its list from serverDevices rather than from the repository
     * history.
     */
    private var hasLoadedServerDevices = false
    /**
     * Together with lastRequestedDetailImei, this stops a second detail request for the same IMEI
     * while one is still pending.
     */
    private var isDetailRequestInFlight = false
    private var lastRequestedDetailImei: String? = null
    /**
     * Set when the fragment is bound but not connected. applyServerDevices consumes it, and a
     * failed or errored page request clears it.
     */
    private var pendingAutoConnectAfterServerSync = false
    /**
     * Held between the unbind request and its response, so local cleanup happens only after the
     * server confirms.
     */
    private var pendingUnbindDevice: BleDeviceInfo? = null
    /**
     * Invoked after the last device is removed locally, once the fragment has switched to the
     * unbound layout.
     */
    var onUnbind: (() -> Unit)? = null

    /**
     * Handles only the app-defined actions listed in ensureConnectionReceiverRegistered. Each
     * branch re-reads manager or fragment state instead of trusting the extras alone.
     */
    private val connectionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent ?: return
            when (intent.action) {
                "com.pelletra.ble.connection.state" -> {
                    val connected = intent.getBooleanExtra("connected", false)
                    val reconnectAllowed = intent.getBooleanExtra(
                        "reconnect_allowed",
                        false
                    )
                    val connectedMac = bleManager.getConnectedDeviceAddress()
                    // The coordinator receives the new link state and address. It returns the name
                    // of a failed attempt, an optional deferred action and whether to hide the
                    // not-connected prompt.
                    val connectionChange = deviceConnectionCoordinator.onConnectionChanged(
                        connected = connected,
                        connectedMac = connectedMac
                    )
                    val failedDeviceName = connectionChange.failedDeviceName
                    // Cards are rebuilt before either branch, so the connected or disconnected
                    // state is already shown when follow-up actions run.
                    loadDevices()
                    if (connected) {
                        // After a connect, the service is started, a battery reading is requested
                        // and call-reminder state is refreshed for the current device. Then any
                        // action queued through withSelectedDeviceReady runs.
                        BleConnectionService.start(requireContext())
                        requestBatterySync()
                        CallReminderManager.refreshState(getCurrentDeviceMac())
                        connectionChange.actionToRun?.invoke()
                    } else {
                        // A non-null name means an attempt tracked by the coordinator failed.
                        // Plain disconnects carry no name and show no toast.
                        if (connectionChange.failedDeviceName != null) {
                            toast("${failedDeviceName}连接失败")
                        }
                        // A find cannot continue without a link. stopFindDevice writes the stop
                        // command only if the manager still reports a connection.
                        if (isFinding) {
                            stopFindDevice()
                        }
                        // The prompt is hidden when the coordinator asks for that, or when no
                        // tracked attempt failed, reconnect is allowed and the service is
                        // auto-reconnecting. For example, connected=false, failedDeviceName=null,
                        // reconnect_allowed=true and an active auto-reconnect show no overlay.
                        val suppressNotConnectedPrompt = connectionChange.suppressNotConnectedPrompt ||
                            (
                                connectionChange.failedDeviceName == null &&
                                    reconnectAllowed &&
                                    BleConnectionService.isAutoReconnectActive()
                                )
                        if (isBound && !suppressNotConnectedPrompt && ::viewNotConnected.isInitialized) {
                            viewNotConnected.show(true)
                        }
                    }
                    // 刷新智能控制项
                    refreshSmartControlItems()
                }
                "com.pelletra.ble.battery.level" -> {
                    // A missing extra yields -1, so only readings of zero or more reach the cards.
                    val level = intent.getIntExtra("battery_level", -1)
                    if (level >= 0) {
                        updateBatteryLevel(level)
                    }
                }
                "com.pelletra.ble.watch.stop_find" -> {
                    // The watch ended the search on its side, so only the local flag and overlay
                    // are reset and no stop command is written.
                    if (isFinding) {
                        isFinding = false
                        if (::viewFindDevice.isInitialized) {
                            viewFindDevice.dismiss()
                        }
                    }
                }
                "com.pelletra.function.action.CALL_REMINDER_STATE_CHANGED" -> {
                    val changedMac = intent.getStringExtra("extra_call_reminder_mac")
                    // A blank MAC applies to every device. Otherwise the label is refreshed only
                    // when the MAC exactly equals the current device's MAC.
                    if (changedMac.isNullOrBlank() || changedMac == getCurrentDeviceMac()) {
                        updateCallStatus()
                    }
                }
                "com.pelletra.ble.device.identity.updated" -> {
                    val changedMac = intent.getStringExtra("device_identity_mac")
                    // A blank or matching MAC (compared without case) rebuilds the cards and
                    // re-requests detail for the selected device.
                    if (changedMac.isNullOrBlank() || macEquals(changedMac, getCurrentDeviceMac())) {
                        loadDevices()
                        requestSelectedDeviceDetail()
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_bluetooth_bound
    }

    override fun start() {

    }

    /**
     * Binds the views, reads the persisted bound flag, registers the receiver early and builds the
     * bound UI if needed. It then requests the server page, whose response decides whether to
     * auto-connect.
     */
    override fun initView() {
        layoutUnbound = requireView().findViewById(R.id.layout_unbound)
        layoutBound = requireView().findViewById(R.id.layout_bound)
        tvBindBlu = requireView().findViewById(R.id.tv_bind_blu)
        tvScanBind = requireView().findViewById(R.id.tv_scan_bind)
        tvSearchBind = requireView().findViewById(R.id.tv_search_bind)
        llPermissionUnbound = requireView().findViewById(R.id.ll_permission_unbound)
        llGuideUnbound = requireView().findViewById(R.id.ll_guide_unbound)
        bleDotsContainer = requireView().findViewById(R.id.ble_dots_container)
        rvSmartControl = requireView().findViewById(R.id.rv_smart_control)
        llPermission = requireView().findViewById(R.id.ll_permission)
        llGuide = requireView().findViewById(R.id.ll_guide)
        viewFindDevice = requireView().findViewById(R.id.view_find_device)
        viewNotConnected = requireView().findViewById(R.id.view_not_connected)
        deviceRepo = BleDeviceRepository.getInstance(requireContext())

        // Mode 0 is Context.MODE_PRIVATE. This same file holds is_bound, device_name, device_mac
        // and device_imei.
        val prefs = requireContext().getSharedPreferences("ble_bind", 0)
        isBound = prefs.getBoolean("is_bound", false)

        updateVisibility()

        val tvString = getString(R.string.tv_bind_blu)
        // Flag 0 is Html.FROM_HTML_MODE_LEGACY, so markup in the string resource is rendered as
        // styled text.
        tvBindBlu.text = Html.fromHtml(tvString, 0)
        // 尽早注册广播接收器，接收连接状态等回调
        ensureConnectionReceiverRegistered()

        // Building the banner now lets cards from local history show before the server page
        // arrives.
        if (isBound) {
            initBoundView()
            // 未连接时，待服务端设备列表同步后再自动连接
            pendingAutoConnectAfterServerSync = !bleManager.isConnected()
        }

        // Listeners for both layouts are attached regardless of the current state, because a
        // server sync or an unbind can switch layouts later.
        setupUnboundListeners()
        setupListeners()
        requestServerDevices()
    }

    /**
     * 服务端设备列表同步后，按需自动连接已绑定的蓝牙手表
     */
    private fun autoConnectIfNeeded() {
        // Returns silently when the fragment is detached, a link already exists or the adapter is
        // off. Otherwise it picks a target and starts connecting.
        val ctx = context ?: return
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val btEnabled = adapter != null && adapter.safeIsEnabled(ctx)
        Log.d(TAG, "autoConnectIfNeeded: isConnected=${bleManager.isConnected()}, btEnabled=$btEnabled, managerBtEnabled=${bleManager.isBluetoothEnabled()}")
        if (bleManager.isConnected()) return
        if (!btEnabled) {
            Log.d(TAG, "autoConnectIfNeeded: 蓝牙未开启，跳过自动连接")
            return
        }
        // 确保 BLEClientManager 已初始化（可能从未调用过 init）
        if (!bleManager.isBluetoothEnabled()) {
            Log.d(TAG, "autoConnectIfNeeded: BLEClientManager未初始化，先init")
            bleManager.init(requireContext())
        }
        // Target order: the history entry whose MAC matches the stored device_mac (ignoring case),
        // then the first history entry, then an entry built from the preferences. If none of these
        // has a MAC, nothing happens. Example: history [A, B] with stored "b" picks B.
        val prefs = requireContext().getSharedPreferences("ble_bind", 0)
        val history = deviceRepo.getDeviceHistory()
        Log.d(TAG, "autoConnectIfNeeded: history.size=${history.size}")
        val preferredMac = prefs.getString("device_mac", null)
        val autoConnectTarget = history.firstOrNull { macEquals(it.deviceMac, preferredMac) }
            ?: history.firstOrNull()
            ?: run {
                val mac = prefs.getString("device_mac", null)
                Log.d(TAG, "autoConnectIfNeeded: history为空, SP mac=$mac")
                if (mac == null) return
                BleDeviceInfo(
                    deviceName = prefs.getString("device_name", "蓝牙手表") ?: "蓝牙手表",
                    deviceMac = mac
                )
            }
        Log.d(TAG, "autoConnectIfNeeded: 开始自动连接 ${autoConnectTarget.deviceName} [${autoConnectTarget.deviceMac}]")
        // The attempt is registered with the coordinator before loadDevices, which reads
        // connectingMac to mark the target card as connecting.
        deviceConnectionCoordinator.beginAutoConnect(autoConnectTarget.deviceMac)
        loadDevices()
        bleManager.connectToDevice(autoConnectTarget.deviceMac)
    }

    /**
     * Returns true only when the connect permission is held (API 31+), an adapter exists and it is
     * enabled. Otherwise it starts the matching request or prompt and returns false, and the
     * caller must stop. Only the permission path calls the callback again later.
     */
    private fun ensureBluetoothReadyOrRequest(onPermissionGranted: () -> Unit): Boolean {
        val ctx = context ?: return false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !ctx.hasBluetoothConnectPermission()) {
            requestBluetoothConnectPermission(onPermissionGranted)
            return false
        }
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter == null) {
            toast("当前设备不支持蓝牙")
            return false
        }
        if (!adapter.safeIsEnabled(ctx)) {
            BleDialogHelper.showBluetoothEnableConfirm(ctx) {
                openBluetoothEnableSettings()
            }
            return false
        }
        return true
    }

    private fun requestBluetoothConnectPermission(onGranted: () -> Unit) {
        // After a grant, readiness is checked again, since the adapter may still be off. The
        // callback runs only when that check passes, and the isAdded check drops results that
        // arrive after the fragment is detached.
        PermissionX.init(this)
            .permissions(Manifest.permission.BLUETOOTH_CONNECT)
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList, _ ->
                val ctx = context ?: return@onExplainRequestReason
                scope.showRequestReasonDialog(
                    PermissionDialog(ctx, "蓝牙助手需要蓝牙权限，用于连接手表和同步数据。", deniedList)
                )
            }
            .onForwardToSettings { scope, deniedList ->
                val ctx = context ?: return@onForwardToSettings
                scope.showForwardToSettingsDialog(
                    PermissionDialog(ctx, "蓝牙权限已被拒绝，需要前往设置手动开启。", deniedList)
                )
            }
            .request { allGranted, _, _ ->
                if (!isAdded) return@request
                if (allGranted) {
                    if (ensureBluetoothReadyOrRequest(onGranted)) {
                        onGranted()
                    }
                } else {
                    toast("没有蓝牙使用权限")
                }
            }
    }

    private fun openBluetoothEnableSettings() {
        try {
            // ACTION_REQUEST_ENABLE shows the system enable dialog. Any failure to start it
            // becomes a log entry and a toast.
            startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
        } catch (e: Exception) {
            Log.w(TAG, "openBluetoothEnableSettings: failed", e)
            toast("无法打开蓝牙设置")
        }
    }

    private fun updateVisibility() {
        // Called from onResume and syncBoundFlag, which can run before initView has bound these
        // views.
        if (!::layoutBound.isInitialized || !::layoutUnbound.isInitialized) return
        layoutBound.visibility = if (isBound) View.VISIBLE else View.GONE
        layoutUnbound.visibility = if (isBound) View.GONE else View.VISIBLE
    }

    /**
     * Safe to call again: later calls only reload the device list.
     */
    private fun initBoundView() {
        if (boundViewInitialized) {
            loadDevices()
            return
        }
        boundViewInitialized = true

        mBannerView = view!!.find(R.id.ble_banner_view)
        mBleAdapter = BleUserAdapter(requireContext()).apply {
            // Unbinding asks for confirmation first. Reconnecting goes through handleReconnect,
            // and the more entry opens the device manager route.
            onUnbindClick = { position, device ->
                BleDialogHelper.showUnbindConfirm(requireContext(), device.deviceName, unbindDeviceAction(position, device))
            }
            onReconnectClick = { _, device ->
                handleReconnect(device)
            }
            onMoreClick = {
                TheRouter.build(ServicePath.DEVICE_MANAGER).navigation()
            }
        }
        // Autoplay, looping and the library indicator are off, because the dots are built by hand
        // in setupDots and kept in step with mPosition.
        mBannerView.apply {
            registerLifecycleObserver(lifecycle)
            setAutoPlay(false)
            setCanLoop(false)
            setPageStyle(4)
            setIndicatorVisibility(View.GONE)
            setAdapter(mBleAdapter)
            create()
        }

        mSmartControlAdapter = BleSmartControlAdapter().apply {
            onItemClick = { item ->
                handleSmartControlClick(item.functionCode)
            }
        }
        // Two-column grid with 8 dp spacing between items.
        rvSmartControl.apply {
            layoutManager = GridLayoutManager(requireContext(), 2)
            addItemDecoration(GridSpacingItemDecoration(2, DensityUtils.dp2px(requireContext(), 8f), false))
            adapter = mSmartControlAdapter
        }
        refreshSmartControlItems()

        mBannerView.setOnPageClickListener { _, _ -> }
        // On each page change: store the index, tell the coordinator, sync the dots, rebuild the
        // grid for the new device and fetch its detail.
        mBannerView.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                mPosition = position
                deviceConnectionCoordinator.onBannerPageSelected()
                for (i in 0 until bleDotsContainer.childCount) {
                    (bleDotsContainer.getChildAt(i) as ImageView).isSelected = (i == position)
                }
                // 切换设备后刷新智能控制项
                refreshSmartControlItems()
                requestSelectedDeviceDetail()
            }
        })

        loadDevices()
    }

    private fun setupUnboundListeners() {
        // Scanning is handed to PermissionHelper, which requests the permissions and continues
        // through its callback.
        tvScanBind.setOnClickListenerWithThrottle {
            PermissionHelper.requestPermission(context, 2, PermissionHelper.getPermssionCallback(activity))
        }
        tvSearchBind.setOnClickListenerWithThrottle {
            // The navigation is wrapped in a lambda so the permission flow can run it once access
            // is granted.
            val searchAction: () -> Unit = {
                TheRouter.build(ServicePath.BLUETOOTH_SEARCH).navigation()
            }
            if (!ensureBluetoothReadyOrRequest(searchAction)) return@setOnClickListenerWithThrottle
            searchAction()
        }
        // Opens the permission page built from the stored token and account id, with an empty
        // token when none is stored.
        llPermissionUnbound.setOnClickListenerWithThrottle {
            val activity = activity ?: return@setOnClickListenerWithThrottle
            val token = KVUtil.getString("token") ?: ""
            val methodName = "collectPermSettings.html"
            val privacyUrl =
                ServiceUrlBuilder.buildCommon(
                    token,
                    KVUtil.getString("waAcctId").toString(),
                    methodName,
                    true
                )
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("name", "-1")
            intent.putExtra("url", Ucrop.loadH5WithParams(activity, privacyUrl))
            activity.startActivity(intent)
        }

        llGuideUnbound.setOnClickListenerWithThrottle {
            val activity = activity ?: return@setOnClickListenerWithThrottle
            val token = KVUtil.getString("token") ?: ""
            val methodName = "bluetoothInstructions.html"
            val guideUrl =
                ServiceUrlBuilder.buildCommon(
                    token,
                    KVUtil.getString("waAcctId").toString(),
                    methodName,
                    true
                )
            val guideIntent = Intent(activity, WebActivity::class.java)
            guideIntent.putExtra("name", "-1")
            guideIntent.putExtra("url", Ucrop.loadH5WithParams(activity, guideUrl))
            activity.startActivity(guideIntent)
        }
    }

    override fun observe() {
        // Success applies the server list. Failure and error cancel the pending auto-connect, so
        // it does not fire on a later, unrelated sync.
        bleAssistantViewModel.devicePage.observe(this, object : BleAssistantPassiveObserver<BleAssistantPageData>() {
            override fun getRespSuccess(it: BleAssistantPageData) {
                applyServerDevices(it.list)
            }

            override fun getRespFailed(msg: String) {
                pendingAutoConnectAfterServerSync = false
            }

            override fun getRespError() {
                pendingAutoConnectAfterServerSync = false
            }
        })

        // getRespDataEnd clears the in-flight flag, allowing the next request for the same IMEI to
        // go out.
        bleAssistantViewModel.deviceDetail.observe(this, object : BleAssistantPassiveObserver<BleAssistantDetailData>() {
            override fun getRespSuccess(it: BleAssistantDetailData) {
                mergeServerDeviceDetail(it)
            }

            override fun getRespDataEnd() {
                isDetailRequestInFlight = false
            }
        })

        // Local removal happens only on success. Failure and error drop the pending device, and
        // only a failure that carries a message shows a toast. Other states are ignored.
        bleAssistantViewModel.unbind.observe(this) { resp ->
            when (resp.responseState) {
                BaseResponse.ResponseState.REQUEST_SUCCESS -> {
                    val device = pendingUnbindDevice
                    if (device != null) {
                        pendingUnbindDevice = null
                        performLocalUnbind(device)
                    }
                }
                BaseResponse.ResponseState.REQUEST_FAILED,
                BaseResponse.ResponseState.REQUEST_ERROR -> {
                    pendingUnbindDevice = null
                    if (resp.responseState == BaseResponse.ResponseState.REQUEST_FAILED && !resp.msg.isNullOrBlank()) {
                        ToastUtil.showMsg(resp.msg)
                    }
                }
                else -> Unit
            }
        }
    }

    /**
     * Also registers the receiver here. The receiverRegistered guard keeps a second registration
     * from happening.
     */
    override fun lazyLoad() {
        ensureConnectionReceiverRegistered()
    }

    /**
     * On API 33+ the receiver is registered as not exported, so only broadcasts sent by this app
     * reach it.
     */
    private fun ensureConnectionReceiverRegistered() {
        if (receiverRegistered) return
        val filter = IntentFilter().apply {
            addAction("com.pelletra.ble.connection.state")
            addAction("com.pelletra.ble.battery.level")
            addAction("com.pelletra.ble.watch.stop_find")
            addAction("com.pelletra.function.action.CALL_REMINDER_STATE_CHANGED")
            addAction("com.pelletra.ble.device.identity.updated")
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireContext().registerReceiver(connectionReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            requireContext().registerReceiver(connectionReceiver, filter)
        }
        receiverRegistered = true
    }

    /**
     * Re-reads the persisted flag so bind changes written while paused are shown. If the fragment
     * just became bound, the banner is built; if it was already bound, the list is reloaded.
     */
    override fun onResume() {
        super.onResume()
        val prefs = requireContext().getSharedPreferences("ble_bind", 0)
        val previousBound = isBound
        isBound = prefs.getBoolean("is_bound", false)
        updateVisibility()
        // Recomputed on every resume before the server page is requested, so the response decides
        // whether to auto-connect.
        pendingAutoConnectAfterServerSync = isBound && !bleManager.isConnected()
        requestServerDevices()

        if (isBound) {
            if (!previousBound) {
                initBoundView()
            } else {
                loadDevices()
            }
            requestBatterySync()
            refreshSmartControlItems()
            CallReminderManager.refreshState(getCurrentDeviceMac())
        }
    }

    /**
     * 刷新通话提醒状态显示（独立于 refreshSmartControlItems，只更新文字不重建列表）
     */
    private fun updateCallStatus() {
        // Updates only the "call" item's label in place, without resubmitting the grid list.
        if (!::mSmartControlAdapter.isInitialized) return
        val ctx = requireContext()
        val textStatus = CallReminderManager.getStatusLabel(ctx, getCurrentDeviceMac(), true)
        mSmartControlAdapter.updateStatus("call", textStatus)
    }

    /**
     * Null when the list is empty, the index is out of range or the page is the more marker.
     */
    private fun getSelectedDevice(): BleDeviceInfo? {
        val device = bleDevices.getOrNull(mPosition) ?: return null
        return if (device.deviceMac == "__MORE__") null else device
    }

    /**
     * Fallback chain: the selected device, then the connected address, then the first real device,
     * then "". Example: on the more page with no link, the first real device's MAC is used.
     */
    private fun getCurrentDeviceMac(): String {
        return getSelectedDevice()?.deviceMac
            ?: bleManager.getConnectedDeviceAddress()
            ?: bleDevices.firstOrNull { it.deviceMac != "__MORE__" }?.deviceMac.orEmpty()
    }

    private fun updateMessageStatus() {
        if (!::mSmartControlAdapter.isInitialized) return
        val mac = getCurrentDeviceMac()
        // Shown as enabled only when the per-device setting is on and the system also grants this
        // app notification-listener access.
        val enabled = BleNotificationListenerService.isNotifyEnabledFor(requireContext(), mac) && isNotificationListenerEnabled()
        val label = if (enabled) "已开启" else "未开启"
        mSmartControlAdapter.updateStatus("message", label)
    }

    /**
     * The secure setting is a colon-separated list of flattened component names. It returns true
     * if any of them belongs to this package, and false when the setting is null or empty.
     */
    private fun isNotificationListenerEnabled(): Boolean {
        val pkgName = requireContext().packageName
        val flat = Settings.Secure.getString(
            requireContext().contentResolver,
            "enabled_notification_listeners"
        )
        if (!flat.isNullOrEmpty()) {
            val names = flat.split(":")
            for (name in names) {
                val cn = ComponentName.unflattenFromString(name)
                if (cn != null && cn.packageName == pkgName) return true
            }
        }
        return false
    }

    /**
     * Sent only while connected. The reading comes back through the battery broadcast handled in
     * the receiver.
     */
    private fun requestBatterySync() {
        if (bleManager.isConnected()) {
            bleManager.writeData(BleCommandCode.XM_BYTE_SYNC_BATTERY_ON)
        }
    }

    private fun requestServerDevices() {
        bleAssistantViewModel.getDevicePage()
    }

    /**
     * Rebuilds serverDevices from the page, merging each item with local history matched by
     * upper-cased MAC. An empty page clears history, unbinds and empties the banner. Otherwise the
     * repository is replaced, the fragment is marked bound, the list reloads and the first MAC not
     * on the previous page becomes the page to show. Example: previous {A}, now {A, B} shows B. On
     * the first page every MAC is new, so the first device is chosen.
     */
    private fun applyServerDevices(items: List<BleAssistantDeviceItem>) {
        hasLoadedServerDevices = true
        val previousServerMacs = serverDevices.map { it.deviceMac.uppercase() }.toSet()
        val localHistoryMap = deviceRepo.getDeviceHistory().associateBy { it.deviceMac.uppercase() }
        serverDevices.clear()
        serverDevices.addAll(items.map { item ->
            item.toBleDeviceInfo(localHistoryMap[item.mac.uppercase()])
        })
        if (serverDevices.isEmpty()) {
            pendingAutoConnectAfterServerSync = false
            deviceRepo.clearHistory()
            syncBoundFlag(false)
            bleDevices.clear()
            if (boundViewInitialized) {
                mBannerView.refreshData(bleDevices)
                mBannerView.setRevealWidth(BannerUtils.dp2px(0f))
                mBannerView.create()
                setupDots(0)
            }
            return
        }

        val newServerDevice = serverDevices.firstOrNull { it.deviceMac.uppercase() !in previousServerMacs }
        val selectedMacForNavigation = newServerDevice?.deviceMac
        deviceRepo.replaceDevices(serverDevices)
        // Must be read before syncBoundFlag(true) sets isBound. Because of the !isBound term, a
        // first bind made from the unbound state also auto-connects.
        val shouldAutoConnectAfterSync = pendingAutoConnectAfterServerSync || !isBound
        syncBoundFlag(true)
        initBoundView()
        loadDevices()
        pendingAutoConnectAfterServerSync = false
        if (selectedMacForNavigation != null) {
            val index = bleDevices.indexOfFirst { macEquals(it.deviceMac, selectedMacForNavigation) }
            // The switch is posted so the banner applies it after the data refresh from
            // loadDevices.
            if (index >= 0 && index != mPosition) {
                mPosition = index
                mBannerView.post {
                    mBannerView.setCurrentItem(index, true)
                }
            }
        }
        requestSelectedDeviceDetail()
        if (shouldAutoConnectAfterSync) {
            autoConnectIfNeeded()
        }
    }

    /**
     * Ignored when the detail has a blank IMEI or matches no server device by IMEI or MAC.
     * Otherwise the merged entry is persisted and the cards rebuilt.
     */
    private fun mergeServerDeviceDetail(detail: BleAssistantDetailData) {
        val detailImei = detail.imei
        if (detailImei.isNullOrBlank()) return
        val index = serverDevices.indexOfFirst { it.imei == detailImei || macEquals(it.deviceMac, detail.mac) }
        if (index < 0) return

        serverDevices[index] = detail.mergeInto(serverDevices[index])
        deviceRepo.replaceDevices(serverDevices)
        loadDevices()
    }

    private fun requestSelectedDeviceDetail() {
        val device = getSelectedDevice() ?: return
        val imei = resolveImei(device.deviceMac)
        // Placeholder IMEIs are never sent. A different IMEI still goes out while another request
        // is pending, replacing lastRequestedDetailImei.
        if (BleAssistantImeiProvider.isPlaceholder(imei)) return
        if (isDetailRequestInFlight && lastRequestedDetailImei == imei) return
        lastRequestedDetailImei = imei
        isDetailRequestInFlight = true
        bleAssistantViewModel.getDeviceDetail(imei)
    }

    /**
     * A blank MAC goes straight to fromMac. Otherwise the server IMEI is passed first, and the
     * history IMEI, or else the stored IMEI when the fragment is bound and the stored MAC matches,
     * is passed second to resolveBest.
     */
    private fun resolveImei(mac: String?): String {
        if (mac.isNullOrBlank()) return BleAssistantImeiProvider.fromMac(mac)
        val serverImei = serverDevices.firstOrNull { macEquals(it.deviceMac, mac) }?.imei
        val historyImei = deviceRepo.getDeviceHistory()
            .firstOrNull { macEquals(it.deviceMac, mac) }
            ?.imei
        val prefs = requireContext().getSharedPreferences("ble_bind", 0)
        val boundImei = prefs.takeIf { it.getBoolean("is_bound", false) }
            ?.let { p ->
                if (macEquals(p.getString("device_mac", null), mac)) p.getString("device_imei", null) else null
            }
        return BleAssistantImeiProvider.resolveBest(serverImei, historyImei ?: boundImei, mac)
    }

    /**
     * Writes the flag and, when unbinding, removes the stored name, MAC and IMEI. apply() persists
     * asynchronously, while isBound and visibility change at once.
     */
    private fun syncBoundFlag(bound: Boolean) {
        val prefs = requireContext().getSharedPreferences("ble_bind", 0)
        isBound = bound
        prefs.edit().apply {
            putBoolean("is_bound", bound)
            if (!bound) {
                remove("device_name")
                remove("device_mac")
                remove("device_imei")
            }
            apply()
        }
        updateVisibility()
    }

    /**
     * Identity is cleared when the bound flag is being cleared or when the stored MAC belongs to
     * the removed device. Example: stored A, unbinding B while others remain, clears nothing.
     */
    private fun clearStoredBoundIdentityIfMatches(deviceMac: String, clearBoundFlag: Boolean) {
        val prefs = requireContext().getSharedPreferences("ble_bind", 0)
        val storedMac = prefs.getString("device_mac", null)
        val shouldClearIdentity = clearBoundFlag || macEquals(storedMac, deviceMac)
        if (!shouldClearIdentity) return
        prefs.edit().apply {
            if (clearBoundFlag) {
                putBoolean("is_bound", false)
            }
            remove("device_name")
            remove("device_mac")
            remove("device_imei")
            apply()
        }
    }

    private fun updateBatteryLevel(level: Int) {
        // Applies only to the connected device, matched by exact MAC. The visible card is updated
        // directly to avoid rebuilding the banner, and refreshData runs only when that card's
        // holder is not on screen.
        val connectedMac = bleManager.getConnectedDeviceAddress() ?: return
        for ((index, device) in bleDevices.withIndex()) {
            if (device.deviceMac == connectedMac) {
                device.batteryLevel = level
                device.battery = "$level%"
                // 优先直接更新对应 ViewHolder 的视图，找不到时再刷新数据
                val recyclerView = findRecyclerView(mBannerView)
                val holder = recyclerView?.findViewHolderForAdapterPosition(index)
                if (holder != null) {
                    val tvBattery = holder.itemView.findViewById<TextView>(R.id.tv_ble_battery)
                    tvBattery?.text = "$level%"
                    val ivBattery = holder.itemView.findViewById<ImageView>(R.id.iv_ble_battery)
                    ivBattery?.setImageResource(mBleAdapter.getBatteryDrawable(level))
                } else {
                    mBannerView.refreshData(bleDevices)
                }
                break
            }
        }
    }

    /**
     * Depth-first search for the first RecyclerView inside the view. ViewPager2 hosts its pages in
     * an internal RecyclerView, which is how holders are reached.
     */
    private fun findRecyclerView(vp2: ViewGroup): RecyclerView? {
        for (i in 0 until vp2.childCount) {
            val child = vp2.getChildAt(i)
            if (child is RecyclerView) return child
            if (child is ViewGroup) {
                val found = findRecyclerView(child)
                if (found != null) return found
            }
        }
        return null
    }

    private fun loadDevices() {
        // Does nothing while unbound. Each call rebuilds bleDevices from scratch and then picks
        // the least disruptive banner update.
        if (!isBound) return

        val prefs = requireContext().getSharedPreferences("ble_bind", 0)

        val isConnected = bleManager.isConnected()
        val connectedDevice = bleManager.getConnectedDevice()

        // While connected, the live name and MAC are written to the preferences and to the
        // matching history entry, and the matching server entry gets the name and, if blank, a
        // resolved IMEI.
        if (isConnected && connectedDevice != null) {
            val name = connectedDevice.safeName(requireContext()) ?: "蓝牙手表"
            val mac = connectedDevice.address
            prefs.edit().putString("device_name", name).putString("device_mac", mac).apply()
            // 同步更新 deviceRepo 中的历史记录
            val history = deviceRepo.getDeviceHistory()
            val matched = history.find { macEquals(it.deviceMac, mac) }
            if (matched != null) {
                val resolvedImei = resolveImei(mac)
                deviceRepo.saveDevice(
                    matched.copy(imei = resolvedImei, deviceName = name, deviceMac = mac, connected = true)
                )
            }
            if (hasLoadedServerDevices) {
                val serverIndex = serverDevices.indexOfFirst { macEquals(it.deviceMac, mac) }
                if (serverIndex >= 0) {
                    val existing = serverDevices[serverIndex]
                    serverDevices[serverIndex] = existing.copy(
                        imei = existing.imei.ifBlank { resolveImei(mac) },
                        deviceName = name,
                        deviceMac = mac
                    )
                }
            }
        }

        // After the first server page, copies of serverDevices are used so the flags set below do
        // not change the stored entries. Before that, repository history is used.
        val remoteDevices = if (hasLoadedServerDevices) {
            serverDevices.map { it.copy() }
        } else {
            deviceRepo.getDeviceHistory()
        }
        val devices = remoteDevices.toMutableList()
        // With no list at all, a single card is built from the stored name and MAC, if a MAC is
        // stored.
        if (devices.isEmpty()) {
            val name = prefs.getString("device_name", "蓝牙手表") ?: "蓝牙手表"
            val mac = prefs.getString("device_mac", null)
            if (mac != null) {
                devices.add(BleDeviceInfo(deviceName = name, deviceMac = mac))
            }
        }

        val activeConnectedMac = if (isConnected && connectedDevice != null) connectedDevice.address else null
        val activeConnectingMac = deviceConnectionCoordinator.connectingMac
        // A device counts as connecting only if it is the coordinator's target and is not already
        // connected.
        devices.forEach { device ->
            device.connected = activeConnectedMac != null && device.deviceMac == activeConnectedMac
            device.connecting = device.deviceMac == activeConnectingMac && !device.connected
        }

        Log.d(TAG, "loadDevices: history.size=${devices.size}, bleConnected=$isConnected, connectedMac=$activeConnectedMac, connectingMac=$activeConnectingMac")
        devices.forEach { d ->
            Log.d(TAG, "  device: ${d.deviceName} [${d.deviceMac}] connected=${d.connected} connecting=${d.connecting}")
        }

        // The MAC selected before the rebuild, which the coordinator may replace, keeps the same
        // device on screen after entries are reordered or removed.
        val selectedMacBeforeLoad = deviceConnectionCoordinator.resolveSelectedMac(
            bleDevices.getOrNull(mPosition)?.deviceMac
        )
        val oldIdentitySnapshot = bleDevices.map { it.identitySnapshot() }
        val oldStateSnapshot = bleDevices.map { it.stateSnapshot() }
        val oldBatteryMap = bleDevices.associate { it.deviceMac to (it.batteryLevel to it.battery) }
        bleDevices.clear()
        // Example: five devices become the first three plus the more marker, four pages in all.
        if (devices.size > 3) {
            bleDevices.addAll(devices.take(3))
            bleDevices.add(BleDeviceInfo(deviceMac = "__MORE__"))
        } else {
            bleDevices.addAll(devices)
        }
        // Fresh entries usually have no reading (below 0). The previous valid level and text are
        // kept so the battery display does not blank out.
        bleDevices.forEach { device ->
            val old = oldBatteryMap[device.deviceMac]
            if (old != null && device.batteryLevel < 0 && old.first >= 0) {
                device.batteryLevel = old.first
                device.battery = old.second
            }
        }
        val newIdentitySnapshot = bleDevices.map { it.identitySnapshot() }
        val newStateSnapshot = bleDevices.map { it.stateSnapshot() }
        val identityChanged = oldIdentitySnapshot != newIdentitySnapshot
        val stateChanged = oldStateSnapshot != newStateSnapshot
        // Uses the index of the previously selected MAC, or else clamps the old index. Example:
        // old index 3 with two pages left becomes 1.
        mPosition = if (bleDevices.isEmpty()) {
            0
        } else {
            val selectedIndex = selectedMacBeforeLoad
                ?.takeIf { it.isNotBlank() }
                ?.let { selectedMac -> bleDevices.indexOfFirst { device -> device.deviceMac == selectedMac } }
                ?: -1
            if (selectedIndex >= 0) selectedIndex else mPosition.coerceIn(0, bleDevices.lastIndex)
        }
        deviceConnectionCoordinator.consumePreferredSelection(bleDevices)

        // A change in MAC or name rebuilds the banner, dots and page. A change only in connection
        // flags updates the visible cards and grid in place. Battery-only changes do neither.
        if (identityChanged) {
            mBannerView.refreshData(bleDevices)
            if (bleDevices.size > 1) {
                // Neighbouring pages peek in by 10 dp only when there is more than one page.
                mBannerView.setRevealWidth(BannerUtils.dp2px(10f))
            } else {
                mBannerView.setRevealWidth(BannerUtils.dp2px(0f))
            }
            mBannerView.create()
            setupDots(bleDevices.size)
            if (bleDevices.isNotEmpty()) {
                // Posted so the page is set after create() has laid out the new data, without
                // animation.
                mBannerView.post {
                    mBannerView.setCurrentItem(mPosition, false)
                }
            } else {
                mPosition = 0
            }
        } else if (stateChanged) {
            refreshBoundBannerCards()
            refreshSmartControlItems()
        }
    }

    /**
     * Key for MAC and name; a change here forces a full banner rebuild.
     */
    private fun BleDeviceInfo.identitySnapshot(): String {
        return "$deviceMac|$deviceName"
    }

    /**
     * Key for the connection flags; a change here only refreshes visible cards.
     */
    private fun BleDeviceInfo.stateSnapshot(): String {
        return "$connected|$connecting"
    }

    private fun refreshBoundBannerCards() {
        // Updates only holders that are currently bound, skipping the more marker.
        val recyclerView = findRecyclerView(mBannerView) ?: return
        bleDevices.forEachIndexed { index, device ->
            if (device.deviceMac == "__MORE__") return@forEachIndexed
            val holder = recyclerView.findViewHolderForAdapterPosition(index) ?: return@forEachIndexed
            applyBannerCardState(holder.itemView, device)
        }
    }

    /**
     * Sets the status text and connecting GIF for the card. Connected cards show the battery,
     * disconnected ones show reconnect, and connecting ones show neither.
     */
    private fun applyBannerCardState(itemView: View, device: BleDeviceInfo) {
        val tvStatus = itemView.findViewById<TextView>(R.id.tv_ble_status)
        tvStatus?.text = when {
            device.connected -> "已连接"
            device.connecting -> "连接中"
            else -> "已断开"
        }

        val ivConnecting = itemView.findViewById<ImageView>(R.id.iv_ble_connecting)
        if (ivConnecting != null) {
            if (device.connecting) {
                ivConnecting.visibility = View.VISIBLE
                Glide.with(itemView.context).asGif().load(R.drawable.icon_ble_connect).into(ivConnecting)
            } else {
                ivConnecting.visibility = View.GONE
                Glide.with(itemView.context).clear(ivConnecting)
            }
        }

        val ivBattery = itemView.findViewById<ImageView>(R.id.iv_ble_battery)
        val tvBattery = itemView.findViewById<TextView>(R.id.tv_ble_battery)
        val tvReconnect = itemView.findViewById<TextView>(R.id.tv_ble_reconnect)
        when {
            device.connected -> {
                ivBattery?.visibility = View.VISIBLE
                tvBattery?.visibility = View.VISIBLE
                tvReconnect?.visibility = View.GONE
                tvBattery?.text = device.battery

                ivBattery?.setImageResource(mBleAdapter.getBatteryDrawable(device.batteryLevel))

                val level = device.batteryLevel
                // Levels 0 to 20 get the warning colour. An unknown level of -1 keeps the normal
                // colour.
                tvBattery?.setTextColor(
                    if (level in 0..20) Color.parseColor("#FE2815")
                    else Color.parseColor("#333333")
                )
            }
            device.connecting -> {
                ivBattery?.visibility = View.GONE
                tvBattery?.visibility = View.GONE
                tvReconnect?.visibility = View.GONE
            }
            else -> {
                ivBattery?.visibility = View.GONE
                tvBattery?.visibility = View.GONE
                tvReconnect?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Ready means the selected card is flagged connected and its MAC equals the manager's address,
     * ignoring case. Otherwise readiness is checked with this same call as the retry, and if the
     * device is not already connecting, the action is queued with the coordinator and a connection
     * starts. The retry re-reads whichever device is selected when it runs.
     */
    private fun withSelectedDeviceReady(action: (BleDeviceInfo) -> Unit) {
        val device = getSelectedDevice() ?: run {
            toast("请先选择设备")
            return
        }
        val readyAction = { withSelectedDeviceReady(action) }
        val isSelectedDeviceReady = device.connected &&
            macEquals(device.deviceMac, bleManager.getConnectedDeviceAddress())
        if (isSelectedDeviceReady) {
            action(device)
            return
        }
        if (!ensureBluetoothReadyOrRequest(readyAction)) return
        if (deviceConnectionCoordinator.isPendingConnect(device.deviceMac)) {
            toast("正在连接${device.deviceName}...")
            return
        }
        deviceConnectionCoordinator.beginUserConnect(device) {
            action(device)
        }
        startDeviceConnection(device)
    }

    /**
     * loadDevices runs first so the card shows as connecting before the connect call is made.
     */
    private fun startDeviceConnection(device: BleDeviceInfo) {
        loadDevices()
        toast("正在连接${device.deviceName}...")
        bleManager.connectToDevice(device.deviceMac)
    }

    /**
     * Compares ignoring case, and two nulls count as equal.
     */
    private fun macEquals(left: String?, right: String?): Boolean {
        return left.equals(right, ignoreCase = true)
    }

    /**
     * Does nothing without a link. The overlay is shown after the command is written.
     */
    internal fun startFindDevice() {
        if (!bleManager.isConnected()) return
        isFinding = true
        bleManager.writeData(BleCommandCode.XM_BYTE_FIND_WATCH)
        if (::viewFindDevice.isInitialized) {
            viewFindDevice.show(0L)
        }
    }

    /**
     * The stop command is written only if a find is in progress and the link is still up. The flag
     * and overlay are reset either way.
     */
    private fun stopFindDevice() {
        if (isFinding && bleManager.isConnected()) {
            bleManager.writeData(BleCommandCode.XM_BYTE_STOP_FIND_WATCH)
        }
        isFinding = false
        if (::viewFindDevice.isInitialized) {
            viewFindDevice.dismiss()
        }
    }

    /**
     * Sends the unbind request with the device's resolved IMEI. Local removal waits for the
     * success response in observe.
     */
    internal fun handleUnbind(position: Int, device: BleDeviceInfo) {
        pendingUnbindDevice = device
        bleAssistantViewModel.unbind(resolveImei(device.deviceMac), 1)
    }

    /**
     * Ignores entries with an empty MAC. Unlike smart-control actions, no follow-up action is
     * queued after the connection.
     */
    private fun handleReconnect(device: BleDeviceInfo) {
        if (device.deviceMac.isEmpty()) return
        val reconnectAction = { handleReconnect(device) }
        if (!ensureBluetoothReadyOrRequest(reconnectAction)) return
        if (deviceConnectionCoordinator.isPendingConnect(device.deviceMac)) {
            toast("正在连接${device.deviceName}...")
            return
        }
        deviceConnectionCoordinator.beginUserConnect(device) { }
        startDeviceConnection(device)
    }

    /**
     * Removes the device from the repository, the server list and the bond store, and disconnects
     * if its card was flagged connected. If it was the last device, the fragment switches to
     * unbound and notifies onUnbind; otherwise the cards are reloaded.
     */
    private fun performLocalUnbind(device: BleDeviceInfo) {
        deviceRepo.removeDevice(device.deviceMac)
        serverDevices.removeAll { macEquals(it.deviceMac, device.deviceMac) }
        if (device.connected) {
            bleManager.disconnect()
        }
        BleDeviceIdentityManager.removeBondForMac(device.deviceMac)
        val remaining = deviceRepo.getDeviceHistory()
        if (remaining.isEmpty()) {
            clearStoredBoundIdentityIfMatches(device.deviceMac, clearBoundFlag = true)
            isBound = false
            updateVisibility()
            onUnbind?.invoke()
        } else {
            clearStoredBoundIdentityIfMatches(device.deviceMac, clearBoundFlag = false)
            loadDevices()
        }
        context?.let { BleDialogHelper.showUnbindSuccess(it, device.deviceName) }
    }

    /**
     * One 5 dp dot with 4 dp side margins per page, and the dot at mPosition is selected.
     */
    private fun setupDots(count: Int) {
        val ctx = activity ?: return
        bleDotsContainer.removeAllViews()
        for (i in 0 until count) {
            val dot = ImageView(ctx)
            dot.setImageResource(com.pelletra.baselib.R.drawable.dot_selector)
            val params = LinearLayout.LayoutParams(
                DensityUtils.dp2px(ctx, 5f),
                DensityUtils.dp2px(ctx, 5f)
            )
            params.leftMargin = DensityUtils.dp2px(ctx, 4f)
            params.rightMargin = DensityUtils.dp2px(ctx, 4f)
            dot.layoutParams = params
            dot.isSelected = (i == mPosition)
            bleDotsContainer.addView(dot)
        }
    }

    /**
     * The bound layout's stop-find, permission and guide entries. The last two open the same pages
     * as their unbound counterparts.
     */
    private fun setupListeners() {
        viewFindDevice.onStopClick = {
            stopFindDevice()
        }
        llPermission.setOnClickListenerWithThrottle {
            val activity = activity ?: return@setOnClickListenerWithThrottle
            val token = KVUtil.getString("token") ?: ""
            val methodName = "collectPermSettings.html"
            val privacyUrl = ServiceUrlBuilder.buildCommon(token, KVUtil.getString("waAcctId").toString(), methodName, true)

            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("name", "-1")
            intent.putExtra("url", Ucrop.loadH5WithParams(activity, privacyUrl))
            activity.startActivity(intent)
        }

        llGuide.setOnClickListenerWithThrottle {
            val activity = activity ?: return@setOnClickListenerWithThrottle
            val token = KVUtil.getString("token") ?: ""
            val methodName = "bluetoothInstructions.html"
            val privacyUrl = ServiceUrlBuilder.buildCommon(token, KVUtil.getString("waAcctId").toString(), methodName, true)

            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("name", "-1")
            intent.putExtra("url", Ucrop.loadH5WithParams(activity, privacyUrl))
            activity.startActivity(intent)
        }
    }

    /**
     * Items come from SmartControlConfig for the selected device, which is null on the more page.
     * Both status labels are then refreshed.
     */
    private fun refreshSmartControlItems() {
        if (!::mSmartControlAdapter.isInitialized) return
        val device = getSelectedDevice()
        val items = SmartControlConfig.resolveItems(device)
        mSmartControlAdapter.submitList(items)
        updateMessageStatus()
        updateCallStatus()
    }

    /**
     * "find" toggles: if a find is running and the selected MAC is the connected one, it stops;
     * otherwise it asks for confirmation once the device is ready. The other codes navigate or
     * confirm after readiness, and unknown codes are ignored.
     */
    private fun handleSmartControlClick(functionCode: String) {
        when (functionCode) {
            "find" -> {
                val device = getSelectedDevice()
                if (device == null) {
                    toast("请先选择设备")
                    return
                }
                val isFindingCurrent = isFinding && macEquals(device.deviceMac, bleManager.getConnectedDeviceAddress())
                if (isFindingCurrent) {
                    stopFindDevice()
                } else {
                    withSelectedDeviceReady {
                        BleDialogHelper.showFindWatchConfirm(requireContext(), smartControlFindDeviceAction())
                    }
                }
            }
            "message" -> {
                withSelectedDeviceReady { device ->
                    val imei = resolveImei(device.deviceMac)
                    TheRouter.build("fun/message/push")
                        .withString("deviceName", device.deviceName)
                        .withString("deviceMac", device.deviceMac)
                        .withString("deviceImei", imei)
                        .navigation()
                }
            }
            "camera" -> {
                withSelectedDeviceReady {
                    launchRemoteCamera()
                }
            }
            "call" -> {
                withSelectedDeviceReady { device ->
                    TheRouter.build(ServicePath.CALL_REMINDER)
                        .withString("deviceName", device.deviceName)
                        .withString("deviceMac", device.deviceMac)
                        .navigation()
                }
            }
            "shutdown" -> {
                withSelectedDeviceReady {
                    BleDialogHelper.showShutdownConfirm(requireContext(), smartControlShutdownAction())
                }
            }
            "restart" -> {
                withSelectedDeviceReady {
                    BleDialogHelper.showRestartConfirm(requireContext(), smartControlRestartAction())
                }
            }
        }
    }

    /**
     * Asks for CAMERA, plus WRITE_EXTERNAL_STORAGE below API 29. The remote camera opens whenever
     * CAMERA is granted, even if storage was denied.
     */
    private fun launchRemoteCamera() {
        val activity = activity ?: return
        val perms = mutableListOf(Manifest.permission.CAMERA)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        PermissionX.init(this)
            .permissions(perms)
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList, _ ->
                scope.showRequestReasonDialog(
                    PermissionDialog(activity, "为满足拍照和保存照片的需要，需要申请相机及存储权限，允许后你可以通过该功能进行手机拍照并将照片保存到相册。", deniedList)
                )
            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(
                    PermissionDialog(activity, "相机或存储权限被拒绝，需要您前往设置中手动开启。", deniedList)
                )
            }
            .request { _, _, _ ->
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    val intent = CameraXActivity.createIntent(activity, true, false)
                    intent.putExtra("camera_x_remote_mode", true)
                    startActivity(intent)
                }
            }
    }

    /**
     * Releases the overlays, drops the find flag without sending a stop, unregisters the receiver
     * and resets the init flag so the next view is set up again. Unregister errors are swallowed.
     */
    override fun onDestroyView() {
        if (::viewFindDevice.isInitialized) {
            viewFindDevice.release()
        }
        isFinding = false
        try {
            if (receiverRegistered) {
                requireContext().unregisterReceiver(connectionReceiver)
                receiverRegistered = false
            }
        } catch (_: Exception) {}
        if (::viewNotConnected.isInitialized) {
            viewNotConnected.release()
        }
        boundViewInitialized = false
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "BluetoothBoundFragment"
        fun newInstance(): BluetoothBoundFragment = BluetoothBoundFragment()
    }

}
