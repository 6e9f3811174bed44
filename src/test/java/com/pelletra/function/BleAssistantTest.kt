package com.pelletra.function

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelletra.baselib.ble.BLEClientManager
import com.pelletra.baselib.camera.RemoteCameraController
import com.pelletra.common.utils.KVUtil
import com.pelletra.function.manager.BleDeviceIdentityManager
import com.pelletra.function.manager.CallReminderManager
import com.pelletra.watch.Starts
import com.pelletra.watch.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.Backend
import standin.WatchPeer
import java.time.Duration

/** The Bluetooth assistant of the device tab, against the backend stand-in and a stand-in watch on the SPP link. */
@RunWith(RobolectricTestRunner::class)
class BleAssistantTest {
    private lateinit var backend: Backend
    private lateinit var watch: WatchPeer
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        backend = Starts.backend()
            .answer("ble/asst/enable/status", """{"enableStatus":1}""")
            .answer("ble/asst/page/list", """{"list":[{"imei":"861001000000009","mac":"40:45:DA:00:00:01","bleName":"K1 Watch"}]}""")
        Starts.returningUser(loggedIn = true)
        KVUtil.put("waAcctId", "861001")
        shadowOf(app).grantPermissions(
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA
        )
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        watch = WatchPeer()
        freshSingletons()
    }

    /** The process-wide parts that BaseApp starts once keep the first test's application; each test starts them on its own. */
    private fun freshSingletons() {
        fun reset(cls: Class<*>, field: String, value: Any?) =
            cls.getDeclaredField(field).apply { isAccessible = true }.set(null, value)
        reset(BLEClientManager::class.java, "instance", null)
        reset(RemoteCameraController::class.java, "lifecycleRegistered", false)
        reset(CallReminderManager::class.java, "registered", false)
        reset(BleDeviceIdentityManager::class.java, "appContext", null)
        BLEClientManager.getInstance().init(app)
        CallReminderManager.init(app)
    }

    @After
    fun tearDown() {
        BLEClientManager.getInstance().disconnect()
    }

    private fun View.withText(text: String): View? {
        if (this is TextView && this.text.toString() == text && isShown) return this
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).withText(text)?.let { return it }
        return null
    }

    /** The device tab's Bluetooth page, which connects the bound watch. */
    private fun bluetoothPage(): MainActivity {
        val main = Starts.launch(MainActivity::class.java)
        main.findViewById<BottomNavigationView>(com.pelletra.watch.R.id.bnv).selectedItemId = com.pelletra.watch.R.id.w3
        Starts.idle()
        main.findViewById<View>(R.id.ll_tab_ble).performClick()
        Starts.idle()
        assertTrue(watch.await { BLEClientManager.getInstance().isConnected() })
        return main
    }

    /** The smart-control cell titled [title]. */
    private fun MainActivity.control(title: String): View = window.decorView.withText(title)!!.parent as View

    @Test
    fun theBluetoothPageConnectsTheBoundWatchSyncsItsBatteryAndKeepsTheLinkAlive() {
        val main = bluetoothPage()
        assertArrayEquals(WatchPeer.frame(0x09, 0x01, 0x00), watch.awaitFrame(0x09, 0x01))
        assertTrue(watch.await { main.window.decorView.withText("80%") != null })
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertArrayEquals(WatchPeer.frame(0xAA, 0x00, 0x00), watch.awaitFrame(0xAA, 0x00))
    }

    @Test
    fun findWatchWritesItsFrameWithTheRightCrc() {
        val main = bluetoothPage()
        main.control("查找设备").performClick()
        Starts.idle()
        ShadowDialog.getLatestDialog().findViewById<View>(com.pelletra.baselib.R.id.btn_common_sure).performClick()
        val frame = watch.awaitFrame(0x06, 0x01)!!
        assertArrayEquals(byteArrayOf(0x01, 0x06, 0x00, 0x00, 0x01, 0x00, 0x5A, 0x88.toByte()), frame)
        assertEquals(WatchPeer.crc16(frame.copyOf(6)), (frame[6].toInt() and 0xFF shl 8) or (frame[7].toInt() and 0xFF))
    }
}
