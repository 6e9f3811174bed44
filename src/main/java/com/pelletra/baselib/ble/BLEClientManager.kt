/*
 * Keeps one classic Bluetooth RFCOMM link to a peer device and turns its byte stream into
 * commands. ClassicBluetoothScanner finds devices, a ConnectThread opens the socket (reflective
 * createRfcommSocket as fallback) and a ConnectedThread reads, reassembles and checks frames,
 * which handleReceivedData answers with BleCommandCode replies, main-thread callbacks and
 * broadcasts limited to this package. A counter of connection attempts, bumped by every new
 * attempt or teardown, makes thread results and timeouts posted to mainHandler take effect only
 * while their id still matches. init must run first: it sets the context and adapter that
 * scanning, connecting and broadcasting depend on.
 */
package com.pelletra.baselib.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.util.Log
import com.pelletra.baselib.camera.RemoteCameraController
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Singleton reached only through getInstance; all connection state below lives in this one
 * instance and is shared by the caller's thread, the main looper and the two worker threads.
 */
class BLEClientManager private constructor() {

  companion object {
    private const val TAG = "BLEClientManager"

    // ==================== 配置参数 ====================
    /** 心跳发送间隔（30秒） */
    private const val HEARTBEAT_INTERVAL = 30000L
    /** 连接超时（30秒） */
    private const val CONNECTION_TIMEOUT = 30000L

    /** SPP 服务 UUID */
    private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    /**
     * Volatile so the instance written inside the synchronized block is seen by the unlocked first
     * read in getInstance.
     */
    @Volatile private var instance: BLEClientManager? = null

    /**
     * Double-checked locking: the fast path reads without a lock, and the re-check under the lock
     * keeps two racing callers from building two managers.
     */
    fun getInstance(): BLEClientManager {
      return instance
          ?: synchronized(this) {
            instance ?: BLEClientManager().also { instance = it }
          }
    }
  }

  /**
   * Application context stored by init; while it is null, scanning and connecting report onError
   * and broadcasts are skipped.
   */
  private var context: Context? = null
  private var bluetoothAdapter: BluetoothAdapter? = null
  private var classicScanner: ClassicBluetoothScanner? = null
  private var findPhoneHelper: FindPhoneHelper? = null
  /**
   * Non-null only while an attempt is in flight; the thread clears it itself on success, and
   * cancelAllThreads or cancelPendingConnectionAttempt clear it otherwise.
   */
  private var connectThread: ConnectThread? = null

  /** Socket通信线程 */
  private var connectedThread: ConnectedThread? = null
  /**
   * Published under the manager lock when a connection succeeds and cleared on every teardown
   * path.
   */
  private var bluetoothSocket: BluetoothSocket? = null
  /**
   * Timeouts, heartbeats and most callbacks go through this handler, so they run one after another
   * on the main thread.
   */
  private val mainHandler = Handler(Looper.getMainLooper())
  private var callback: BLEClientCallback? = null
  /**
   * Copy-on-write set: listeners may be added or removed from any thread while a notification
   * iterates a snapshot, and adding the same listener twice keeps one entry.
   */
  private val serverDataListeners = CopyOnWriteArraySet<ServerDataListener>()
  /**
   * Guards against registering the same receiver again when init is called more than once.
   */
  private var isPhotoResultReceiverRegistered = false

  /**
   * Receives the outcome of a photo requested by a 0x21 frame and relays it to the peer as a
   * second reply after the immediate acknowledgement.
   */
  private val photoResultReceiver =
      object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent?) {
          // 检查拍照结果
          val isPhotoSuccess = intent?.getBooleanExtra("photo_success", false) == true

          // A null intent or a missing extra counts as failure, because the extra defaults to
          // false.
          if (isPhotoSuccess) {
            // 拍照成功
            Log.d(TAG, "拍照成功，回复0x24")
            writeData(BleCommandCode.XM_BYTE_TAKE_PHOTO_SUCCESS)
          } else {
            // 拍照失败
            Log.d(TAG, "拍照失败，回复0x25")
            writeData(BleCommandCode.XM_BYTE_TAKE_PHOTO_FAIL)
          }
        }
      }

  // 连接状态
  private var connectedDevice: BluetoothDevice? = null

  // 心跳定时器
  private val heartbeatRunnable =
      object : Runnable {
        // Reschedules itself only while isConnected holds, so the chain ends by itself after a
        // teardown even if stopHeartbeat was not reached.
        override fun run() {
          if (isConnected()) {
            // SDK主动发送心跳（每30秒）
            writeData(BleCommandCode.XM_HEARTBEAT)
            Log.d(TAG, "发送心跳")
            // 继续下一次心跳
            mainHandler.postDelayed(this, HEARTBEAT_INTERVAL)
          }
        }
      }

  /**
   * Scan, connection and data events are posted to the main thread; onError raised by the
   * entry-point checks runs on the caller's thread, and writeData's onError can run on the reader
   * thread.
   */
  interface BLEClientCallback {
    fun onScanResult(device: BluetoothDevice, rssi: Int)
    fun onScanFinished()
    fun onConnectionStateChange(connected: Boolean)
    fun onServicesDiscovered()
    fun onDataRead(data: String)
    fun onDataWritten(success: Boolean)
    fun onNotificationReceived(data: String)
    fun onError(error: String)
  }

  /**
   * Gets every complete frame that is not a server response (SEQ 0xFF), delivered on the main
   * thread.
   */
  fun interface ServerDataListener {
    fun onServerDataReceived(data: ByteArray)
  }

  /**
   * Keeps the application context, not the passed one, so a caller such as an Activity is not held
   * by the singleton; repeated calls refresh the adapter but create FindPhoneHelper and register
   * the receiver only once.
   */
  fun init(context: Context) {
    this.context = context.applicationContext
    RemoteCameraController.init(this.context!!)

    // 初始化蓝牙适配器
    val bluetoothManager =
        context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager

    bluetoothAdapter = bluetoothManager?.adapter
    Log.d(
        TAG,
        "init: context=${this.context?.javaClass?.simpleName}, adapterNull=${bluetoothAdapter == null}",
    )

    if (bluetoothAdapter == null) {
      // Reaches only a callback set before init; with no adapter every later scan or connect
      // reports an error instead.
      callback?.onError("设备不支持蓝牙")
    }

    // 初始化功能协助类
    if (findPhoneHelper == null) {
      findPhoneHelper = FindPhoneHelper(this.context!!)
    }

    registerPhotoResultReceiver()
  }

  /** 设置回调 */
  fun setCallback(callback: BLEClientCallback?) {
    this.callback = callback
  }

  fun addServerDataListener(listener: ServerDataListener) {
    serverDataListeners.add(listener)
  }

  fun removeServerDataListener(listener: ServerDataListener) {
    serverDataListeners.remove(listener)
  }

  /**
   * False when the adapter is missing, because a null safe-call result is not equal to true.
   */
  fun isBluetoothEnabled(): Boolean = bluetoothAdapter?.safeIsEnabled(context) == true

  /**
   * Checks in this order and stops at the first failure with onError: initialized, scan
   * permission, connect permission, Bluetooth on; then it replaces any running scan so only one
   * scanner exists.
   */
  fun startScan() {
    val context = this.context
    Log.d(
        TAG,
        "startScan: adapterNull=${bluetoothAdapter == null}, contextNull=${context == null}, " +
            "btEnabled=${isBluetoothEnabled()}",
    )
    if (bluetoothAdapter == null || context == null) {
      Log.w(TAG, "startScan: abort because manager is not initialized")
      callback?.onError("蓝牙未初始化")
      return
    }

    if (!context.hasBluetoothScanPermission()) {
      Log.w(TAG, "startScan: abort because BLUETOOTH_SCAN permission missing")
      callback?.onError("没有蓝牙扫描权限")
      return
    }

    if (!context.hasBluetoothConnectPermission()) {
      Log.w(TAG, "startScan: abort because BLUETOOTH_CONNECT permission missing")
      callback?.onError("没有蓝牙使用权限")
      return
    }

    if (!isBluetoothEnabled()) {
      Log.w(TAG, "startScan: abort because bluetooth is disabled")
      callback?.onError("请先开启蓝牙")
      return
    }

    // 停止之前的扫描
    stopScan()

    // 开始新的扫描
    Log.d(TAG, "startScan: create ClassicBluetoothScanner and start discovery")
    // Scanner callbacks are re-posted to the main handler, so the caller's callback sees them on
    // the main thread whatever thread the scanner reports from.
    classicScanner =
        ClassicBluetoothScanner(
                context,
                bluetoothAdapter!!,
                object : ClassicBluetoothScanner.ScanCallback {
                  override fun onDeviceFound(device: BluetoothDevice, rssi: Int) {
                    mainHandler.post { callback?.onScanResult(device, rssi) }
                  }

                  override fun onScanComplete() {
                    Log.d(TAG, "startScan/onScanComplete: scanner reported completion")
                    mainHandler.post { callback?.onScanFinished() }
                  }
                },
            )
            .also {
              it.startScan(15000L)
            }
  }

  /**
   * Does nothing beyond logging when no scanner exists, so connectToDevice and startScan call it
   * unconditionally.
   */
  fun stopScan() {
    Log.d(TAG, "stopScan: scannerExists=${classicScanner != null}")
    classicScanner?.stopScan()
    classicScanner = null
  }

  /** 连接到指定设备（使用MAC地址） */
  fun connectToDevice(address: String) {
    val context = this.context
    // An empty address is rejected before any adapter call.
    if (address.isEmpty()) {
      callback?.onError("无效的蓝牙地址")
      return
    }

    if (bluetoothAdapter == null || !isBluetoothEnabled()) {
      callback?.onError("蓝牙未初始化或未开启")
      return
    }

    if (context == null || !context.hasBluetoothConnectPermission()) {
      callback?.onError("没有蓝牙使用权限")
      return
    }

    // 获取蓝牙设备
    val device = bluetoothAdapter!!.safeGetRemoteDevice(address)
    // safeGetRemoteDevice returning null is reported with the address and ends the call.
    if (device == null) {
      callback?.onError("无法获取设备: $address")
      return
    }
    // Delegating keeps the permission check, teardown and attempt bookkeeping in one place for
    // both overloads.
    connectToDevice(device)
  }

  /** 连接到指定设备（使用BluetoothDevice对象） */
  fun connectToDevice(device: BluetoothDevice) {
    // Tears down the previous link, then starts a fresh attempt. Example: with the counter at 4,
    // cancelAllThreads makes it 5 and beginConnectionAttempt makes it 6; the new thread and
    // timeout carry 6, so anything the old attempt posts with 4 is ignored.
    val context = this.context
    if (context == null || !context.hasBluetoothConnectPermission()) {
      callback?.onError("没有蓝牙使用权限")
      return
    }

    val deviceName = device.safeName(context)
    Log.d(TAG, "正在连接到设备: ${deviceName ?: "未知设备"} [${device.address}]")
    stopScan()
    cancelAllThreads()

    val attemptId = beginConnectionAttempt()
    // Set before the socket connects, so isConnected stays false until a ConnectedThread exists.
    connectedDevice = device

    // 开始连接线程
    connectThread = ConnectThread(device, attemptId)
    connectThread?.start()

    // 设置连接超时
    scheduleConnectionTimeout(device, attemptId)
  }

  /** 断开连接 */
  fun disconnect() {
    // 停止找手机
    findPhoneHelper?.stopFind()

    // The address is read before connectedDevice is cleared so the broadcast can carry it;
    // reconnect_allowed is false because this disconnect was requested.
    val deviceAddress = connectedDevice?.address
    cancelAllThreads()
    connectedDevice = null
    sendConnectionBroadcast(false, false, deviceAddress)
  }

  /** 获取当前连接状态 */
  fun isConnected(): Boolean = connectedDevice != null && connectedThread != null

  /** 获取连接的设备 */
  fun getConnectedDevice(): BluetoothDevice? = connectedDevice

  /** 获取连接的设备地址 */
  fun getConnectedDeviceAddress(): String? = connectedDevice?.address

  /**
   * Does nothing once a link is up; otherwise it invalidates the attempt so posts from the pending
   * ConnectThread are ignored, and closes its socket so a blocked connect throws. No broadcast or
   * callback is sent.
   */
  fun cancelPendingConnectionAttempt() {
    if (connectedThread != null) {
      return
    }
    Log.d(TAG, "cancelPendingConnectionAttempt: connectThreadExists=${connectThread != null}")
    invalidateConnectionAttempt()
    connectThread?.cancel()
    connectThread = null
    connectedDevice = null
    bluetoothSocket = null
  }

  /** 写入数据（发送蓝牙指令） */
  fun writeData(value: ByteArray) {
    // Writes synchronously on the calling thread: the main thread for heartbeats and the photo
    // receiver, the reader thread for command replies.
    if (connectedThread == null) {
      callback?.onError("未连接到设备")
      return
    }
    connectedThread?.write(value)
  }

  /** 取消所有线程 */
  private fun cancelAllThreads() {
    // Invalidation comes first so that results the cancelled threads post afterwards are dropped;
    // connectedDevice is left for the caller to clear.
    invalidateConnectionAttempt()

    // 停止心跳定时器
    stopHeartbeat()

    // 取消连接线程
    connectThread?.cancel()
    connectThread = null

    connectedThread?.cancel()
    connectedThread = null

    bluetoothSocket = null
  }

  /**
   * Only ever incremented, and changed only inside the synchronized attempt methods.
   */
  @Volatile private var activeConnectionAttemptId: Long = 0L
  private var connectionTimeoutRunnable: Runnable? = null

  /**
   * Also cancels any pending timeout, so a timeout from an older attempt cannot fire against the
   * new one.
   */
  @Synchronized
  private fun beginConnectionAttempt(): Long {
    activeConnectionAttemptId += 1L
    cancelConnectionTimeout()
    return activeConnectionAttemptId
  }

  @Synchronized
  private fun invalidateConnectionAttempt() {
    activeConnectionAttemptId += 1L
    cancelConnectionTimeout()
  }

  @Synchronized
  private fun isCurrentConnectionAttempt(attemptId: Long): Boolean =
      activeConnectionAttemptId == attemptId

  /**
   * Not synchronized itself; it is called from the synchronized attempt methods, the main thread
   * and ConnectThread after success.
   */
  private fun cancelConnectionTimeout() {
    connectionTimeoutRunnable?.let(mainHandler::removeCallbacks)
    connectionTimeoutRunnable = null
  }

  /**
   * After 30000 ms the runnable acts only if its attempt is still current and the link is still
   * connecting (connectThread set, no connectedThread); it then tears down and broadcasts with
   * reconnect_allowed true.
   */
  private fun scheduleConnectionTimeout(device: BluetoothDevice, attemptId: Long) {
    cancelConnectionTimeout()
    val timeoutRunnable = Runnable {
      if (!isCurrentConnectionAttempt(attemptId)) {
        return@Runnable
      }
      // A successful connect clears connectThread and cancels this runnable, so a late timeout
      // finds nothing to do.
      if (connectThread != null && connectedThread == null) {
        Log.e(TAG, "连接超时")
        cancelAllThreads()
        connectedDevice = null
        callback?.onError("连接超时")
        sendConnectionBroadcast(false, true, device.address)
      }
    }
    connectionTimeoutRunnable = timeoutRunnable
    mainHandler.postDelayed(timeoutRunnable, CONNECTION_TIMEOUT)
  }

  /**
   * On API 33 and higher RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching the
   * receiver.
   */
  private fun registerPhotoResultReceiver() {
    if (isPhotoResultReceiverRegistered) {
      return
    }

    val filter = IntentFilter("com.pelletra.ble.camera.take_photo_result")
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      context?.registerReceiver(photoResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
    } else {
      context?.registerReceiver(photoResultReceiver, filter)
    }

    isPhotoResultReceiverRegistered = true
  }

  /** 启动心跳定时器 */
  private fun startHeartbeat() {
    // Removing first means repeated starts never run two heartbeat chains; the first heartbeat
    // goes out one interval after connecting.
    mainHandler.removeCallbacks(heartbeatRunnable)
    mainHandler.postDelayed(heartbeatRunnable, HEARTBEAT_INTERVAL)
  }

  /** 停止心跳定时器 */
  private fun stopHeartbeat() {
    mainHandler.removeCallbacks(heartbeatRunnable)
  }

  /** Socket连接线程 用于建立Classic Bluetooth SPP连接 */
  private inner class ConnectThread(
      private val device: BluetoothDevice,
      private val attemptId: Long,
  ) : Thread() {

    /**
     * The socket is created in the constructor, on the thread that calls connectToDevice, before
     * start.
     */
    private val socket: BluetoothSocket? = createSocket(device)

    /** 创建 BluetoothSocket（标准方法失败时使用反射） */
    private fun createSocket(device: BluetoothDevice): BluetoothSocket? {
      // Returns null without context or connect permission. Only an IOException from the standard
      // call leads to the reflective createRfcommSocket call with argument 1; a null standard
      // result returns null.
      val context = context ?: return null
      if (!context.hasBluetoothConnectPermission()) {
        return null
      }

      return try {
        // 尝试标准方法
        val standardSocket = device.safeCreateRfcommSocketToServiceRecord(SPP_UUID, context)
        if (standardSocket != null) {
          Log.i(TAG, "标准方法创建Socket成功")
          return standardSocket
        }
        null
      } catch (e: IOException) {
        Log.e(TAG, "标准方法创建Socket失败", e)

        // 尝试反射方法
        try {
          val method =
              device.javaClass.getMethod("createRfcommSocket", Int::class.javaPrimitiveType)
          val reflectedSocket = method.invoke(device, 1) as BluetoothSocket
          Log.i(TAG, "反射方法创建Socket成功")
          reflectedSocket
        } catch (se: SecurityException) {
          null
        } catch (e2: Exception) {
          Log.e(TAG, "反射方法创建Socket失败", e2)
          null
        }
      }
    }

    /**
     * A null socket or lost permission ends the attempt through a main-thread post that reports
     * failure only if this attempt is still current.
     */
    override fun run() {
      if (socket == null) {
        Log.e(TAG, "Socket创建失败")
        mainHandler.post {
          if (!isCurrentConnectionAttempt(attemptId)) {
            return@post
          }
          callback?.onError("连接失败")
          connectedDevice = null
          sendConnectionBroadcast(false, true, device.address)
        }
        return
      }

      val context = this@BLEClientManager.context
      if (context == null || !context.hasBluetoothConnectPermission()) {
        Log.e(TAG, "ConnectThread.run: missing bluetooth permission before connect")
        mainHandler.post {
          if (!isCurrentConnectionAttempt(attemptId)) {
            return@post
          }
          callback?.onError("没有蓝牙权限")
          connectedDevice = null
          sendConnectionBroadcast(false, true, device.address)
        }
        return
      }

      // Discovery is cancelled before the blocking connect.
      bluetoothAdapter?.safeCancelDiscovery()

      // 连接Socket（阻塞调用）
      var socketToUse: BluetoothSocket? = socket
      var missingPermission = false
      var connected = false
      try {
        // Blocks until the link is up or fails; cancel closing this socket makes it throw.
        socket.connect()
        connected = true
        Log.i(TAG, "标准方法连接成功")
      } catch (permissionError: SecurityException) {
        missingPermission = true
        Log.e(TAG, "ConnectThread.run: missing bluetooth permission during primary connect", permissionError)
        try { socket.close() } catch (closeException: IOException) {}
        socketToUse = null
      } catch (e: IOException) {
        // On IOException the first socket is closed and a second one obtained by reflection is
        // connected; a SecurityException in either step only sets missingPermission, which is
        // logged.
        Log.e(TAG, "标准方法连接失败，尝试反射方法", e)

        // 关闭失败的socket
        try { socket.close() } catch (ee: IOException) {}
        socketToUse = null

        // 尝试反射方法
        try {
          val method =
              device.javaClass.getMethod("createRfcommSocket", Int::class.javaPrimitiveType)
          val fallbackSocket = method.invoke(device, 1) as BluetoothSocket
          socketToUse = fallbackSocket
          fallbackSocket.connect()
          connected = true
          Log.i(TAG, "反射方法连接成功")
        } catch (se: SecurityException) {
          missingPermission = true
          Log.e(TAG, "ConnectThread.run: missing bluetooth permission during fallback connect", se)
          try { socketToUse?.close() } catch (ee: IOException) {}
          socketToUse = null
        } catch (e2: Exception) {
          Log.e(TAG, "反射方法连接也失败", e2)
          try { socketToUse?.close() } catch (ee: IOException) {}
          socketToUse = null
        }
      }

      if (missingPermission && socketToUse == null) {
        Log.w(TAG, "ConnectThread.run: connect aborted because bluetooth permission was denied")
      }

      // The id is checked once without the lock, then again inside
      // synchronized(this@BLEClientManager), the same monitor as the @Synchronized attempt
      // methods, so an invalidation cannot slip between the check and publishing the socket.
      // Example: disconnect() while connect() blocks bumps the id, so the freshly connected socket
      // is closed here.
      if (connected && socketToUse != null) {
        if (!isCurrentConnectionAttempt(attemptId)) {
          try {
            socketToUse.close()
          } catch (e: IOException) {
            // 忽略
          }
          return
        }
        synchronized(this@BLEClientManager) {
          if (!isCurrentConnectionAttempt(attemptId)) {
            try {
              socketToUse.close()
            } catch (e: IOException) {
              // 忽略
            }
            return
          }
          connectThread = null
          bluetoothSocket = socketToUse
        }

        // 创建通信线程
        connectedThread = ConnectedThread(socketToUse)
        // The reader thread starts before the main-thread post below, so incoming frames may be
        // handled before onConnectionStateChange(true) is delivered.
        connectedThread?.start()

        cancelConnectionTimeout()
        // Connected callback, broadcast and heartbeat are skipped if the attempt was invalidated
        // after the socket was published.
        mainHandler.post {
          if (!isCurrentConnectionAttempt(attemptId)) {
            return@post
          }
          callback?.onConnectionStateChange(true)
          sendConnectionBroadcast(true, false, device.address)
          startHeartbeat()
        }
      } else {
        // Failure is broadcast with reconnect_allowed true, unlike a requested disconnect.
        mainHandler.post {
          if (!isCurrentConnectionAttempt(attemptId)) {
            return@post
          }
          callback?.onError("连接失败")
          connectedDevice = null
          sendConnectionBroadcast(false, true, device.address)
        }
      }
    }

    /**
     * Closes the socket made in the constructor, which makes a blocked connect in run throw.
     */
    fun cancel() {
      try {
        socket?.close()
      } catch (e: IOException) {
        // 忽略
      }
    }
  }

  /** 通信线程 处理数据的接收和发送（基于Socket流） */
  private inner class ConnectedThread(private val socket: BluetoothSocket) : Thread() {

    /**
     * Both stay null if getting them failed in init, which makes run exit at once and write
     * refuse.
     */
    private var inStream: InputStream? = null
    private var outStream: OutputStream? = null

    /**
     * Cleared by cancel from another thread; the read loop uses it to tell a deliberate close from
     * a read error.
     */
    @Volatile private var isRunning = true

    // 帧缓冲区（处理粘包/半包问题）
    private val maxFrameBufferSize = 10 * 1024
    /**
     * Holds up to 10240 bytes carried over between reads, because one read may contain part of a
     * frame or several frames.
     */
    private val frameBuffer = ByteArray(maxFrameBufferSize)

    init {
      try {
        inStream = socket.inputStream
        outStream = socket.outputStream
        Log.d(TAG, "获取Stream成功")
      } catch (e: IOException) {
        Log.e(TAG, "获取Stream失败", e)
      }
    }

    /**
     * Count of valid bytes starting at index 0 of frameBuffer; changed only on this reader thread.
     */
    private var frameBufferSize = 0

    /**
     * Reads up to 4096 bytes per call, appends them to frameBuffer and parses complete frames
     * until end of stream, an IOException or cancel.
     */
    override fun run() {
      Log.d(TAG, "数据传输线程启动")

      if (inStream == null) {
        Log.e(TAG, "InputStream为null")
        return
      }

      val readBuffer = ByteArray(4096) // 一次读取的原始数据
      var bytes: Int

      // 循环读取数据（使用InputStream）
      while (isRunning) {
        try {
          // read()是阻塞的，直到有数据到达
          bytes = inStream!!.read(readBuffer)

          // -1 means the remote side closed the stream.
          if (bytes == -1) {
            Log.d(TAG, "read返回-1，连接已关闭")
            break
          }

          if (bytes > 0) {
            val readData = ByteArray(bytes)
            System.arraycopy(readBuffer, 0, readData, 0, bytes)
            // A parsing exception clears the buffer instead of ending the thread, so the link
            // stays up and later frames resynchronise.
            try {
              handleReceivedBytes(readData)
            } catch (handlerException: Exception) {
              // 解析异常时清空缓存，避免连接线程退出
              frameBufferSize = 0
              Log.e(TAG, "解析蓝牙数据异常，已清空缓存避免连接线程崩溃", handlerException)
            }
          }
        } catch (e: IOException) {
          // After cancel the IOException from closing is expected and not logged.
          if (isRunning) {
            Log.e(TAG, "读取数据失败，连接断开", e)
          }
          break
        }
      }

      // 连接断开
      mainHandler.post {
        // The identity check makes a thread replaced by a newer connection leave the newer state
        // alone; after cancelAllThreads connectedThread is already null, so a requested disconnect
        // sends no second broadcast.
        synchronized(this@BLEClientManager) {
          if (connectedThread !== this@ConnectedThread) {
            return@post
          }
          findPhoneHelper?.stopFind()
          connectedThread = null
          bluetoothSocket = null
          callback?.onConnectionStateChange(false)
          val deviceAddress = connectedDevice?.address
          connectedDevice = null
          sendConnectionBroadcast(false, true, deviceAddress)
        }
      }

      Log.d(TAG, "数据传输线程结束")
    }

    /**
     * If the bytes would overflow the buffer, both the buffered and the new bytes are discarded.
     * Example: 10000 buffered plus 300 read gives 10300, over 10240, so the buffer becomes empty.
     */
    private fun handleReceivedBytes(readData: ByteArray) {
      if (frameBufferSize + readData.size > maxFrameBufferSize) {
        Log.w(
            TAG,
            "handleReceivedBytes: frame buffer overflow, clear invalid data size=${frameBufferSize + readData.size}",
        )
        frameBufferSize = 0
        return
      }

      System.arraycopy(readData, 0, frameBuffer, frameBufferSize, readData.size)
      frameBufferSize += readData.size
      parseFrameBuffer()
    }

    /**
     * Frames start with 0x01, carry a big-endian data length in bytes 2 and 3, and total 8 bytes
     * plus data (6 header, 2 CRC). Example: length bytes 0x00 0x03 give an 11-byte frame. The loop
     * stops when the buffer is empty or a frame is not yet complete.
     */
    private fun parseFrameBuffer() {
      while (frameBufferSize > 0) {
        // Resynchronises on the next 0x01 after index 0; with none left, everything buffered is
        // discarded.
        if (frameBuffer[0] != 0x01.toByte()) {
          var discardIndex = -1
          for (i in 1 until frameBufferSize) {
            if (frameBuffer[i] == 0x01.toByte()) {
              discardIndex = i
              break
            }
          }

          if (discardIndex > 0) {
            Log.w(TAG, "parseFrameBuffer: drop invalid prefix size=$discardIndex")
            dropFromHead(discardIndex)
          } else {
            Log.w(TAG, "parseFrameBuffer: drop invalid data size=$frameBufferSize")
            frameBufferSize = 0
          }
          continue
        }

        // Fewer than 8 bytes cannot hold a header and CRC, so the loop waits for more data.
        if (frameBufferSize < 8) {
          break
        }

        val dataLength =
            ((frameBuffer[2].toInt() and 0xFF) shl 8) or (frameBuffer[3].toInt() and 0xFF)
        val frameLength = 8 + dataLength

        // A length field up to 65535 gives frames up to 65543 bytes that could never fit, so the
        // start byte is dropped and the search for 0x01 resumes.
        if (frameLength > maxFrameBufferSize) {
          Log.w(TAG, "parseFrameBuffer: invalid frame length=$frameLength")
          dropFromHead(1)
          continue
        }

        if (frameBufferSize < frameLength) {
          break
        }

        val frameData = ByteArray(frameLength)
        System.arraycopy(frameBuffer, 0, frameData, 0, frameLength)

        // Only CRC-valid frames are dispatched; on failure a single byte is dropped, so a real
        // frame starting later in the buffer can still be found.
        if (CRCUtil.isCrcValid(frameData)) {
          handleReceivedData(frameData)
          dropFromHead(frameLength)
        } else {
          Log.w(
              TAG,
              "parseFrameBuffer: CRC invalid, drop one byte ${DataConvertUtil.smartToString(frameData)}",
          )
          dropFromHead(1)
        }
      }
    }

    /**
     * Shifts the remaining bytes to index 0; System.arraycopy copies overlapping ranges correctly
     * within one array, and a count above the size leaves the buffer empty.
     */
    private fun dropFromHead(count: Int) {
      val remain = frameBufferSize - count
      if (remain > 0) {
        System.arraycopy(frameBuffer, count, frameBuffer, 0, remain)
      }
      frameBufferSize = remain.coerceAtLeast(0)
    }

    /** 发送数据（使用OutputStream） */
    fun write(data: ByteArray) {
      // Not synchronized; writes from the reader thread and the main thread can run at the same
      // time.
      if (!isRunning || outStream == null) {
        Log.e(TAG, "连接已关闭，无法写入")
        return
      }

      try {
        outStream!!.write(data)
        outStream!!.flush()
        Log.d(TAG, "发送数据: ${DataConvertUtil.convertHexBracket(data)}")
        mainHandler.post { callback?.onDataWritten(true) }
      } catch (e: IOException) {
        Log.e(TAG, "发送数据失败", e)
        mainHandler.post {
          callback?.onDataWritten(false)
          callback?.onError("发送数据失败")
        }
      }
    }

    /**
     * isRunning is cleared before closing so the resulting read exception is not logged as a
     * failure; closing the socket unblocks read.
     */
    fun cancel() {
      isRunning = false
      try {
        inStream?.close()
        outStream?.close()
        socket.close()
      } catch (e: IOException) {
        // 忽略
      }
    }
  }

  /**
   * 处理接收到的数据帧
   *
   * 数据帧格式：[TAG_HEAD(1)][SEQ(1)][LENGTH(2)][BUSSINESS_CODE(1)][SYS_CODE(1)][DATA(n)][CRC(2)]
   */
  private fun handleReceivedData(data: ByteArray) {
    // Runs on the reader thread. Server responses are consumed first, then frames of 8 or more
    // bytes go to listeners and the data broadcast, then business-code handlers, then
    // sequence-number handlers; anything left gets the generic CRC reply.
    if (data.isEmpty()) {
      return
    }
    Log.d(TAG, "收到数据: ${DataConvertUtil.convertHexBracket(data)} (size=${data.size})")

    // 检查是否是服务端响应（SEQ=0xFF）
    if (handleServerResponse(data)) {
      return
    }

    // 数据帧最小长度为 8 字节
    if (data.size < 8) {
      return
    }
    // Listeners and the broadcast come before command handling, so they see every client frame,
    // heartbeats included.
    notifyServerDataListeners(data)

    // 发送服务端数据接收广播
    context?.let { ctx ->
      val broadcastIntent = Intent("com.pelletra.ble.server.data.received")
      // setPackage confines the broadcast to this app's package.
      broadcastIntent.setPackage(ctx.packageName)
      broadcastIntent.putExtra("data", data)
      ctx.sendBroadcast(broadcastIntent)
    }

    val bodyHex = DataConvertUtil.convertHexBracket(data)
    // Indexes follow the frame layout above: 1 is SEQ, 4 the business code, 5 the system code.
    val sequenceNumber = data[1] // 序列号
    val bussinessCodeByte = data[4] // 主指令
    val sysCodeByte = data[5] // 指令或状态

    // 如果是服务端的响应，不需要回复
    if (sequenceNumber == 0xFF.toByte()) {
      Log.d(TAG, "服务端响应: $bodyHex")
      return
    }

    // Checked before the 0x20 to 0x23 branches, and answered with no reply. Example: SEQ 0x11,
    // byte 4 0x01, byte 5 0x00 opens the camera.
    if (isLegacyCameraControl(sequenceNumber, bussinessCodeByte, sysCodeByte)) {
      if (bussinessCodeByte == 0x01.toByte()) {
        Log.d(TAG, "打开相机指令: $bodyHex")
        mainHandler.post { callback?.onNotificationReceived("打开相机指令 $bodyHex") }
        // 调用remotecamera接口
        RemoteCameraController.handleOpenCommand(context)
      } else {
        Log.d(TAG, "关闭相机指令: $bodyHex")
        mainHandler.post { callback?.onNotificationReceived("关闭相机指令 $bodyHex") }
        // 调用remotecamera接口
        RemoteCameraController.handleCloseCommand(context)
      }
      return
    }

    // Byte 5 of 0x01 opens and 0x02 closes; any other value, and both cases, return without a
    // reply.
    if (bussinessCodeByte == 0x20.toByte()) {
      when (sysCodeByte) {
        0x01.toByte() -> {
          Log.d(TAG, "打开相机指令: $bodyHex")
          mainHandler.post { callback?.onNotificationReceived("打开相机指令 $bodyHex") }
          RemoteCameraController.handleOpenCommand(context)
        }
        0x02.toByte() -> {
          Log.d(TAG, "关闭相机指令: $bodyHex")
          mainHandler.post { callback?.onNotificationReceived("关闭相机指令 $bodyHex") }
          RemoteCameraController.handleCloseCommand(context)
        }
      }
      return
    }

    // 处理相机控制指令
    when (bussinessCodeByte) {
      // The peer gets an immediate success, then either the screen-off failure or, later, the
      // photo result relayed by photoResultReceiver.
      0x21.toByte() -> { // 0x21 - 拍照指令
        Log.d(TAG, "拍照指令: $bodyHex")
        writeData(BleCommandCode.XM_BYTE_SUCCESS)
        mainHandler.post { callback?.onNotificationReceived("拍照指令 $bodyHex") }
        // 检查屏幕状态
        if (!isScreenInteractive()) {
          Log.d(TAG, "息屏状态，回复0x26")
          writeData(BleCommandCode.XM_BYTE_TAKE_PHOTO_FAIL_SCREEN_OFF)
          return
        }

        // 发送拍照广播
        context?.let { ctx ->
          val intent = Intent("com.pelletra.ble.camera.take_photo")
          intent.setPackage(ctx.packageName)
          intent.putExtra("param", sysCodeByte)
          ctx.sendBroadcast(intent)
        }
        return
      }
      // Example: byte 5 of 0x01 is logged as 0x01; the raw byte goes in the broadcast extra and
      // success is sent after broadcasting.
      0x22.toByte() -> { // 0x22 - 切换摄像头指令
        val param = String.format("0x%02X", sysCodeByte)
        Log.d(TAG, "切换摄像头指令: $bodyHex, 参数=$param")
        mainHandler.post { callback?.onNotificationReceived("切换摄像头指令 $bodyHex") }
        // 发送切换摄像头广播
        context?.let { ctx ->
          val intent = Intent("com.pelletra.ble.camera.switch")
          intent.setPackage(ctx.packageName)
          intent.putExtra("param", sysCodeByte)
          ctx.sendBroadcast(intent)
        }
        writeData(BleCommandCode.XM_BYTE_SUCCESS)
        return
      }
      0x23.toByte() -> { // 0x23 - 闪光灯指令
        val param = String.format("0x%02X", sysCodeByte)
        Log.d(TAG, "闪光灯指令: $bodyHex, 参数=$param")
        mainHandler.post { callback?.onNotificationReceived("闪光灯指令 $bodyHex") }
        // 发送闪光灯广播
        context?.let { ctx ->
          val intent = Intent("com.pelletra.ble.camera.flash")
          intent.setPackage(ctx.packageName)
          intent.putExtra("param", sysCodeByte)
          ctx.sendBroadcast(intent)
        }
        writeData(BleCommandCode.XM_BYTE_SUCCESS)
        return
      }
    }

    // Reached only when no camera branch matched; cases 0x06 and 0x15 return even when the
    // business code is unknown, sending no reply.
    when (sequenceNumber) {
      0x06.toByte() -> { // 表端停止查找指令
        when (bussinessCodeByte) {
          0x04.toByte() -> { // 表端停止查找手机
            Log.d(TAG, "表端停止查找指令: $bodyHex")
            mainHandler.post { callback?.onNotificationReceived("表端停止查找指令") }
            // 发送停止查找广播
            context?.let { ctx ->
              val intent = Intent("com.pelletra.ble.watch.stop_find")
              intent.setPackage(ctx.packageName)
              ctx.sendBroadcast(intent)
            }
            writeData(BleCommandCode.XM_BYTE_SUCCESS)
          }
        }
        return
      }
      0x15.toByte() -> { // 查找手机指令
        when (bussinessCodeByte) {
          0x01.toByte() -> { // 查找手机
            // Read unsigned, so 0xB4 gives 180 rather than -76; it is logged as seconds and passed
            // to startFind on the main thread.
            val timeout = sysCodeByte.toInt() and 0xFF
            Log.d(TAG, "查找手机指令: $bodyHex, 超时=${timeout}秒")
            mainHandler.post {
              callback?.onNotificationReceived("查找手机指令")
              findPhoneHelper?.startFind(timeout)
            }
            writeData(BleCommandCode.XM_BYTE_FIND_PHONE_REPLY)
          }
          0x02.toByte() -> { // 停止查找
            Log.d(TAG, "停止查找指令: $bodyHex")
            mainHandler.post {
              callback?.onNotificationReceived("停止查找指令")
              findPhoneHelper?.stopFind()
            }
            writeData(BleCommandCode.XM_BYTE_SUCCESS)
          }
        }
        return
      }
      // A heartbeat from the peer is answered with the heartbeat reply, not the generic success.
      0xAA.toByte() -> { // 心跳指令 0xAA
        Log.i(TAG, "收到心跳: $bodyHex")
        writeData(BleCommandCode.XM_BYTE_HEARTBEAT_REPLY)
        return
      }
      // A 0x16 frame with another business code falls through to the generic reply.
      0x16.toByte() -> { // 手表电量指令 0x16
        if (bussinessCodeByte == 0x01.toByte()) {
          // Read unsigned; 0x64 gives 100.
          val battery = sysCodeByte.toInt() and 0xFF
          Log.d(TAG, "手表电量: $battery%")
          mainHandler.post { callback?.onNotificationReceived("手表电量: $battery%") }
          // 发送电池电量广播
          context?.let { ctx ->
            val intent = Intent("com.pelletra.ble.battery.level")
            intent.setPackage(ctx.packageName)
            intent.putExtra("battery_level", battery)
            ctx.sendBroadcast(intent)
          }
          writeData(BleCommandCode.XM_BYTE_SUCCESS)
          return
        }
      }
    }

    // 校验CRC
    val crcValid = CRCUtil.isCrcValid(data)
    // Frames with SEQ 0xFF get no reply; others get FAIL or SUCCESS depending on the CRC.
    if (!crcValid) {
      mainHandler.post { callback?.onNotificationReceived("CRC校验失败 $bodyHex") }
      if (data[1] != 0xFF.toByte()) {
        writeData(BleCommandCode.XM_BYTE_FAIL)
      }
    } else {
      mainHandler.post { callback?.onNotificationReceived(bodyHex) }
      if (data[1] != 0xFF.toByte()) {
        writeData(BleCommandCode.XM_BYTE_SUCCESS)
      }
    }
  }

  /**
   * The copy is made before posting, so listeners share an array separate from the one parsed and
   * broadcast here; runCatching keeps one failing listener from stopping the rest.
   */
  private fun notifyServerDataListeners(data: ByteArray) {
    Log.d(
        TAG,
        "notifyServerDataListeners: listenerCount=${serverDataListeners.size}, dataSize=${data.size}",
    )
    if (serverDataListeners.isEmpty()) {
      return
    }

    val dataCopy = data.copyOf()
    mainHandler.post {
      serverDataListeners.forEach { listener ->
        runCatching { listener.onServerDataReceived(dataCopy) }
            .onFailure { throwable ->
              Log.e(TAG, "notifyServerDataListeners: listener failed", throwable)
            }
      }
    }
  }

  /** 检查屏幕是否亮屏 */
  private fun isScreenInteractive(): Boolean {
    // When no PowerManager is available the screen counts as on and the photo request goes ahead.
    val powerManager = context?.getSystemService(Context.POWER_SERVICE) as? PowerManager
    return if (powerManager != null) {
      powerManager.isInteractive
    } else {
      // 如果无法获取PowerManager，默认返回true（允许拍照）
      true
    }
  }

  /**
   * 处理服务端响应数据（SEQ=0xFF，第5字节为状态码）
   *
   * @return true表示是服务端响应并已处理，false表示不是服务端响应
   */
  private fun handleServerResponse(data: ByteArray): Boolean {
    // Any frame of at least 5 bytes with SEQ 0xFF is consumed and returns true, even when its
    // status byte is neither 0x01 nor 0x02.
    if (data.size < 5) {
      return false
    }

    val sequenceNumber = data[1]

    return if (sequenceNumber == 0xFF.toByte()) {
      val command = data[4]
      // 解析响应
      when (command) {
        0x01.toByte() -> {
          Log.i(TAG, "服务端响应: 指令发送成功")
          mainHandler.post { callback?.onNotificationReceived("服务端响应: 指令发送成功") }
        }
        0x02.toByte() -> {
          Log.i(TAG, "服务端响应: 指令无效")
          mainHandler.post { callback?.onNotificationReceived("服务端响应: 指令无效") }
        }
      }
      true
    } else {
      false
    }
  }

  /**
   * 发送蓝牙连接状态广播
   *
   * @param connected true表示已连接，false表示已断开
   * @param reconnectAllowed 是否允许重连（程序主动断开时为false）
   * @param deviceAddress 设备地址（可选）
   */
  private fun sendConnectionBroadcast(
      connected: Boolean,
      reconnectAllowed: Boolean,
      deviceAddress: String? = null,
  ) {
    // No broadcast is sent before init has stored a context.
    context?.let { ctx ->
      val intent = Intent("com.pelletra.ble.connection.state")
      intent.setPackage(ctx.packageName)
      intent.putExtra("connected", connected)
      intent.putExtra("reconnect_allowed", reconnectAllowed)
      intent.putExtra("device_mac", deviceAddress)
      ctx.sendBroadcast(intent)
    }
  }

  /**
   * True only for SEQ 0x11 with system code 0x00 and business code 0x01 or 0x02.
   */
  private fun isLegacyCameraControl(
      sequenceNumber: Byte,
      cmdCode: Byte,
      paramCode: Byte,
  ): Boolean {
    return sequenceNumber == 0x11.toByte() &&
        paramCode == 0x00.toByte() &&
        (cmdCode == 0x01.toByte() || cmdCode == 0x02.toByte())
  }
}
