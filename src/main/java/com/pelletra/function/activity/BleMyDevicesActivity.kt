/*
 * Shows the user's bound BLE devices, using the server's device page once it has arrived and the
 * locally stored device history before then. Server items are merged with local history by
 * upper-cased MAC, written back to the repository and the "ble_bind" preferences, then rendered by
 * loadDevices, which marks and pins the connected device. Unbinding is two-step: the device is
 * parked in pendingUnbindDevice, the server request is sent, and only a success response runs
 * local cleanup. A receiver registered in initView and unregistered in onDestroy re-renders the
 * list when connection or identity broadcasts arrive.
 */
package com.pelletra.function.activity


import com.therouter.router.Route
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.ble.BLEClientManager
import com.pelletra.baselib.entity.BaseResponse
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.ToastUtil
import com.pelletra.function.R
import com.pelletra.function.adapter.MyDeviceAdapter
import com.pelletra.function.entity.BleAssistantDeviceItem
import com.pelletra.function.entity.BleAssistantImeiProvider
import com.pelletra.function.entity.BleAssistantPageData
import com.pelletra.function.entity.BleDeviceInfo
import com.pelletra.function.entity.toBleDeviceInfo
import com.pelletra.function.manager.BleDeviceIdentityManager
import com.pelletra.function.observer.BleAssistantPassiveObserver
import com.pelletra.function.repository.BleDeviceRepository
import com.pelletra.function.viewmodel.BleAssistantViewModel
import com.pelletra.function.widget.BleDialogHelper
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 我的设备列表
 */
@Route(path = "fun/ble/mydevices")
class BleMyDevicesActivity : BaseActivity() {

    private val rvDevices by lazy { findViewById<RecyclerView>(R.id.rv_devices) }
    private lateinit var adapter: MyDeviceAdapter
    private lateinit var deviceRepo: BleDeviceRepository
    private val bleManager = BLEClientManager.getInstance()
    private val bleAssistantViewModel: BleAssistantViewModel by viewModel()
    /**
     * Last server result merged with local data; once hasLoadedServerDevices is true, loadDevices
     * uses this list instead of repository history, even when it is empty.
     */
    private val serverDevices = mutableListOf<BleDeviceInfo>()
    private var hasLoadedServerDevices = false
    /**
     * Holds the one device awaiting an unbind response; it is cleared on success, failure or
     * error.
     */
    private var pendingUnbindDevice: BleDeviceInfo? = null

    override fun layoutId(): Int = R.layout.activity_ble_my_devices

    override fun observe() {
        bleAssistantViewModel.devicePage.observe(this, object : BleAssistantPassiveObserver<BleAssistantPageData>() {
            override fun getRespSuccess(it: BleAssistantPageData) {
                applyServerDevices(it.list)
            }
        })

        bleAssistantViewModel.unbind.observe(this, Observer { response ->
            when (response.responseState) {
                BaseResponse.ResponseState.REQUEST_SUCCESS -> {
                    // Clearing the field before cleanup makes it one-shot, so a second success
                    // emission finds null and does nothing.
                    pendingUnbindDevice?.let {
                        pendingUnbindDevice = null
                        performLocalUnbind(it)
                    }
                }

                BaseResponse.ResponseState.REQUEST_FAILED,
                BaseResponse.ResponseState.REQUEST_ERROR -> {
                    pendingUnbindDevice = null
                    // Only REQUEST_FAILED with a non-blank message shows a toast; REQUEST_ERROR
                    // stays silent.
                    if (response.responseState == BaseResponse.ResponseState.REQUEST_FAILED
                        && !response.msg.isNullOrBlank()
                    ) {
                        ToastUtil.showMsg(response.msg)
                    }
                }

                else -> {}
            }
        })
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle("我的设备").builder()
    }

    override fun initData() {}

    override fun initView() {
        deviceRepo = BleDeviceRepository.getInstance(this)

        adapter = MyDeviceAdapter().apply {
            onUnbindClick = { device ->
                BleDialogHelper.showUnbindConfirm(this@BleMyDevicesActivity, device.deviceName) {
                    handleUnbind(device)
                }
            }
            onReconnectClick = { device ->
                if (device.deviceMac.isNotEmpty()) {
                    toast("正在连接...")
                    bleManager.connectToDevice(device.deviceMac)
                }
            }
        }

        rvDevices.layoutManager = LinearLayoutManager(this)
        rvDevices.adapter = adapter

        // History is shown at once; the server request answers later through devicePage, and
        // applyServerDevices then re-renders.
        loadDevices()
        requestServerDevices()

        // 监听蓝牙连接状态及设备身份变化
        val filter = IntentFilter().apply {
            addAction("com.pelletra.ble.connection.state")
            addAction("com.pelletra.ble.device.identity.updated")
        }
        // From Android 13 an export flag is required; RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(connectionReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(connectionReceiver, filter)
        }
    }

    override fun onResume() {
        super.onResume()
        requestServerDevices()
    }

    /** 加载设备列表（已获取服务器数据时优先使用）并标记连接状态 */
    private fun loadDevices() {
        val devices = if (hasLoadedServerDevices) {
            // Copies let the connected flag and the reordering below change the shown items
            // without touching serverDevices.
            serverDevices.map { it.copy() }.toMutableList()
        } else {
            deviceRepo.getDeviceHistory().toMutableList()
        }
        val isConnected = bleManager.isConnected()
        val connectedMac = bleManager.getConnectedDevice()?.address

        // The MAC match is case-sensitive and also needs isConnected; if the manager still reports
        // a device but isConnected is false, no row is marked.
        devices.forEach { dev ->
            dev.connected = dev.deviceMac == connectedMac && isConnected
        }

        // 当前连接设备置顶
        if (connectedMac != null) {
            val idx = devices.indexOfFirst { it.deviceMac == connectedMac }
            // -1 (not found) and 0 (already first) leave the order alone; a connected C in [A, B,
            // C] becomes [C, A, B].
            if (idx > 0) {
                val item = devices.removeAt(idx)
                devices.add(0, item)
            }
        }

        adapter.setData(devices)
    }

    private fun handleUnbind(device: BleDeviceInfo) {
        pendingUnbindDevice = device
        // The IMEI is resolved at tap time, because the list item alone may lack one.
        bleAssistantViewModel.unbind(resolveImei(device), 1)
    }

    private fun resolveImei(device: BleDeviceInfo): String {
        // The history lookup ignores MAC case; resolveBest gets the item's IMEI, the stored IMEI
        // and the MAC, and makes the choice itself.
        val stored = deviceRepo.getDeviceHistory().firstOrNull { it.deviceMac.equals(device.deviceMac, ignoreCase = true) }
        return BleAssistantImeiProvider.resolveBest(
            device.imei,
            stored?.imei,
            device.deviceMac
        )
    }

    private fun performLocalUnbind(device: BleDeviceInfo) {
        deviceRepo.removeDevice(device.deviceMac)
        serverDevices.removeAll { it.deviceMac.equals(device.deviceMac, ignoreCase = true) }

        // The connected flag is the one set by the last loadDevices, so disconnect follows the
        // state that was on screen.
        if (device.connected) {
            bleManager.disconnect()
        }
        BleDeviceIdentityManager.removeBondForMac(device.deviceMac)
        // When no history is left, the bound flag is reset and the identity keys are removed
        // whatever MAC they hold; otherwise they are removed only if they belong to this MAC.
        if (deviceRepo.getDeviceHistory().isEmpty()) {
            clearStoredBoundIdentityIfMatches(device.deviceMac, clearBoundFlag = true)
        } else {
            clearStoredBoundIdentityIfMatches(device.deviceMac, clearBoundFlag = false)
        }

        loadDevices()
        BleDialogHelper.showUnbindSuccess(this, device.deviceName)
    }

    private fun clearStoredBoundIdentityIfMatches(deviceMac: String?, clearBoundFlag: Boolean) {
        val prefs = getSharedPreferences("ble_bind", Context.MODE_PRIVATE)
        val storedMac = prefs.getString("device_mac", null)
        // With clearBoundFlag true the MAC check is skipped, so the null MAC passed from
        // applyServerDevices still clears. With it false, a missing stored MAC never equals a real
        // one and nothing is removed.
        if (!clearBoundFlag && !storedMac.equals(deviceMac, ignoreCase = true)) {
            return
        }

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

    private fun requestServerDevices() {
        bleAssistantViewModel.getDevicePage()
    }

    private fun applyServerDevices(items: List<BleAssistantDeviceItem>) {
        hasLoadedServerDevices = true
        // Upper-casing makes server and local MACs match regardless of case; if history holds the
        // same MAC twice, associateBy keeps the later entry.
        val historyMap = deviceRepo.getDeviceHistory().associateBy { it.deviceMac.uppercase() }
        val resolvedDevices = items.map { item ->
            val local = historyMap[item.mac.uppercase()]
            item.toBleDeviceInfo(local)
        }
        serverDevices.clear()
        serverDevices.addAll(resolvedDevices)
        // An empty server list wipes local history and the bound identity; a non-empty one
        // replaces history and marks the app as bound.
        if (resolvedDevices.isEmpty()) {
            deviceRepo.clearHistory()
            clearStoredBoundIdentityIfMatches(null, clearBoundFlag = true)
        } else {
            deviceRepo.replaceDevices(resolvedDevices)
            getSharedPreferences("ble_bind", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("is_bound", true)
                .apply()
        }
        loadDevices()
    }

    /**
     * Both actions only trigger a re-render; the intent's extras are never read, and loadDevices
     * queries bleManager afresh.
     */
    private val connectionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.pelletra.ble.connection.state",
                "com.pelletra.ble.device.identity.updated" -> loadDevices()
            }
        }
    }

    override fun onDestroy() {
        // The exception is swallowed so onDestroy still reaches super even if the receiver was
        // never registered.
        try { unregisterReceiver(connectionReceiver) } catch (_: Exception) {}
        super.onDestroy()
    }

    override fun start() {}
}
