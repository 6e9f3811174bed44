/*
 * Shows one watch's call-reminder switch and status and keeps them current. The switch starts from
 * CallReminderManager; each toggle writes the per-MAC flag, tells the manager, then redraws. The
 * status and the settings link are redrawn from the manager at start, on each toggle and on each
 * state broadcast for this MAC, and onResume asks the manager to refresh. The receiver is
 * registered in initView and unregistered in onDestroy.
 */
package com.pelletra.function.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.function.R
import com.pelletra.function.manager.CallReminderManager
import com.therouter.router.Autowired
import com.therouter.router.Route

/**
 * The call reminder of one Bluetooth watch: its switch, kept per MAC where CallReminderManager reads it, and the
 * state of the chain it needs (system pairing, then the headset profile), with a way to the system's Bluetooth
 * settings while that chain is not complete.
 */
@Route(path = "fun/call/reminder")
class BleCallReminderActivity : BaseActivity() {

    @JvmField
    @Autowired
    var deviceMac = ""

    @JvmField
    @Autowired
    var deviceName = ""

    private val ckCallReminder by lazy { findViewById<CheckBox>(R.id.ck_call_reminder) }
    private val tvStatus by lazy { findViewById<TextView>(R.id.tv_call_reminder_status) }
    private val llPermission by lazy { findViewById<View>(R.id.ll_call_permission) }

    private val stateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val mac = intent?.getStringExtra(CallReminderManager.EXTRA_CALL_REMINDER_MAC)
            // A broadcast without a MAC counts for every device, and the MAC comparison ignores
            // case.
            if (mac.isNullOrBlank() || mac.equals(deviceMac, ignoreCase = true)) showState()
        }
    }

    override fun layoutId(): Int = R.layout.activity_call_reminder

    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle("来电提醒").builder()
    }

    override fun initView() {
        // The checked state is set before the listener is attached, so the initial value neither
        // writes the flag nor calls the manager.
        ckCallReminder.isChecked = CallReminderManager.isCallReminderEnabled(this, deviceMac)
        // Each toggle writes call_reminder_enabled_<mac> with apply(). apply() updates the
        // in-memory preferences at once, so any read of them during the manager call below already
        // sees the new value.
        ckCallReminder.setOnCheckedChangeListener { _, checked ->
            getSharedPreferences("ble_call_reminder_config", MODE_PRIVATE).edit()
                .putBoolean("call_reminder_enabled_$deviceMac", checked).apply()
            if (checked) CallReminderManager.onCallReminderEnabled(deviceMac) else CallReminderManager.refreshState(deviceMac)
            showState()
        }
        llPermission.setOnClickListenerWithThrottle {
            // runCatching keeps a missing settings screen from crashing the app.
            runCatching { startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS)) }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later the receiver is registered as not exported, so broadcasts
            // from other apps don't reach it.
            registerReceiver(stateReceiver, IntentFilter(CallReminderManager.ACTION_CALL_REMINDER_STATE), Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(stateReceiver, IntentFilter(CallReminderManager.ACTION_CALL_REMINDER_STATE))
        }
        showState()
    }

    private fun showState() {
        tvStatus.text = CallReminderManager.getStatusLabel(this, deviceMac, false)
        llPermission.visibility =
            if (CallReminderManager.shouldShowSystemBluetoothGuide(this, deviceMac)) View.VISIBLE else View.GONE
    }

    override fun initData() {}

    override fun observe() {}

    override fun start() {}

    override fun onResume() {
        super.onResume()
        // The state is re-checked on each return to the screen, for example when coming back from
        // the system Bluetooth settings.
        CallReminderManager.refreshState(deviceMac)
    }

    override fun onDestroy() {
        // runCatching absorbs the exception that unregisterReceiver throws for a receiver that is
        // not registered.
        runCatching { unregisterReceiver(stateReceiver) }
        super.onDestroy()
    }
}
