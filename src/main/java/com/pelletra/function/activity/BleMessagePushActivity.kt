/*
 * Drives the message-push settings screen for a paired Bluetooth device: a master checkbox turns
 * notification forwarding on or off, and a per-app list of switches chooses which apps'
 * notifications are forwarded. The saved settings live in static fields on
 * BleNotificationListenerService. These are isNotifyEnabled, enabledApps, userDisabledApps,
 * otherAppsEnabled and allowedPackages, and they are written back through saveConfig after
 * changes. initView loads the config and either asks for the server whitelist or builds the app
 * list at once, and observe sends the whitelist reply to loadAppList. The checkbox shows the
 * effective state, and the description, list dimming and per-app switches are all derived from it.
 */
package com.pelletra.function.activity


import com.therouter.router.Route
import android.Manifest
import android.annotation.SuppressLint
import android.app.AppOpsManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.ble.BLEClientManager
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.extension.setOnTouchListenerWithDebounce
import com.pelletra.baselib.ui.DeviceNotConnectedView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.baselib.widget.PermissionDialog
import com.pelletra.function.R
import com.pelletra.function.adapter.MessageAppAdapter
import com.pelletra.function.entity.BleAssistantAppPageData
import com.pelletra.function.observer.BleAssistantPassiveObserver
import com.pelletra.function.service.BleNotificationListenerService
import com.pelletra.function.viewmodel.BleAssistantViewModel
import com.pelletra.function.widget.BleDialogHelper
import com.permissionx.guolindev.PermissionX
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * deviceName, deviceMac and deviceImei are public JvmField fields read in initView, so they must
 * be set before initView runs. An empty deviceMac falls back to the connected device's address,
 * and a blank deviceImei skips the whitelist request.
 */
@SuppressLint("NewApi")
@Route(path = "fun/message/push")
class BleMessagePushActivity: BaseActivity() {

    companion object {
        /**
         * Package key of the catch-all row that is always appended last to the list. That row has
         * isOther = true, and its switch maps to otherAppsEnabled rather than to the package sets.
         */
        private const val OTHER_APPS_ITEM_PACKAGE = "__other_apps__"
        private const val OTHER_APPS_ITEM_NAME = "其他"
    }

    private val bleManager: BLEClientManager = BLEClientManager.getInstance()
    private val bleAssistantViewModel: BleAssistantViewModel by viewModel()
    /**
     * The same list object is handed to MessageAppAdapter. It is changed only on the main thread:
     * the background loader builds its own list and swaps it in through handler.post.
     */
    private val appList = mutableListOf<MessageAppItem>()
    /**
     * The saved forwarding flag, mirrored from the service. It can differ from
     * ckMessageNotify.isChecked, which also requires notification-listener access.
     */
    private var isNotifyEnabled = false
    /**
     * Null until a whitelist reply succeeds, and null means no filtering in loadAppListInternal.
     * An empty reply gives an empty set, which hides every installed app except the own-app and
     * catch-all rows.
     */
    private var serverAllowedPackages: Set<String>? = null
    /**
     * Armed when the user is sent to listener-access settings in order to turn forwarding on.
     * onResume consumes it once access is granted; while access is still missing it stays armed.
     */
    private var pendingEnableNotify = false
    @JvmField
    var deviceName: String = ""
    @JvmField
    var deviceMac: String = ""
    @JvmField
    var deviceImei: String = ""
    private val connectionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Reacts only to disconnect events, and only while forwarding is saved as on, by
            // showing the not-connected overlay. Connect events are ignored.
            if (intent?.action == "com.pelletra.ble.connection.state") {
                val connected = intent.getBooleanExtra("connected", false)
                if (!connected && isNotifyEnabled) {
                    deviceNotConnectedView.show(true)
                }
            }
        }
    }

    // ========== 从 XML inflate 的 View ==========
    private val ckMessageNotify: CheckBox by lazy { findViewById(R.id.ck_message_notify) }
    private val tvNotifyDescOff: TextView by lazy { findViewById(R.id.tv_notify_desc_off) }
    private val llNotifyDescOn: LinearLayout by lazy { findViewById(R.id.ll_notify_desc_on) }
    private val tvNotifyDescOn: TextView by lazy { findViewById(R.id.tv_notify_desc_on) }
    private val tvSolutionLink: TextView by lazy { findViewById(R.id.tv_solution_link) }
    private val tvAppListTitle: TextView by lazy { findViewById(R.id.tv_app_list_title) }
    private val llAppListContainer: LinearLayout by lazy { findViewById(R.id.ll_app_list_container) }
    private val rvMessageApps: RecyclerView by lazy { findViewById(R.id.rv_message_apps) }
    private val deviceNotConnectedView: DeviceNotConnectedView by lazy {
        findViewById(R.id.device_not_connected_view)
    }
    /**
     * Main-looper handler used both to deliver the background app list and for delayed
     * listener-state refreshes. Its runnables check isFinishing before touching views.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Assigned in initView. loadAppList and syncAppSwitchesWithPermission both use it, so they
     * must not run before that assignment.
     */
    private lateinit var mAdapter: MessageAppAdapter

    override fun layoutId(): Int = R.layout.activity_message_push

    override fun initView() {
        // An empty deviceMac falls back to the currently connected device. loadConfig is given
        // this same address, so the static fields are filled from that device's saved settings.
        BleNotificationListenerService.activeDeviceMac = if (deviceMac.isEmpty()) {
            bleManager.getConnectedDeviceAddress()
        } else {
            deviceMac
        }
        BleNotificationListenerService.loadConfig(this, BleNotificationListenerService.activeDeviceMac)
        // Cached locally; every later refresh combines this flag with live listener access.
        isNotifyEnabled = BleNotificationListenerService.isNotifyEnabled
        val listenerEnabled = isNotificationListenerEnabled()
        Log.d(
            TAG,
            "initView: deviceMac=$deviceMac, activeDeviceMac=${BleNotificationListenerService.activeDeviceMac}, " +
                "bleConnected=${bleManager.isConnected()}, notifyEnabled=$isNotifyEnabled, " +
                "listenerEnabled=$listenerEnabled, serviceConnected=${BleNotificationListenerService.isListenerConnected}"
        )
        // Must run before updateNotifyDescUI and updateAppListEnabled, because both of them read
        // ckMessageNotify.isChecked.
        syncCheckBoxState()

        // 初始化 RecyclerView
        mAdapter = MessageAppAdapter(appList)
        rvMessageApps.layoutManager = LinearLayoutManager(this)
        rvMessageApps.adapter = mAdapter

        // 加载服务端白名单，用于过滤应用列表
        if (deviceImei.isNotBlank()) {
            // With an IMEI, the list is built only when the whitelist reply reaches observe, and
            // success, failure and error all end in loadAppList. Without an IMEI, the list loads
            // unfiltered at once.
            bleAssistantViewModel.getAppPage(deviceImei)
        } else {
            loadAppList()
        }

        updateNotifyDescUI()
        updateAppListEnabled()
        // Offers the listener-access dialog straight away when access is missing.
        checkNotificationListenerPermission()

        // 消息通知总开关 - 关闭时弹确认弹窗
        ckMessageNotify.setOnTouchListenerWithDebounce {
            // The handler reads the current checked state, so checked means the user is asking to
            // turn forwarding off. The checkbox is not flipped here: each path ends in
            // setNotifyEnabled, which resets it from saved state, or in a dialog or redirect.
            if (ckMessageNotify.isChecked) {
                // 用户想关闭，拦截并弹出确认
                BleDialogHelper.showMessageNotifyDisableConfirm(this) {
                    setNotifyEnabled(false)
                }
            } else {
                // Enabling needs a live BLE connection first, then listener access. Missing access
                // arms pendingEnableNotify so that onResume completes the enable when the user
                // returns from settings.
                if (!bleManager.isConnected()) {
                    Log.d(TAG, "message notify toggle ignored: ble not connected")
                    deviceNotConnectedView.show(true)
                    return@setOnTouchListenerWithDebounce
                }
                if (!isNotificationListenerEnabled()) {
                    pendingEnableNotify = true
                    Log.d(TAG, "message notify toggle requires notification listener permission")
                    openNotificationListenerSettings()
                    return@setOnTouchListenerWithDebounce
                }
                // Rebinds before saving the flag, then re-checks after the default 1200 ms delay,
                // by which time isListenerConnected may have changed.
                requestNotificationListenerRebind("enable notify from toggle")
                setNotifyEnabled(true)
                scheduleListenerStateRefresh("enable notify from toggle")
            }
        }

        // 解决方案链接点击
        tvSolutionLink.setOnClickListenerWithThrottle {
            // Without access, opens settings. With access, retries the rebind, and after the delay
            // opens settings if the service is still not connected.
            if (!isNotificationListenerEnabled()) {
                openNotificationListenerSettings()
            } else {
                retryNotificationListenerConnection(openSettingsOnFailure = true)
            }
        }

        // 应用列表开关 - 点击时做软拦截
        mAdapter.setOnSwitchChangedListener { position, enabled ->
            val item = appList[position]
            Log.d(TAG, "app switch tapped: pkg=${item.packageName}, targetEnabled=$enabled")
            if (enabled && !isNotificationListenerEnabled()) {
                // Forces the row back off and redraws it, since the switch cannot take effect
                // until access is granted.
                item.enabled = false
                mAdapter.notifyItemChanged(position)
                val deviceName = deviceName.ifEmpty { "蓝牙手表" }
                BleDialogHelper.showNotificationAccessConfirm(this, deviceName, false) {
                    openNotificationListenerSettings()
                }
            } else if (enabled && !item.isOther && !isAppNotificationEnabled(item.packageName)) {
                // 通知列表开关被单独关闭过后重新开启：同步标记用户意图（userDisabledApps ↔ enabledApps
                // 两个集合需互斥），否则后续 syncAppSwitchesWithPermission 会用旧的 userDisabledApps
                // 优先判定把开关再关掉，开关"弹回去不能开"
                BleNotificationListenerService.userDisabledApps.remove(item.packageName)
                BleNotificationListenerService.enabledApps.add(item.packageName)
                // Saved now so the intent survives the trip to system settings. On return,
                // syncAppSwitchesWithPermission finds the package in enabledApps and not in
                // userDisabledApps, so the row shows on once notifications are allowed.
                BleNotificationListenerService.saveConfig(this)
                // 即使已授权通知使用权，单个 APP 的系统通知开关可能被关闭，此时也需引导
                item.enabled = false
                mAdapter.notifyItemChanged(position)
                BleDialogHelper.showAppNotificationPermissionConfirm(this, item.appName) {
                    openAppNotificationSettings(item.packageName)
                }
            } else {
                item.enabled = enabled
                // The catch-all row has no package entry; its state is kept only in
                // otherAppsEnabled.
                if (item.isOther) {
                    BleNotificationListenerService.otherAppsEnabled = enabled
                } else if (enabled) {
                    // 用户主动重新勾选某个应用后，把它放行回来：从「用户显式关闭」集合中移除，
                    // 同时加入 enabledApps，避免后续的权限自动补齐逻辑继续把它屏蔽掉。
                    BleNotificationListenerService.userDisabledApps.remove(item.packageName)
                    BleNotificationListenerService.enabledApps.add(item.packageName)
                } else {
                    // 用户主动关闭某个应用：记入「用户显式关闭」集合，使后续再打开通知使
                    // 用权时不会被自动白名单覆盖回来；同时从 enabledApps 移除以即时生效。
                    BleNotificationListenerService.enabledApps.remove(item.packageName)
                    BleNotificationListenerService.userDisabledApps.add(item.packageName)
                }
                Log.d(
                    TAG,
                    "app switch changed: pkg=${item.packageName}, enabled=$enabled, " +
                        "enabledApps=${BleNotificationListenerService.enabledApps}, " +
                        "userDisabledApps=${BleNotificationListenerService.userDisabledApps}, " +
                        "otherAppsEnabled=${BleNotificationListenerService.otherAppsEnabled}"
                )
                // Persists after each direct switch change, so the service fields and the saved
                // config stay in step.
                BleNotificationListenerService.saveConfig(this)
            }
        }

        // 监听蓝牙断开广播，消息开关开启后断开蓝牙时弹「蓝牙未连接」
        registerConnectionReceiver()
    }

    /** 注册蓝牙连接状态广播 */
    private fun registerConnectionReceiver() {
        // From API 33, a runtime-registered receiver must declare an export flag.
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app or the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(connectionReceiver, IntentFilter("com.pelletra.ble.connection.state"), Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(connectionReceiver, IntentFilter("com.pelletra.ble.connection.state"))
        }
    }

    override fun initData() {
        // 数据由 observe() 中的 getAppPage 回调驱动
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle("消息推送")
            .builder()
    }

    override fun observe() {
        bleAssistantViewModel.appPage.observe(this, object : BleAssistantPassiveObserver<BleAssistantAppPageData>() {
            override fun getRespSuccess(it: BleAssistantAppPageData) {
                // The whitelist replaces the service's allowedPackages entirely and is saved. The
                // list is then rebuilt, filtered by serverAllowedPackages.
                serverAllowedPackages = it.list.map { info -> info.packageName }.toSet()
                BleNotificationListenerService.allowedPackages.clear()
                serverAllowedPackages?.let { set ->
                    BleNotificationListenerService.allowedPackages.addAll(set)
                }
                BleNotificationListenerService.saveConfig(this@BleMessagePushActivity)
                loadAppList()
            }

            // 白名单加载失败：不过滤，显示全部应用
            override fun getRespFailed(msg: String) {
                // serverAllowedPackages stays null, so every qualifying installed app is listed.
                // The service's allowedPackages keeps the value loaded from config.
                loadAppList()
            }

            override fun getRespError() {
                // Same fallback as a failed reply: an unfiltered list.
                loadAppList()
            }
        })
    }

    override fun start() {
    }

    override fun onResume() {
        super.onResume()
        // onResume runs after returning from any settings screen opened here, so everything is
        // re-derived from live listener access.
        val enabled = isNotificationListenerEnabled()
        Log.d(
            TAG,
            "onResume: pendingEnableNotify=$pendingEnableNotify, notifyEnabled=$isNotifyEnabled, " +
                "listenerEnabled=$enabled, bleConnected=${bleManager.isConnected()}, " +
                "serviceConnected=${BleNotificationListenerService.isListenerConnected}"
        )
        // Whenever forwarding is wanted or pending and access exists, rebinds the service and
        // schedules a delayed state check.
        if (enabled && (pendingEnableNotify || isNotifyEnabled)) {
            requestNotificationListenerRebind("onResume")
            scheduleListenerStateRefresh("onResume rebind")
        }
        // There are three cases. First, a pending enable with access now granted turns forwarding
        // on and clears the flag. Second, forwarding saved as on but access since revoked turns it
        // off and persists that. Otherwise only the UI and the per-app switches are refreshed. For
        // example, toggle on, sent to settings, access granted: pendingEnableNotify and enabled
        // are both true, so setNotifyEnabled(true) runs.
        if (pendingEnableNotify && enabled) {
            pendingEnableNotify = false
            setNotifyEnabled(true)
        } else if (isNotifyEnabled && !enabled) {
            setNotifyEnabled(false)
        } else {
            syncCheckBoxState()
            updateNotifyDescUI()
            updateAppListEnabled()
            // 权限状态变更：同步应用开关
            syncAppSwitchesWithPermission()
        }
    }

    /**
     * The single write path for the master flag. It updates the local copy and the service field,
     * persists them, then runs the refresh chain in the order the helpers depend on.
     */
    private fun setNotifyEnabled(enabled: Boolean) {
        isNotifyEnabled = enabled
        BleNotificationListenerService.isNotifyEnabled = enabled
        Log.d(TAG, "setNotifyEnabled: enabled=$enabled")
        BleNotificationListenerService.saveConfig(this)
        syncCheckBoxState()
        updateNotifyDescUI()
        updateAppListEnabled()
        syncAppSwitchesWithPermission()
    }

    private fun syncCheckBoxState() {
        // Example: the saved flag is true but access was revoked in settings, so the box is
        // unchecked and the list dims. This holds even though isNotifyEnabled stays true until
        // onResume turns it off.
        val effectiveChecked = isNotifyEnabled && isNotificationListenerEnabled()
        ckMessageNotify.isChecked = effectiveChecked
        Log.d(TAG, "syncCheckBoxState: checked=$effectiveChecked")
    }

    private fun updateNotifyDescUI() {
        val listenerEnabled = isNotificationListenerEnabled()
        val serviceConnected = BleNotificationListenerService.isListenerConnected
        // Three states. If forwarding is wanted and access is granted but the service is not
        // connected, the retry text and link are shown. If the box is effectively checked, both
        // descriptions are hidden. Otherwise the off description is shown.
        if (isNotifyEnabled && listenerEnabled && !serviceConnected) {
            tvNotifyDescOff.visibility = View.GONE
            llNotifyDescOn.visibility = View.VISIBLE
            tvNotifyDescOn.text = "通知使用权已开启，但系统还没有成功激活消息服务。可点击下方重试；若仍无效，请重新开启通知使用权。"
            tvSolutionLink.text = "重试并去设置"
        } else if (ckMessageNotify.isChecked) {
            tvNotifyDescOff.visibility = View.GONE
            llNotifyDescOn.visibility = View.GONE
        } else {
            tvNotifyDescOff.visibility = View.VISIBLE
            llNotifyDescOn.visibility = View.GONE
        }
        Log.d(
            TAG,
            "updateNotifyDescUI: notifyEnabled=$isNotifyEnabled, checked=${ckMessageNotify.isChecked}, " +
                "listenerEnabled=$listenerEnabled, serviceConnected=$serviceConnected"
        )
    }

    private fun updateAppListEnabled() {
        // When the master switch is effectively off, disables the adapter and dims the title and
        // list to half opacity.
        val enabled = ckMessageNotify.isChecked
        mAdapter.setEnabled(enabled)
        tvAppListTitle.alpha = if (enabled) 1f else 0.5f
        llAppListContainer.alpha = if (enabled) 1f else 0.5f
    }

    /**
     * 同步应用开关状态与通知使用权限的关系。
     *
     * 核心规则：
     *  - 总开关生效时，所有"用户从未显式关闭过"的应用默认开启，并加入 enabledApps。
     *  - 用户主动关闭某个应用（记入 userDisabledApps）后，
     *    即使通知使用权常开，也**不能**被本方法自动再开启，只能由用户手动打开。
     *  - 应用自身的系统通知开关被关闭时，显示为关闭。
     */
    private fun syncAppSwitchesWithPermission() {
        // Nothing to sync before the list has loaded; loadAppListInternal calls this again after
        // filling appList.
        if (appList.isEmpty()) {
            return
        }
        val shouldAutoEnable = ckMessageNotify.isChecked
        // Works on a copy and compares it with this snapshot at the end, so the shared set is
        // written and saved only when it actually changed.
        val originalEnabledApps = BleNotificationListenerService.enabledApps.toSet()
        val enabledApps = originalEnabledApps.toMutableSet()
        var enabledChanged = false
        appList.forEach { item ->
            if (item.isOther) {
                // The catch-all row simply mirrors otherAppsEnabled and never touches the package
                // sets.
                if (item.enabled != BleNotificationListenerService.otherAppsEnabled) {
                    item.enabled = BleNotificationListenerService.otherAppsEnabled
                    enabledChanged = true
                }
                return@forEach
            }
            // 用户已显式关闭的应用永不被自动开启
            val isUserDisabled = BleNotificationListenerService.userDisabledApps.contains(item.packageName)
            // Example: with the master on, app X is not in userDisabledApps but its notifications
            // are blocked. Its target is true and appNotificationOn is false, so it is shown off,
            // yet X is still added to enabledApps.
            val target = if (isUserDisabled) {
                false
            } else if (shouldAutoEnable) {
                // 权限常开：默认开启。若应用系统通知开关被关，目标仍是开启，
                // 但下面的 isAppNotificationEnabled 会把最终显示值降为 false。
                true
            } else {
                // With the master off, the saved choice is kept unchanged.
                enabledApps.contains(item.packageName)
            }
            // 应用通知开关开启状态检查：只有应用既被系统允许通知又被本功能允许时，才真正打开
            val appNotificationOn = isAppNotificationEnabled(item.packageName)
            val finalEnabled = target && appNotificationOn
            // 同步集合：用户显式关闭的应用从 enabledApps 移除并维持在 userDisabledApps；
            // 权限常开时把其他应用一并加入 enabledApps。
            if (isUserDisabled) {
                enabledApps.remove(item.packageName)
            } else if (shouldAutoEnable) {
                enabledApps.add(item.packageName)
            }
            if (item.enabled != finalEnabled) {
                item.enabled = finalEnabled
                enabledChanged = true
            }
        }
        // Replaces the shared set in place, because MessageAppItem construction and other code
        // read that same object.
        if (enabledApps != originalEnabledApps) {
            BleNotificationListenerService.enabledApps.clear()
            BleNotificationListenerService.enabledApps.addAll(enabledApps)
            BleNotificationListenerService.saveConfig(this)
            Log.d(TAG, "syncAppSwitchesWithPermission: shouldAutoEnable=$shouldAutoEnable, enabledApps=$enabledApps")
        }
        if (enabledChanged) {
            // A single full redraw covers however many rows changed.
            mAdapter.notifyDataSetChanged()
        }
    }

    /** 加载已安装应用列表（异步，防 ANR）。服务端返回后先清空再回填，避免列表重复。 */
    @SuppressLint("QueryPermissionsNeeded")
    private fun loadAppList() {
        // Clears first so that a reload never appends to old rows while the new list is being
        // built.
        appList.clear()
        mAdapter.notifyDataSetChanged()
        ensureInstalledAppsPermission {
            loadAppListInternal()
        }
    }

    /**
     * 申请"读取已安装应用列表"权限（com.android.permission.GET_INSTALLED_APPS）。
     *
     * 先通过 getPermissionInfo 检测系统是否支持该权限，仅在支持且未授权时发起动态申请，
     * 否则直接继续。
     */
    @SuppressLint("QueryPermissionsNeeded")
    private fun ensureInstalledAppsPermission(onReady: () -> Unit) {
        // runCatching turns a failed getPermissionInfo lookup into declared = false, meaning the
        // system does not define this permission.
        val permission = "com.android.permission.GET_INSTALLED_APPS"
        val pm = packageManager
        // 检测系统是否支持该权限
        val declared = runCatching { pm.getPermissionInfo(permission, 0) }.isSuccess
        val granted = ContextCompat.checkSelfPermission(
            this, permission
        ) == PackageManager.PERMISSION_GRANTED
        Log.d(TAG, "ensureInstalledAppsPermission: supported=$declared, granted=$granted")

        // Proceeds at once if the system does not define the permission or it is already granted.
        if (!declared || granted) {
            onReady()
            return
        }
        PermissionX.init(this)
            .permissions(permission)
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(
                    PermissionDialog(
                        this,
                        "需要\"读取已安装应用列表\"权限，才能显示手机上的应用并推送它们的通知。",
                        deniedList
                    )
                )
            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(
                    PermissionDialog(
                        this,
                        "\"读取应用列表\"权限已被拒绝，请前往设置手动开启，才能显示手机上已安装的应用。",
                        deniedList
                    )
                )
            }
            .request { _, _, _ ->
                if (isFinishing || isDestroyed) return@request
                // The grant result is ignored: onReady runs whether the permission was granted or
                // denied, as long as the activity is still alive.
                onReady()
            }
    }

    @SuppressLint("QueryPermissionsNeeded")
    private fun loadAppListInternal() {
        // Package queries and icon loading run off the main thread; the finished list is handed
        // over through handler.
        Thread {
            val pm = packageManager
            val list = mutableListOf<MessageAppItem>()
            val defaultIcon = ContextCompat.getDrawable(this, R.drawable.ic_other_app)
            val selfIncluded = BleNotificationListenerService.enabledApps.contains(packageName)
            // 添加本应用
            val selfIcon = try {
                packageManager.getApplicationIcon(packageName)
            } catch (_: Exception) {
                defaultIcon
            }
            // The own-app row always comes first. Its state comes from enabledApps, and it
            // bypasses the system, launcher and whitelist filters below.
            list.add(MessageAppItem(packageName, "西萌守护", selfIcon, selfIncluded))

            val allowedPackages = serverAllowedPackages
            // 获取已安装的非系统、非自身、有启动图标的应用列表
            val installedApps = getInstalledApps(pm)
            Log.d(TAG, "loadAppListInternal: installedApps.size=${installedApps.size}, allowedSize=${allowedPackages?.size ?: -1}")
            // Keeps apps that are not system apps, are not this app and have a launch intent, then
            // applies the whitelist if one has loaded. Sorting is by label, falling back to the
            // package name when the label lookup throws.
            installedApps
                .filter { (it.flags and ApplicationInfo.FLAG_SYSTEM) == 0 }
                .filter { it.packageName != packageName }
                .filter { app ->
                    try { pm.getLaunchIntentForPackage(app.packageName) != null } catch (_: Exception) { false }
                }
                // 服务端白名单：仅在已加载（非 null）时过滤
                .filter { allowedPackages == null || allowedPackages.contains(it.packageName) }
                .sortedBy { app ->
                    try { pm.getApplicationLabel(app).toString() } catch (_: Exception) { app.packageName }
                }
                .map { app ->
                    val pkg = app.packageName
                    val name = try {
                        pm.getApplicationLabel(app).toString()
                    } catch (_: Exception) {
                        pkg
                    }
                    val icon = try {
                        pm.getApplicationIcon(app)
                    } catch (_: Exception) {
                        defaultIcon
                    }
                    // The initial switch state comes from saved enabledApps;
                    // syncAppSwitchesWithPermission corrects it after the swap.
                    MessageAppItem(pkg, name, icon, BleNotificationListenerService.enabledApps.contains(pkg))
                }
                .forEach { list.add(it) }
            // 添加"其他"项
            val otherEnabled = BleNotificationListenerService.otherAppsEnabled
            // The catch-all row is always last, and its state comes from otherAppsEnabled.
            list.add(MessageAppItem(OTHER_APPS_ITEM_PACKAGE, OTHER_APPS_ITEM_NAME, defaultIcon, otherEnabled, isOther = true))
            handler.post {
                // The swap, the sync and the redraw happen together on the main thread, and are
                // skipped if the activity is finishing.
                if (!isFinishing) {
                    appList.clear()
                    appList.addAll(list)
                    syncAppSwitchesWithPermission()
                    mAdapter.notifyDataSetChanged()
                }
            }
        }.start()
    }

    /** 获取已安装应用列表 */
    private fun getInstalledApps(pm: PackageManager): List<ApplicationInfo> {
        // On failure this returns an empty list, which leaves only the own-app and catch-all rows.
        return try {
            pm.getInstalledApplications(PackageManager.GET_META_DATA)
        } catch (e: Exception) {
            Log.e(TAG, "getInstalledApplications failed", e)
            emptyList()
        }
    }

    /** 检查应用是否开启了系统通知 */
    private fun isAppNotificationEnabled(pkg: String): Boolean {
        return try {
            // On API 33+, checks the runtime POST_NOTIFICATIONS grant. Earlier versions check the
            // post_notification app-op mode for the app's uid. A lookup failure or a missing
            // AppOpsManager counts as enabled, so an unknown state never turns a switch off.
            if (Build.VERSION.SDK_INT >= 33) {
                packageManager.checkPermission(
                    Manifest.permission.POST_NOTIFICATIONS,
                    pkg
                ) == PackageManager.PERMISSION_GRANTED
            } else {
                val uid = packageManager.getApplicationInfo(pkg, 0).uid
                val appOps = getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager
                    ?: return true
                // unsafeCheckOpNoThrow is used from API 29, where checkOpNoThrow is deprecated.
                val mode = if (Build.VERSION.SDK_INT >= 29) {
                    appOps.unsafeCheckOpNoThrow("android:post_notification", uid, pkg)
                } else {
                    appOps.checkOpNoThrow("android:post_notification", uid, pkg)
                }
                mode == AppOpsManager.MODE_ALLOWED
            }
        } catch (e: Exception) {
            Log.w(TAG, "isAppNotificationEnabled: failed for pkg=$pkg", e)
            true
        }
    }

    /** 打开应用的系统通知设置页 */
    private fun openAppNotificationSettings(pkg: String) {
        val intent = Intent()
        // Opens the per-app notification settings page from API 26 and falls back to the app
        // details page on older versions. A failure to start it is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, pkg)
        } else {
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", pkg, null)
        }
        try {
            startActivity(intent)
        } catch (e: Exception) {
            Log.w(TAG, "openAppNotificationSettings: failed for pkg=$pkg", e)
        }
    }

    /** 检查通知读取权限是否已开启 */
    private fun isNotificationListenerEnabled(): Boolean {
        // Compares ComponentName objects parsed from the secure setting, so short and full
        // flattened forms of the same component match.
        val targetComponent = BleNotificationListenerService.componentName(this)
        val enabledComponents = getEnabledNotificationListenerComponents()
        val enabled = enabledComponents.contains(targetComponent)
        Log.d(
            TAG,
            "isNotificationListenerEnabled: enabled=$enabled, target=${targetComponent.flattenToShortString()}, " +
                "enabledComponents=${enabledComponents.map { it.flattenToShortString() }}"
        )
        return enabled
    }

    private fun getEnabledNotificationListenerComponents(): List<ComponentName> {
        // The setting holds colon-separated flattened component names. Null or blank means no
        // listeners, and entries that do not parse are dropped.
        val flat = Settings.Secure.getString(contentResolver, "enabled_notification_listeners").orEmpty()
        if (flat.isBlank()) {
            return emptyList()
        }
        return flat.split(":").mapNotNull { ComponentName.unflattenFromString(it) }
    }

    private fun requestNotificationListenerRebind(reason: String) {
        val component = BleNotificationListenerService.componentName(this)
        Log.d(TAG, "requestNotificationListenerRebind: reason=$reason, component=${component.flattenToShortString()}")
        BleNotificationListenerService.forceRebind(this)
    }

    private fun retryNotificationListenerConnection(openSettingsOnFailure: Boolean) {
        requestNotificationListenerRebind("manual retry")
        scheduleListenerStateRefresh("manual retry", openSettingsOnFailure = openSettingsOnFailure)
    }

    /**
     * Posts one delayed refresh, 1200 ms by default, that reruns the full refresh chain. If
     * openSettingsOnFailure is set, access exists, forwarding is wanted and the service is still
     * not connected, it also opens listener settings.
     */
    private fun scheduleListenerStateRefresh(
        reason: String,
        openSettingsOnFailure: Boolean = false,
        delayMillis: Long = 1200L
    ) {
        handler.postDelayed({
            if (isFinishing) return@postDelayed
            val listenerEnabled = isNotificationListenerEnabled()
            val serviceConnected = BleNotificationListenerService.isListenerConnected
            Log.d(
                TAG,
                "scheduleListenerStateRefresh: reason=$reason, listenerEnabled=$listenerEnabled, " +
                    "serviceConnected=$serviceConnected, notifyEnabled=$isNotifyEnabled"
            )
            syncCheckBoxState()
            updateNotifyDescUI()
            updateAppListEnabled()
            syncAppSwitchesWithPermission()
            if (openSettingsOnFailure && listenerEnabled && isNotifyEnabled && !serviceConnected) {
                openNotificationListenerSettings()
            }
        }, delayMillis)
    }

    /** 打开通知使用权设置页 */
    private fun openNotificationListenerSettings() {
        Log.d(TAG, "openNotificationListenerSettings")
        try {
            // If the listener settings screen cannot be started, falls back to the notification
            // policy access screen.
            startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
        } catch (_: Exception) {
            startActivity(Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS))
        }
    }

    /** 检查通知使用权限是否已开启 */
    private fun checkNotificationListenerPermission() {
        if (!isNotificationListenerEnabled()) {
            Log.d(TAG, "checkNotificationListenerPermission: missing listener permission")
            BleDialogHelper.showNotificationAccessConfirm(this, deviceName.ifEmpty { "蓝牙手表" }) {
                // Arms the pending enable only when forwarding is not already saved as on. If it
                // is already on, onResume's notify-enabled path handles the return.
                pendingEnableNotify = !isNotifyEnabled
                openNotificationListenerSettings()
            }
        }
    }

    override fun onDestroy() {
        // unregisterReceiver throws when the receiver is not registered; that exception is
        // swallowed here.
        try { unregisterReceiver(connectionReceiver) } catch (_: Exception) {}
        deviceNotConnectedView.release()
        super.onDestroy()
    }
}
