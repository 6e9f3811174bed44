/*
 * Runs one classic Bluetooth discovery at a time and reports found devices, then one completion,
 * through ScanCallback. startScan checks permissions, cancels any running discovery, registers a
 * broadcast receiver and starts discovery, then schedules stopScan on the main-thread Handler
 * after the chosen duration. The scan ends in stopScan on the timeout, a discovery-finished
 * broadcast or an outside call, whichever comes first, and isScanning turns later calls into
 * no-ops. discoveryStarted filters out a finished broadcast left over from the discovery cancelled
 * inside startScan.
 */
package com.pelletra.baselib.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.util.Log

/**
 * 经典蓝牙扫描器
 */
class ClassicBluetoothScanner(
    private val context: Context,
    private val bluetoothAdapter: BluetoothAdapter,
    private val callback: ScanCallback
) {
    companion object {
        private const val TAG = "ClassicBtScanner"
    }
    
    interface ScanCallback {
        fun onDeviceFound(device: BluetoothDevice, rssi: Int)
        fun onScanComplete()
    }
    
    private val handler = Handler(Looper.getMainLooper())
    private var isScanning = false
    private var receiverRegistered = false
    // Set once the discovery requested by this scan reports that it has started.
    private var discoveryStarted = false
    
    /**
     * 开始经典蓝牙扫描
     */
    fun startScan(scanDuration: Long = 15000) {
        Log.d(TAG, "startScan: isScanning=$isScanning, duration=$scanDuration")
        // A second call during a scan returns without any callback, so onScanComplete comes only
        // from the scan already running.
        if (isScanning) {
            Log.d(TAG, "startScan: ignore because scan already in progress")
            return
        }
        
        val hasScanPermission = context.hasBluetoothScanPermission()
        val hasConnectPermission = context.hasBluetoothConnectPermission()
        
        // This exit and the failed start below both report onScanComplete, so a caller waiting for
        // completion still hears back when the scan never begins.
        if (!hasScanPermission || !hasConnectPermission) {
            Log.w(TAG, "startScan: abort because permission missing, scan=$hasScanPermission, connect=$hasConnectPermission")
            callback.onScanComplete()
            return
        }
        
        Log.d(TAG, "startScan: cancel any existing discovery before starting")
        // Cancelling can deliver a DISCOVERY_FINISHED broadcast for the old discovery, and the
        // flag reset that follows lets the receiver ignore it.
        bluetoothAdapter.safeCancelDiscovery() // 取消任何正在进行的扫描
        
        // 注册广播接收器
        discoveryStarted = false
        val filter = IntentFilter().apply {
            addAction(BluetoothDevice.ACTION_FOUND)
            addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
            addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        }
        // The receiver is registered before discovery starts so the STARTED broadcast is not
        // missed; receiverRegistered lets unregisterReceiver skip the call when nothing is
        // registered.
        context.registerReceiver(discoveryReceiver, filter)
        receiverRegistered = true
        
        // 开始扫描
        val started = bluetoothAdapter.safeStartDiscovery()
        if (!started) {
            Log.w(TAG, "startScan: bluetoothAdapter.startDiscovery returned false")
            // On failure the receiver is removed and isScanning stays false, so a later startScan
            // can try again.
            unregisterReceiver()
            callback.onScanComplete()
            return
        }
        
        // isScanning is set only after discovery has really started; the duration, 15000 ms by
        // default, is then posted as a timeout that calls stopScan.
        isScanning = true
        Log.d(TAG, "开始经典蓝牙扫描")
        
        // 扫描时长后自动停止
        handler.postDelayed({ stopScan() }, scanDuration)
    }
    
    /**
     * 停止经典蓝牙扫描
     */
    fun stopScan() {
        if (!isScanning) {
            Log.d(TAG, "stopScan: ignore because no active scan")
            return
        }
        
        isScanning = false
        // isScanning is cleared first so re-entry returns early; removing all handler messages
        // drops the pending timeout, so a stop triggered by the finished broadcast is not followed
        // by a second one.
        handler.removeCallbacksAndMessages(null)
        
        bluetoothAdapter.safeCancelDiscovery()
        unregisterReceiver()
        
        // This runs once per successful start, because every path that reaches it first passes the
        // isScanning check above.
        callback.onScanComplete()
        
        Log.d(TAG, "经典蓝牙扫描已停止")
    }
    
    /**
     * 经典蓝牙广播接收器
     */
    private val discoveryReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
            when (intent.action) {
                BluetoothDevice.ACTION_FOUND -> {
                    val device: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                    // Short.MIN_VALUE (-32768) is returned when the intent carries no RSSI.
                    val rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE)
                    
                    // Intents without a device are dropped without a callback.
                    device?.let {
                        val deviceName = it.safeName(context)
                        Log.d(TAG, "发现设备: ${deviceName ?: "\ue62c"} [${it.address}]") 
                        callback.onDeviceFound(it, rssi.toInt())
                    }
                }
                
                BluetoothAdapter.ACTION_DISCOVERY_STARTED -> {
                    discoveryStarted = true
                }
                
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                    // Without this check, a FINISHED broadcast from the discovery cancelled in
                    // startScan could end the new scan just after it began.
                    if (!discoveryStarted) {
                        Log.d(TAG, "ignore discovery finished from an earlier discovery")
                    } else {
                        // 经典蓝牙扫描完成
                        Log.d(TAG, "经典蓝牙扫描完成")
                        stopScan()
                    }
                }
            }
        }
    }
    
    /**
     * 取消注册广播接收器
     */
    private fun unregisterReceiver() {
        if (receiverRegistered) {
            try {
                // Unregistering a receiver that is not registered throws; the exception is logged
                // and the flag is cleared anyway.
                context.unregisterReceiver(discoveryReceiver)
            } catch (e: Exception) {
                Log.w(TAG, "unregisterReceiver: receiver already gone")
            }
            receiverRegistered = false
        }
    }
}
