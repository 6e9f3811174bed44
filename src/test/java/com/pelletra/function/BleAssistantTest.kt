/*
 * Drives the watch assistant on MainActivity's device tab and the screens it opens, with Backend
 * answering the assistant endpoints and a WatchPeer acting as the watch on the Bluetooth link.
 * Tests act through views, broadcasts and frames the watch sends. They check the frames the watch
 * receives, the requests Backend recorded and the ble_bind preferences. setUp grants permissions,
 * turns the adapter on, creates the default watch and re-initialises the app's Bluetooth
 * singletons for the current application, and tearDown disconnects. Most tests start from
 * bluetoothPage(), which returns once the connected watch has been asked for its battery.
 */
package com.pelletra.function

import android.Manifest
import android.app.Notification
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.os.Environment
import android.os.Process
import android.os.SystemClock
import android.os.VibratorManager
import android.provider.Settings
import android.service.notification.StatusBarNotification
import android.view.MotionEvent
import android.widget.CheckBox
import com.alibaba.fastjson.JSON
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsBuildBitmapOption
import com.huawei.hms.ml.scan.HmsScan
import com.pelletra.baselib.activity.CameraXActivity
import com.pelletra.baselib.ble.BleConnectionService
import com.pelletra.function.activity.BleCallReminderActivity
import com.pelletra.function.activity.BleMessagePushActivity
import com.pelletra.function.activity.BleMyDevicesActivity
import com.pelletra.function.activity.BleScanActivity
import com.pelletra.function.activity.BleSearchActivity
import com.pelletra.function.service.BleNotificationListenerService
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import com.zhpan.bannerview.BannerViewPager
import org.robolectric.shadows.ShadowPowerManager
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.view.View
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
import com.pelletra.watch.Starts.withText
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
    /**
     * A getter, so each use returns the application Robolectric created for the running test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The enable status and a list with one bound watch are what the device tab loads; that
        // watch's imei and mac reappear in later assertions such as the push list query and the
        // call-reminder screen.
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
        // Sets a static field by reflection; set(null, …) works only because each named field is
        // static, and getDeclaredField looks only in that class itself.
        fun reset(cls: Class<*>, field: String, value: Any?) =
            cls.getDeclaredField(field).apply { isAccessible = true }.set(null, value)
        // The four fields are cleared before the two init calls below, so those calls start from
        // the cleared state with this test's application.
        reset(BLEClientManager::class.java, "instance", null)
        reset(RemoteCameraController::class.java, "lifecycleRegistered", false)
        reset(CallReminderManager::class.java, "registered", false)
        reset(BleDeviceIdentityManager::class.java, "appContext", null)
        BLEClientManager.getInstance().init(app)
        CallReminderManager.init(app)
    }

    @After
    fun tearDown() {
        // Disconnecting here keeps one test's link from carrying into the next.
        BLEClientManager.getInstance().disconnect()
    }

    /** The device tab's Bluetooth page, which connects the bound watch. */
    private fun bluetoothPage(): MainActivity {
        val main = Starts.launch(MainActivity::class.java)
        // Setting selectedItemId switches the tab as a tap would, firing the navigation listener.
        main.findViewById<BottomNavigationView>(com.pelletra.watch.R.id.bnv).selectedItemId = com.pelletra.watch.R.id.w3
        Starts.idle()
        main.findViewById<View>(R.id.ll_tab_ble).performClick()
        Starts.idle()
        // the page asks a watch that connects for its battery
        assertTrue(watch.awaitFrame(0x09, 0x01) != null)
        return main
    }

    /** The smart-control cell titled [title]. */
    private fun MainActivity.control(title: String): View = window.decorView.withText(title)!!.parent as View

    @Test
    fun theBluetoothPageConnectsTheBoundWatchSyncsItsBatteryAndKeepsTheLinkAlive() {
        val main = bluetoothPage()
        assertArrayEquals(WatchPeer.frame(0x09, 0x01, 0x00), watch.awaitFrame(0x09, 0x01))
        assertTrue(watch.await { main.window.decorView.withText("80%") != null })
        // idleFor moves the main looper's clock 30 s ahead, running delayed tasks without real
        // waiting; after that the watch must have received the 0xAA/0x00 frame that the test name
        // calls keeping the link alive.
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
        // Expected bytes: 01 06 00 00 01 00, then the CRC 0x5A88 high byte first.
        assertArrayEquals(byteArrayOf(0x01, 0x06, 0x00, 0x00, 0x01, 0x00, 0x5A, 0x88.toByte()), frame)
        // Infix calls run left to right, so each byte is masked with 0xFF before the shift; for
        // this frame (0x5A shl 8) or 0x88 = 0x5A88 must equal crc16 of the first six bytes.
        assertEquals(WatchPeer.crc16(frame.copyOf(6)), (frame[6].toInt() and 0xFF shl 8) or (frame[7].toInt() and 0xFF))
    }

    @Test
    @Config(qualifiers = "w360dp-h1000dp")
    fun shutdownAsksFirstThenSendsItsCommand() {
        val main = bluetoothPage()
        main.control("手表关机").performClick()
        Starts.idle()
        // The shutdown frame is expected only after the confirmation dialog's sure button is
        // pressed.
        ShadowDialog.getLatestDialog().findViewById<View>(com.pelletra.baselib.R.id.btn_common_sure).performClick()
        assertArrayEquals(WatchPeer.frame(0x07, 0x01, 0x00), watch.awaitFrame(0x07, 0x01))
    }

    @Test
    fun aScanListsTheWatchWithTheMacPrefixAndNotAnotherAndItsConnectionBindsIt() {
        // No bound watch here, so the test opens the tab itself instead of using bluetoothPage().
        backend.answer("ble/asst/page/list", """{"list":[]}""")
        val main = Starts.launch(MainActivity::class.java)
        main.findViewById<BottomNavigationView>(com.pelletra.watch.R.id.bnv)!!.selectedItemId = com.pelletra.watch.R.id.w3
        Starts.idle()
        main.findViewById<View>(R.id.tv_search_bind)!!.performClick()
        Starts.idle()
        val search = Starts.follow() as BleSearchActivity
        val newWatch = WatchPeer(mac = "40:45:DA:00:00:02", name = "K2 Watch")
        val other = WatchPeer(mac = "AA:BB:CC:00:00:01", name = "Headset")
        // Both peers are reported through ACTION_FOUND with an RSSI of -50 as a Short, the type
        // EXTRA_RSSI carries.
        for (found in listOf(newWatch, other)) {
            app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found.device)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (-50).toShort()))
        }
        Starts.idle()
        val list = search.findViewById<RecyclerView>(R.id.rv_devices)!!
        // One row: the 40:45:DA watch is listed and the AA:BB:CC headset is not.
        assertEquals(1, list.adapter!!.itemCount)
        // once bound, the server lists the watch
        backend.answer("ble/asst/page/list", """{"list":[{"imei":"BLE_4045DA000002","mac":"40:45:DA:00:00:02","bleName":"K2 Watch"}]}""")
        // Connecting opens a pairing dialog first; allowing it leads to the connection, the bind
        // request and the saved ble_bind preferences checked below.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_connect).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_pair_allow).performClick()
        val bound = { app.getSharedPreferences("ble_bind", Context.MODE_PRIVATE).getString("device_mac", null) == "40:45:DA:00:00:02" }
        // Waits until the client is connected and device_mac already names the new watch.
        assertTrue(newWatch.await { BLEClientManager.getInstance().isConnected() && bound() })
        assertEquals(1, backend.requestsTo("ble/asst/report/ble/connect/success").size)
        val bind = JSON.parseObject(backend.requestsTo("ble/asst/bind").last().body)
        assertEquals("40:45:DA:00:00:02", bind.getString("mac"))
        assertEquals("K2 Watch", bind.getString("bleName"))
        assertTrue(app.getSharedPreferences("ble_bind", Context.MODE_PRIVATE).getBoolean("is_bound", false))
    }

    @Test
    fun aWatchsQrCodeBindsItBeforeItConnects() {
        backend.answer("ble/asst/page/list", """{"list":[]}""")
        val main = Starts.launch(MainActivity::class.java)
        main.findViewById<BottomNavigationView>(com.pelletra.watch.R.id.bnv)!!.selectedItemId = com.pelletra.watch.R.id.w3
        Starts.idle()
        main.findViewById<View>(R.id.tv_scan_bind)!!.performClick()
        Starts.idle()
        Starts.follow() as BleScanActivity
        val newWatch = WatchPeer(mac = "40:45:DA:00:00:03", name = "K3 Watch")
        // The QR payload carries the mac percent-encoded (%3A for each colon), an imei and a name;
        // the bind request must echo the decoded mac and that imei.
        RemoteView.aimAt(ScanUtil.buildBitmap("http://qr.example/ble?mac=40%3A45%3ADA%3A00%3A00%3A03&imei=861001000000010&name=K3",
            HmsScan.QRCODE_SCAN_TYPE, 400, 400, HmsBuildBitmapOption.Creator().create()))
        Starts.idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_pair_allow).performClick()
        assertTrue(newWatch.await { BLEClientManager.getInstance().isConnected() })
        // single() also requires that exactly one bind request was sent.
        val bind = JSON.parseObject(backend.requestsTo("ble/asst/bind").single().body)
        assertEquals("861001000000010", bind.getString("imei"))
        assertEquals("40:45:DA:00:00:03", bind.getString("mac"))
        val prefs = app.getSharedPreferences("ble_bind", Context.MODE_PRIVATE)
        assertEquals("40:45:DA:00:00:03", prefs.getString("device_mac", null))
        assertEquals("861001000000010", prefs.getString("device_imei", null))
    }

    @Test
    fun aNotificationPostedOnThePhoneIsForwardedAsANotificationFrame() {
        backend.answer("ble/asst/ble/app/page/list", """{"list":[]}""")
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Listing the service's component in enabled_notification_listeners makes the app treat
        // notification access as granted.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            BleNotificationListenerService.componentName(app).flattenToString())
        val main = bluetoothPage()
        main.control("消息通知").performClick()
        Starts.idle()
        val push = Starts.follow() as BleMessagePushActivity
        // The push screen's app-list query names the bound watch's imei from setUp's list.
        assertEquals("861001000000009", backend.requestsTo("ble/asst/ble/app/page/list").last().query["imei"])
        val toggle = push.findViewById<View>(R.id.ck_message_notify)!!
        val t = SystemClock.uptimeMillis()
        // The toggle receives a lone ACTION_UP at (1,1), with down time and event time both t,
        // rather than a click.
        toggle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1f, 1f, 0))
        Starts.idle()
        // The listener is created through Robolectric and then called directly with a notification
        // from this app's own package under id 7.
        val listener = Robolectric.setupService(BleNotificationListenerService::class.java)
        val notification = Notification.Builder(app, "chat").setContentTitle("妈妈").setContentText("放学了吗").build()
        listener.onNotificationPosted(StatusBarNotification(app.packageName, app.packageName, 7, null, 0, 0, notification,
            Process.myUserHandle(), null, System.currentTimeMillis()))
        val frame = watch.awaitFrame(0x01, 0x00)!!
        // The JSON body runs from index 6 to two bytes before the end: the six header bytes and
        // the two CRC bytes are skipped, hence length size - 8.
        val body = JSON.parseObject(String(frame, 6, frame.size - 8, Charsets.UTF_8))
        assertEquals("妈妈", body.getString("title"))
        assertEquals("放学了吗", body.getString("content"))
        assertEquals(app.packageName, body.getString("packageName"))
        // The CRC covers every byte before the last two, which hold it high byte first.
        assertEquals(WatchPeer.crc16(frame.copyOf(frame.size - 2)), (frame[frame.size - 2].toInt() and 0xFF shl 8) or (frame.last().toInt() and 0xFF))
    }

    @Test
    fun theMessagePushScreenListsTheAppsEvenWhenTheAllowedAppsCannotBeLoaded() {
        // A 500 for the allowed-apps list must not leave the screen empty.
        backend.fail("ble/asst/ble/app/page/list", 500, "服务器繁忙")
        val main = bluetoothPage()
        main.control("消息通知").performClick()
        Starts.idle()
        val push = Starts.follow() as BleMessagePushActivity
        val apps = push.findViewById<RecyclerView>(R.id.rv_message_apps)!!
        // watch.await serves here as a general poll until the app list fills.
        assertTrue(watch.await { apps.adapter!!.itemCount > 0 })
    }

    @Test
    fun aFindPhoneFrameFromTheWatchStartsTheRingingUntilTheWatchStopsIt() {
        bluetoothPage()
        // A find-phone start from the watch should make the phone vibrate with a held wake lock
        // and answer with the (0x15, 0x03) frame, whose CRC is 0xF90C.
        watch.send(WatchPeer.frame(0x15, 0x01, 0x1E))
        val vibrator = shadowOf((app.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator)
        assertTrue(watch.await { vibrator.isVibrating })
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
        assertArrayEquals(byteArrayOf(0x01, 0x15, 0x00, 0x00, 0x03, 0x00, 0xF9.toByte(), 0x0C), watch.awaitFrame(0x15, 0x03))
        watch.send(WatchPeer.frame(0x15, 0x02, 0x00))
        assertTrue(watch.await { !vibrator.isVibrating })
    }

    @Test
    fun theWatchOpensTheRemoteCameraAndTakesAPhoto() {
        bluetoothPage()
        watch.send(WatchPeer.frame(0x11, 0x20, 0x01))
        // peekNextStartedActivity leaves the intent in place, so Starts.follow can still take it.
        assertTrue(watch.await { shadowOf(app).peekNextStartedActivity() != null })
        val camera = Starts.follow() as CameraXActivity
        assertTrue(camera.intent.getBooleanExtra("camera_x_remote_mode", false))
        // Opening the camera sends the watch an (0xEE, 0x01) frame.
        assertArrayEquals(WatchPeer.frame(0xEE, 0x01, 0x00), watch.awaitFrame(0xEE, 0x01))
        watch.send(WatchPeer.frame(0x12, 0x21, 0x00))
        // After the watch's shutter frame (0x12, 0x21), the app answers with (0x12, 0x24), whose
        // CRC is 0xC9A2, and exactly one .jpg lands in the app's external Pictures directory.
        assertArrayEquals(byteArrayOf(0x01, 0x12, 0x00, 0x00, 0x24, 0x00, 0xC9.toByte(), 0xA2.toByte()), watch.awaitFrame(0x12, 0x24))
        assertEquals(1, camera.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.count { it.name.endsWith(".jpg") })
        // Parameter 0x02 of the same 0x11/0x20 frame closes the camera.
        watch.send(WatchPeer.frame(0x11, 0x20, 0x02))
        assertTrue(watch.await { camera.isFinishing })
    }

    @Test
    fun theGridsRemoteCameraOpensTheCameraAndTellsTheWatch() {
        val main = bluetoothPage()
        main.control("遥控拍照").performClick()
        Starts.idle()
        val camera = Starts.follow() as CameraXActivity
        assertTrue(camera.intent.getBooleanExtra("camera_x_remote_mode", false))
        // Opening the camera from the grid sends (0x08, 0x01), with no watch frame needed to start
        // it.
        assertArrayEquals(WatchPeer.frame(0x08, 0x01, 0x00), watch.awaitFrame(0x08, 0x01))
    }

    @Test
    fun turningTheCallReminderOnAsksForThePairingItNeeds() {
        val main = bluetoothPage()
        main.control("来电提醒").performClick()
        Starts.idle()
        val reminder = Starts.follow() as BleCallReminderActivity
        // deviceMac comes from the bound watch in setUp's list.
        assertEquals("40:45:DA:00:00:01", reminder.deviceMac)
        reminder.findViewById<CheckBox>(R.id.ck_call_reminder)!!.isChecked = true
        Starts.idle()
        // Checking the box before any bond leaves the screen waiting for system pairing with the
        // permission row shown.
        assertEquals("等待系统蓝牙配对", reminder.findViewById<TextView>(R.id.tv_call_reminder_status)!!.text.toString())
        assertEquals(View.VISIBLE, reminder.findViewById<View>(R.id.ll_call_permission)!!.visibility)
        // The adapter's bonded set already contains the watch when the bond broadcast arrives, so
        // both agree.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(setOf(watch.device))
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, watch.device)
            .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED))
        Starts.idle()
        assertEquals("等待经典蓝牙连接", reminder.findViewById<TextView>(R.id.tv_call_reminder_status)!!.text.toString())
    }

    @Test
    fun theCallReminderWaitsForTheClassicLinkAgainOnceTheHeadsetDisconnects() {
        val main = bluetoothPage()
        main.control("来电提醒").performClick()
        Starts.idle()
        val reminder = Starts.follow() as BleCallReminderActivity
        reminder.findViewById<CheckBox>(R.id.ck_call_reminder)!!.isChecked = true
        Starts.idle()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(setOf(watch.device))
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, watch.device)
            .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED))
        Starts.idle()
        val status = reminder.findViewById<TextView>(R.id.tv_call_reminder_status)!!
        // Connected then disconnected, in that order, shows that the status returns to waiting for
        // the classic link after a drop.
        for ((state, label) in listOf(BluetoothProfile.STATE_CONNECTED to "经典蓝牙已连接", BluetoothProfile.STATE_DISCONNECTED to "等待经典蓝牙连接")) {
            app.sendBroadcast(Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, watch.device)
                .putExtra(BluetoothProfile.EXTRA_STATE, state))
            Starts.idle()
            assertEquals(label, status.text.toString())
        }
    }

    @Test
    fun myDevicesListsEveryBoundWatchAndUnbindsOne() {
        // For it = 1..4 the entries get imei 86100100000000it, mac 40:45:DA:00:00:0it and name
        // Kit; for example, it = 4 gives 861001000000004 and K4.
        backend.answer("ble/asst/page/list", """{"list":[${(1..4).joinToString(",") {
            """{"imei":"86100100000000$it","mac":"40:45:DA:00:00:0$it","bleName":"K$it"}""" }}]}""")
        val main = bluetoothPage()
        // Jumps the banner to its fourth page, index 3, without animation before the cell below is
        // looked up.
        main.findViewById<BannerViewPager<*>>(R.id.ble_banner_view)!!.setCurrentItem(3, false)
        Starts.idle()
        (main.window.decorView.withText("查看更多设备")!!.parent as View).performClick()
        Starts.idle()
        val devices = Starts.follow() as BleMyDevicesActivity
        val list = devices.findViewById<RecyclerView>(R.id.rv_devices)!!
        assertEquals(4, list.adapter!!.itemCount)
        // Unbinding position 3, the fourth watch, must send its imei 861001000000004 and leave
        // three rows.
        list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.tv_device_unbind).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.pelletra.baselib.R.id.btn_common_sure).performClick()
        assertTrue(watch.await { list.adapter!!.itemCount == 3 })
        assertEquals("861001000000004", JSON.parseObject(backend.requestsTo("ble/asst/unbind").last().body).getString("imei"))
    }

    @Test
    fun theLinkServiceReconnectsAWatchWhoseLinkDropped() {
        bluetoothPage()
        Robolectric.setupService(BleConnectionService::class.java)
        watch.dropLink()
        assertTrue(watch.await { !BLEClientManager.getInstance().isConnected() })
        // Right after the drop the service reports auto-reconnect as active; 3 s of main-looper
        // time later, the client must be connected again and the flag cleared.
        assertTrue(BleConnectionService.isAutoReconnectActive())
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(watch.await { BLEClientManager.getInstance().isConnected() && !BleConnectionService.isAutoReconnectActive() })
    }
}
