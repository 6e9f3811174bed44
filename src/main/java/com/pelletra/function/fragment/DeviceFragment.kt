/*
 * Shows the device page as a ViewPager2 with either one tab (the function page) or two tabs
 * (adding a bound-Bluetooth page), depending on a Bluetooth-assistant entry flag. The flag is
 * first read from KVUtil. On each resume, if an account id is stored, the view model fetches a
 * fresh status; the observer stores it and rebuilds the pager only when it differs. Tab clicks set
 * the pager's current item, and the page-change callback restyles the tabs. The Bluetooth scan
 * button first passes a permission-and-adapter check, which may finish asynchronously and then
 * continue to navigation.
 */
package com.pelletra.function.fragment

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.pelletra.baselib.BaseFragment
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ble.hasBluetoothConnectPermission
import com.pelletra.baselib.ble.safeIsEnabled
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.uitls.PermissionHelper
import com.pelletra.baselib.widget.PermissionDialog
import com.pelletra.common.utils.KVUtil
import com.pelletra.function.R
import com.pelletra.function.entity.BleAssistantEnableStatus
import com.pelletra.function.viewmodel.BleAssistantViewModel
import com.pelletra.function.widget.BleDialogHelper
import com.permissionx.guolindev.PermissionX
import com.therouter.TheRouter
import org.koin.androidx.viewmodel.ext.android.viewModel

class DeviceFragment : BaseFragment() {

    private val bleAssistantViewModel by viewModel<BleAssistantViewModel>()
    /**
     * Read once when the fragment is constructed and defaults to true, so the first layout shows
     * both tabs until a stored or fetched status says otherwise.
     */
    private var bluetoothAssistantEnabled = KVUtil.getBoolean(
        KEY_BLE_ASSISTANT_ENTRY_ENABLED,
        true
    )

    private lateinit var tvTitleSimple: TextView
    private lateinit var llTabs: LinearLayout
    private lateinit var llTabSmart: LinearLayout
    private lateinit var llTabBle: LinearLayout
    private lateinit var tvTabSmart: TextView
    private lateinit var tvTabBle: TextView
    private lateinit var indicatorSmart: ImageView
    private lateinit var indicatorBle: ImageView
    private lateinit var ivAdd: ImageView
    private lateinit var ivBleScan: ImageView

    private lateinit var tvDeviceAdd: TextView
    /**
     * Nullable and accessed with a safe call because showEmpty is public and can run before
     * initView binds views.
     */
    private var emptyView: View? = null

    private lateinit var vpDevice: ViewPager2
    private var pagerAdapter: DevicePagerAdapter? = null

    override fun getLayoutId(): Int = R.layout.fragment_device

    override fun initView() {
        requireView().let { v ->
            vpDevice = v.findViewById(R.id.vp_device)

            llTabs = v.findViewById(R.id.ll_tabs)
            llTabSmart = v.findViewById(R.id.ll_tab_smart)
            llTabBle = v.findViewById(R.id.ll_tab_ble)
            tvTabSmart = v.findViewById(R.id.tv_tab_smart)
            tvTabBle = v.findViewById(R.id.tv_tab_ble)
            indicatorSmart = v.findViewById(R.id.indicator_smart)
            indicatorBle = v.findViewById(R.id.indicator_ble)
            tvTitleSimple = v.findViewById(R.id.tv_title_simple)
            ivAdd = v.findViewById(R.id.iv_add)
            ivBleScan = v.findViewById(R.id.iv_ble_scan)
            tvDeviceAdd = v.findViewById(R.id.tv_device_add)

            emptyView = v.findViewById(R.id.include_device_empty)

            // Must run after every view above is bound, since setupPager touches the BLE tab, the
            // scan icon and the tab labels.
            setupPager(bluetoothAssistantEnabled)
            // Swipes and programmatic currentItem changes both land here, so tab styling always
            // follows the visible page.
            vpDevice.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    updateTab(position)
                }
            })

            llTabSmart.setOnClickListenerWithThrottle { vpDevice.currentItem = 0 }
            // Page index 1 exists only when the assistant is enabled; otherwise this tab is hidden
            // by setupPager and cannot be tapped.
            llTabBle.setOnClickListenerWithThrottle { vpDevice.currentItem = 1 }

            ivAdd.setOnClickListenerWithThrottle { addDevice() }
            tvDeviceAdd.setOnClickListenerWithThrottle { addDevice() }

            ivBleScan.setOnClickListenerWithThrottle {
                // navigateToBleSearch is passed as the continuation for the asynchronous
                // permission path; a true return means everything is ready now, so navigation
                // happens immediately instead.
                if (ensureBluetoothReadyOrRequest(::navigateToBleSearch)) {
                    navigateToBleSearch()
                }
            }
        }
    }

    // Returns true when Bluetooth is usable right away; otherwise starts the permission request
    // (which calls onReady once granted and ready) or prompts to enable Bluetooth.
    private fun ensureBluetoothReadyOrRequest(onReady: () -> Unit): Boolean {
        // A detached fragment has no context, so the click does nothing.
        val targetContext = context ?: return false
        // The BLUETOOTH_CONNECT runtime permission exists only from API 31 (S), so older devices
        // skip straight to the adapter checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            !targetContext.hasBluetoothConnectPermission()
        ) {
            requestBluetoothConnectPermission(onReady)
            return false
        }

        // Null when the device has no Bluetooth hardware.
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter == null) {
            toast("当前设备不支持蓝牙")
            return false
        }
        if (!adapter.safeIsEnabled(targetContext)) {
            // After the user enables Bluetooth, onReady is not called; the user has to tap the
            // scan button again.
            BleDialogHelper.showBluetoothEnableConfirm(targetContext) {
                openBluetoothEnableSettings()
            }
            return false
        }
        return true
    }

    private fun requestBluetoothConnectPermission(onGranted: () -> Unit) {
        PermissionX.init(this)
            .permissions(Manifest.permission.BLUETOOTH_CONNECT)
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList, _ ->
                val context = context ?: return@onExplainRequestReason
                scope.showRequestReasonDialog(
                    PermissionDialog(
                        context,
                        "蓝牙助手需要蓝牙权限，用于连接手表和同步数据。",
                        deniedList
                    )
                )
            }
            .onForwardToSettings { scope, deniedList ->
                val context = context ?: return@onForwardToSettings
                scope.showForwardToSettingsDialog(
                    PermissionDialog(
                        context,
                        "蓝牙权限已被拒绝，需要前往设置手动开启。",
                        deniedList
                    )
                )
            }
            .request { allGranted, _, _ ->
                if (!isAdded) return@request
                if (allGranted) {
                    // Re-runs the full check now that the permission is granted, so the adapter
                    // checks still apply; onGranted runs only if Bluetooth is also on. The
                    // permission branch cannot repeat here because the permission is already held.
                    if (ensureBluetoothReadyOrRequest(onGranted)) {
                        onGranted()
                    }
                } else {
                    toast("没有蓝牙使用权限")
                }
            }
    }

    private fun openBluetoothEnableSettings() {
        // The enable-request activity may not be resolvable on every device, so any launch failure
        // is reported with a toast instead of crashing.
        try {
            startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
        } catch (e: Exception) {
            toast("无法打开蓝牙设置")
        }
    }

    private fun navigateToBleSearch() {
        TheRouter.build("fun/ble/search")
            .navigation()
    }

    override fun onResume() {
        super.onResume()
        // Empty state depends only on the stored account id, and the status request is skipped
        // when there is none.
        checkEmptyState()
        requestBluetoothAssistantEntryStatus()
    }

    private fun checkEmptyState() {
        val waAcctId = KVUtil.getString("waAcctId")
        val isEmpty = waAcctId.isNullOrEmpty()
        showEmpty(isEmpty)
    }

    private fun requestBluetoothAssistantEntryStatus() {
        val waAcctId = KVUtil.getString("waAcctId")
        // Without an account the pager keeps whatever flag was cached at construction.
        if (waAcctId.isNullOrEmpty()) return
        bleAssistantViewModel.getEnableStatus()
    }

    fun showEmpty(show: Boolean) {
        emptyView?.visibility = if (show) View.VISIBLE else View.GONE
        // Views may not be bound yet if called before initView
        if (::vpDevice.isInitialized) vpDevice.visibility = if (show) View.GONE else View.VISIBLE
        if (::llTabs.isInitialized) llTabs.visibility = if (show) View.GONE else View.VISIBLE
        if (::tvTitleSimple.isInitialized) tvTitleSimple.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Builds a new adapter each time because DevicePagerAdapter fixes its page count at
     * construction; replacing it makes FragmentStateAdapter create fresh child fragments.
     */
    private fun setupPager(enableBluetoothAssistant: Boolean) {
        bluetoothAssistantEnabled = enableBluetoothAssistant
        pagerAdapter = DevicePagerAdapter(this, bluetoothAssistantEnabled)
        vpDevice.adapter = pagerAdapter
        // Keeps both pages alive when there are two, and only the single page otherwise.
        vpDevice.offscreenPageLimit = if (bluetoothAssistantEnabled) 2 else 1
        // Swiping is disabled in single-page mode, where there is nothing to swipe to.
        vpDevice.isUserInputEnabled = bluetoothAssistantEnabled
        llTabBle.visibility = if (bluetoothAssistantEnabled) View.VISIBLE else View.GONE
        ivBleScan.visibility = if (bluetoothAssistantEnabled) View.VISIBLE else View.GONE
        // Jumps to the only remaining page without animation when the BLE tab is removed while it
        // was showing.
        if (!bluetoothAssistantEnabled && vpDevice.currentItem != 0) {
            vpDevice.setCurrentItem(0, false)
        }
        // Tab styling is reset as if the first tab is selected, whatever the flag.
        updateTab(0)
    }

    private fun applyBluetoothAssistantEntryStatus(enableStatus: Int) {
        // Only exactly 1 enables the entry; 0, 2 or any other value disables it.
        val enabled = enableStatus == 1
        // Saved before the comparison so the next construction starts from the latest server value
        // even when no rebuild is needed.
        KVUtil.put(KEY_BLE_ASSISTANT_ENTRY_ENABLED, enabled)
        // Skips the rebuild when nothing changed, so resumes do not recreate the child fragments
        // each time.
        if (enabled == bluetoothAssistantEnabled) return
        setupPager(enabled)
    }

    /**
     * Inner so it can reference this fragment's classes; the flag is a constructor value and never
     * changes for one instance.
     */
    inner class DevicePagerAdapter(
        fragment: Fragment,
        private val enableBluetoothAssistant: Boolean
    ) : FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int = if (enableBluetoothAssistant) 2 else 1
        override fun createFragment(position: Int): Fragment {
            return if (position == 0) {
                FuncFragment().apply {
                    // FuncFragment is told to hide its own title because this page supplies the
                    // tabs.
                    arguments = android.os.Bundle().apply { putBoolean("hideTitle", true) }
                }
            } else {
                BluetoothBoundFragment.newInstance()
            }
        }
    }

    private fun addDevice() {
        // If the request with code 2 is granted, the scan page opens with pageId 2; if it is
        // denied, the binding page opens instead.
        PermissionHelper.requestPermission(
            context,
            2,
            object : PermissionHelper.PermissionCallback {
                override fun onGranted() {
                    TheRouter.build("home/scan")
                        .withInt("pageId", 2)
                        .navigation()
                }

                override fun onDenied() {
                    TheRouter.build("home/binding").navigation()
                }
            }
        )
    }

    private fun updateTab(position: Int) {
        // Fonts and colors are looked up on every call, which happens on each page change and each
        // pager rebuild.
        val typeBold = ResourcesCompat.getFont(
            requireContext(),
            com.pelletra.baselib.R.font.sourcehansans_bold
        )
        val typeMedium = ResourcesCompat.getFont(
            requireContext(),
            com.pelletra.baselib.R.font.sourcehansans_medium
        )
        val colorSelected = ResourcesCompat.getColor(
            resources,
            com.pelletra.baselib.R.color._FF921B,
            null
        )
        val colorUnselected = ResourcesCompat.getColor(
            resources,
            com.pelletra.baselib.R.color._999999,
            null
        )

        // In single-tab mode only the smart tab is styled as selected; the BLE tab is hidden, so
        // its text is left unchanged.
        if (!bluetoothAssistantEnabled) {
            tvTabSmart.setTextColor(colorSelected)
            tvTabSmart.typeface = typeBold
            tvTabSmart.textSize = 18f
            indicatorSmart.visibility = View.VISIBLE
            indicatorBle.visibility = View.INVISIBLE
            return
        }

        // Positions other than 0 and 1 leave the styling unchanged.
        when (position) {
            0 -> {
                tvTabSmart.setTextColor(colorSelected)
                tvTabSmart.typeface = typeBold
                tvTabSmart.textSize = 18f
                indicatorSmart.visibility = View.VISIBLE

                tvTabBle.setTextColor(colorUnselected)
                tvTabBle.typeface = typeMedium
                tvTabBle.textSize = 16f
                indicatorBle.visibility = View.INVISIBLE
            }
            1 -> {
                tvTabBle.setTextColor(colorSelected)
                tvTabBle.typeface = typeBold
                tvTabBle.textSize = 18f
                indicatorBle.visibility = View.VISIBLE

                tvTabSmart.setTextColor(colorUnselected)
                tvTabSmart.typeface = typeMedium
                tvTabSmart.textSize = 16f
                indicatorSmart.visibility = View.INVISIBLE
            }
        }
    }

    override fun observe() {
        // Error and failure responses are ignored, so the pager keeps its cached or previously
        // fetched state.
        bleAssistantViewModel.enableStatus.observe(this, object : BaseStateObserver<BleAssistantEnableStatus>() {
            override fun getRespSuccess(it: BleAssistantEnableStatus) {
                applyBluetoothAssistantEntryStatus(it.enableStatus)
            }

            override fun getRespError() = Unit

            override fun getRespFailed(msg: String) = Unit
        })
    }

    override fun start() {
    }

    override fun lazyLoad() {
    }

    companion object {
        /**
         * Shared by the read at construction and the write in applyBluetoothAssistantEntryStatus,
         * so a status saved in one session sets the initial tabs of the next.
         */
        private const val KEY_BLE_ASSISTANT_ENTRY_ENABLED = "key_ble_assistant_entry_enabled"
    }
}
