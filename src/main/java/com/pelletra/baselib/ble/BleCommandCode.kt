/*
 * Gathers the constants of the watch link: string keys for actions, extras and SharedPreferences,
 * single-byte command and parameter codes, and ready-made byte frames. Most frames come from the
 * private buildCommand overloads, which pass a sequence number, command code, parameter code and
 * optional data to BleProtocolHelper.CommandBuilder. A few are written out as literal eight-byte
 * arrays. buildNotificationCommand, buildCameraStateCommand and buildCallInfoCommand build frames
 * whose content varies with their arguments, through the same builder.
 */
package com.pelletra.baselib.ble

import android.util.Log
import org.json.JSONObject

object BleCommandCode {

    const val EXTRA_CONNECTED = "connected"
    const val EXTRA_RECONNECT_ALLOWED = "reconnect_allowed"
    /**
     * EXTRA_DEVICE_MAC and KEY_DEVICE_MAC hold the same string but are separate constants, so
     * editing one leaves the other as it is.
     */
    const val EXTRA_DEVICE_MAC = "device_mac"
    const val ACTION_BLE_CONNECTION_STATE = "com.pelletra.ble.connection.state"

    const val ACTION_SERVER_DATA_RECEIVED = "com.pelletra.ble.server.data.received"
    const val EXTRA_PARAM = "param"

    // 命令码
    const val CMD_ANSWER_CALL: Byte = 0x01         // 接听电话
    /**
     * These values equal the command codes passed in XM_BYTE_ANSWER_CALL and XM_BYTE_HANG_UP_CALL.
     * Those frames repeat the literals instead of using these constants, so changing a constant
     * here does not change the frames.
     */
    const val CMD_HANG_UP_CALL: Byte = 0x03        // 挂断电话

    // 电池电量
    const val ACTION_BATTERY_LEVEL = "com.pelletra.ble.battery.level"
    const val EXTRA_BATTERY_LEVEL = "battery_level"

    // 相机控制相关
    const val ACTION_CAMERA_OPEN = "com.pelletra.ble.camera.open"
    const val ACTION_CAMERA_CLOSE = "com.pelletra.ble.camera.close"
    const val ACTION_CAMERA_SWITCH = "com.pelletra.ble.camera.switch"
    const val ACTION_CAMERA_FLASH = "com.pelletra.ble.camera.flash"
    const val ACTION_CAMERA_TAKE_PHOTO = "com.pelletra.ble.camera.take_photo"
    const val ACTION_CAMERA_TAKE_PHOTO_RESULT = "com.pelletra.ble.camera.take_photo_result"
    const val EXTRA_PHOTO_SUCCESS = "photo_success"
    const val ACTION_WATCH_STOP_FIND = "com.pelletra.ble.watch.stop_find"

    // 相机摄像头参数
    const val PARAM_CAMERA_FRONT: Byte = 0x01      // 前置摄像头
    /**
     * These match the parameter codes of XM_BYTE_SWITCH_CAMERA_FRONT and
     * XM_BYTE_SWITCH_CAMERA_BACK, which also use their own literals.
     */
    const val PARAM_CAMERA_BACK: Byte = 0x02       // 后置摄像头

    /**
     * 0x20 to 0x23 are the command codes used in the frames with sequence numbers 0x11 to 0x14
     * below, and 0x25 and 0x26 those of the two photo-failure frames. The frames do not refer to
     * these constants.
     */
    const val CMD_CAMERA_CONTROL: Byte = 0x20      // 打开/关闭相机
    const val CMD_TAKE_PHOTO: Byte = 0x21          // 拍照
    const val CMD_SWITCH_CAMERA: Byte = 0x22       // 切换摄像头
    const val CMD_FLASH_CONTROL: Byte = 0x23       // 闪光灯控制
    const val CMD_TAKE_PHOTO_SUCCESS: Byte = 0x24   // 拍照成功通知
    const val CMD_TAKE_PHOTO_FAIL: Byte = 0x25      // 拍照失败通知
    const val CMD_TAKE_PHOTO_FAIL_SCREEN_OFF: Byte = 0x26 // 拍照失败通知：手表息屏

    // SharedPreferences keys
    const val SP_BLE_BIND = "ble_bind"
    const val KEY_IS_BOUND: String = "is_bound"
    const val KEY_DEVICE_MAC: String = "device_mac"
    const val KEY_DEVICE_NAME: String = "device_name"
    const val KEY_DEVICE_IMEI: String = "device_imei"

    // 通讯协议的 具体byteArray 命令
    val XM_BYTE_NOTIFICATION_ON: ByteArray = buildCommand(0x01, 0x00, 0x00)
    /**
     * Object properties are evaluated once, in declaration order, when BleCommandCode is first
     * used. Each val frame is therefore a single shared array, and writing into it changes it for
     * every later reader.
     */
    val XM_BYTE_NOTIFY_STATUS: ByteArray = buildCommand(0x02, 0x00, 0x00)    // 告知单片机：APP层处理是否完成

    /**
     * 构建消息推送命令（app推送到终端）
     * appIcon 暂未写入数据
     */
    fun buildNotificationCommand(
        packageName: String,
        appName: String,
        title: String,
        content: String,
        timestamp: Long = System.currentTimeMillis(),
        appIcon: String = ""
    ): ByteArray {
        // The payload is the JSON text of these six fields. pushType is always 0, and the appIcon
        // argument is never put in.
        val jsonObject = JSONObject()
            .apply {
                put("appName", appName)
                put("packageName", packageName)
                put("title", title)
                put("content", content)
                put("pushType", 0x00)
                put("time", timestamp)
            }
        val payloadJson = jsonObject.toString()
        val payload = payloadJson.toByteArray(Charsets.UTF_8)
        // Sequence number 0x01 is the same one XM_BYTE_NOTIFICATION_ON uses, with command and
        // parameter codes 0x00 and the UTF-8 JSON bytes as data.
        val command = BleProtocolHelper.CommandBuilder()
            .setSequenceNumber(0x01)
            .setCommandCode(0x00)
            .setParamCode(0x00)
            .setData(payload)
            .build()

        // All inputs, the JSON text and the finished frame in hex are written at debug level on
        // each call.
        Log.d(TAG, "buildNotificationCommand: packageName=$packageName, appName=$appName, title=$title, content=$content, timestamp=$timestamp")
        Log.d(TAG, "buildNotificationCommand: payloadJson=$payloadJson")
        Log.d(TAG, "buildNotificationCommand: commandHex=${BleProtocolHelper.bytesToHex(command)}")

        return command
    }

    val XM_BYTE_ANSWER_CALL: ByteArray = buildCommand(0x04, 0x01, 0x01)    // 接听电话（app推送到终端）
    val XM_BYTE_HANG_UP_CALL: ByteArray = buildCommand(0x05, 0x03, 0x01)   // 挂断电话（app推送到终端）
    /**
     * The literal arrays bypass CommandBuilder, so a change to how the builder lays out a frame
     * does not reach them.
     */
    val XM_BYTE_FIND_WATCH: ByteArray = byteArrayOf(                                       // 查找手表
        0x01, 0x06, 0x00, 0x00, 0x01, 0x00, 0x5A, 0x88.toByte()
    )
    val XM_BYTE_STOP_FIND_WATCH: ByteArray = byteArrayOf(                                  // 停止查找手表
        0x01, 0x06, 0x00, 0x00, 0x02, 0x00, 0xAA.toByte(), 0x88.toByte()
    )
    val XM_BYTE_FIND_WATCH_REPLY: ByteArray = byteArrayOf(                                 // 查找手表回复(手表推送消息到APP)
        0x01, 0x06, 0x00, 0x00, 0x03, 0x00, 0x3A, 0x89.toByte()
    )
    val XM_BYTE_SHUT_DOWN: ByteArray = buildCommand(0x07, 0x01, 0x00)       // 关机（app推送到终端）
    val XM_BYTE_RESTART: ByteArray = buildCommand(0x07, 0x02, 0x00)         // 重启（app推送到终端）

    /**
     * 构建打开/关闭相机请求（序号 0x08）。
     *
     * 命令码：0x01 打开相机，0x02 关闭相机 | 参数码：延迟秒数，限定在 0–255。
     *
     * @param open true 打开相机，false 关闭相机
     * @param delaySeconds 延迟时间（秒），0–255，超出范围时取边界值
     */
    fun buildCameraStateCommand(open: Boolean, delaySeconds: Int = 0): ByteArray {
        // The open flag selects the command code, and the delay goes into the parameter byte.
        val param = if (open) 0x01.toByte() else 0x02.toByte()
        // Clamping keeps the delay in one unsigned byte. Examples: 200 gives 0xC8, stored as
        // signed -56; 300 is clamped to 255 and gives 0xFF; -3 gives 0.
        val delayByte = delaySeconds.coerceIn(0, 255).toByte()
        return buildCommand(0x08, param, delayByte)
    }

    /**
     * These carry sequence number 0x08 and no delay. XM_BYTE_CAMERA_OPEN and XM_BYTE_CAMERA_CLOSE
     * below send the open and close requests differently, with sequence number 0x11, command code
     * 0x20 and the state in the parameter.
     */
    val XM_BYTE_CAMERA_OPEN2: ByteArray = buildCameraStateCommand(open = true)   // 打开相机
    val XM_BYTE_CAMERA_CLOSE2: ByteArray = buildCameraStateCommand(open = false)// 关闭相机
    /**
     * 0xEE is above the signed byte range, so only the Int overload of buildCommand accepts it.
     * That overload hands the sequence number to the builder as an Int.
     */
    val XM_OPEN_CAMERA_SUCCESS_REPLY: ByteArray = buildCommand(0xEE, 0x01, 0x00)// 打开相机成功（手表推送消息到APP）
    val XM_OPEN_CAMERA_FAIL_REPLY: ByteArray = buildCommand(0xEE, 0x02, 0x00)   // 打开相机失败（手表推送消息到APP）
    val XM_BYTE_CAMERA_OPEN: ByteArray = buildCommand(0x11, 0x20, 0x01)     // 打开相机（app推送到终端）
    val XM_BYTE_CAMERA_CLOSE: ByteArray = buildCommand(0x11, 0x20, 0x02)    // 关闭相机（app推送到终端）
    val XM_BYTE_TAKE_PHOTO: ByteArray = buildCommand(0x12, 0x21, 0x00)      // 拍照（app推送到终端）
    /**
     * Per their comments, the parameter byte carries the delay in seconds here, so the 10-second
     * frame uses 0x0A.
     */
    val XM_BYTE_TAKE_PHOTO_3: ByteArray = buildCommand(0x12, 0x21, 0x03)    // 3秒拍照（app推送到终端）
    val XM_BYTE_TAKE_PHOTO_5: ByteArray = buildCommand(0x12, 0x21, 0x05)    // 5秒拍照（app推送到终端）
    val XM_BYTE_TAKE_PHOTO_10: ByteArray = buildCommand(0x12, 0x21, 0x0A)   // 10秒拍照（app推送到终端）
    val XM_BYTE_SWITCH_CAMERA_FRONT: ByteArray = buildCommand(0x13, 0x22, 0x01) // 切换前置摄像头（app推送到终端）
    val XM_BYTE_SWITCH_CAMERA_BACK: ByteArray = buildCommand(0x13, 0x22, 0x02)  // 切换后置摄像头（app推送到终端）
    val XM_BYTE_FLASH_OPEN: ByteArray = buildCommand(0x14, 0x23, 0x01)      // 打开闪光灯（app推送到终端）
    val XM_BYTE_FLASH_CLOSE: ByteArray = buildCommand(0x14, 0x23, 0x02)     // 关闭闪光灯（app推送到终端）
    /**
     * The parameter 0x1E is 30, the same 30 seconds named in the comment.
     */
    val XM_BYTE_FIND_PHONE1: ByteArray = buildCommand(0x15, 0x01, 0x1E)     // Android手机响铃（根据系统不同指令可能会限制30秒）
    val XM_BYTE_STOP_FIND_PHONE: ByteArray = buildCommand(0x15, 0x02, 0x00) // 停止手机提示（app推送到终端）
    val XM_BYTE_FIND_PHONE_REPLY: ByteArray = byteArrayOf(                               // Android手机响铃回复（手表推送消息到APP）
        0x01, 0x15, 0x00, 0x00, 0x03, 0x00, 0xF9.toByte(), 0x0C
    )
    val XM_BYTE_TAKE_PHOTO_SUCCESS: ByteArray = byteArrayOf(                              // 拍照成功（手表推送消息到APP）
        0x01, 0x12, 0x00, 0x00, 0x24, 0x00, 0xC9.toByte(), 0xA2.toByte()
    )
    val XM_BYTE_TAKE_PHOTO_FAIL: ByteArray = buildCommand(0x12, 0x25, 0x00) // 拍照失败（手表推送消息到APP）
    val XM_BYTE_TAKE_PHOTO_FAIL_SCREEN_OFF: ByteArray = buildCommand(0x12, 0x26, 0x00) // 拍照失败：手表息屏（手表推送消息到APP）
    val XM_BYTE_HEARTBEAT_REPLY: ByteArray = byteArrayOf(                                 // 回复心跳包（app推送到终端）
        0x01, 0xAA.toByte(), 0x00, 0x00, 0x02, 0x00, 0xB2.toByte(), 0x18
    )
    val XM_BYTE_SYNC_BATTERY_ON: ByteArray = buildCommand(0x09, 0x01, 0x00)   // 自动同步电池信息开启（app推送到终端）
    val XM_BYTE_SYNC_BATTERY_OFF: ByteArray = buildCommand(0x09, 0x02, 0x00)  // 自动同步电池信息关闭/App推送到终端
    val XM_BYTE_REQUEST_DEVICE_INFO: ByteArray = byteArrayOf(                             // 请求设备信息（app推送到终端）
        0x01, 0x0A, 0x00, 0x00, 0x01, 0x00, 0x5B, 0x98.toByte()
    )
    val XM_HEARTBEAT: ByteArray = buildCommand(0xAA, 0x00, 0x00)   // 心跳包（终端推送消息到APP）

    /**
     * Both the sequence number 0xFF and the parameter 0xFF go through the Int overload. The
     * parameter is cut to byte -1, which keeps the bit pattern 0xFF.
     */
    val XM_BYTE_SUCCESS: ByteArray = buildCommand(0xFF, 0x01,0xFF)   // 成功
    val XM_BYTE_FAIL: ByteArray = buildCommand(0xFF, 0x02,0xFF)   // 失败

    // 构建 一次来电 同步信息的命令
    fun buildCallInfoCommand(name: String, phoneNumber: String): ByteArray {
        // Layout of data: 0x01, 0x03, the caller name in UTF-8, a 0x00 terminator, the number in
        // ASCII, then 16 zero bytes. Example: name "Li" and number "123" give 2+2+1+3+16 = 24
        // bytes, with the terminator at index 4, the number at 5 to 7 and the zeros at 8 to 23.
        val callerBytes = name.toByteArray(Charsets.UTF_8)
        // With US_ASCII, Java's String encoding replaces each non-ASCII character with '?', one
        // byte per character.
        val phoneBytes = phoneNumber.toByteArray(Charsets.US_ASCII)
        val theme = ByteArray(16) { 0x00 }
        val data = ByteArray(2 + callerBytes.size + 1 + phoneBytes.size + theme.size)
        // 数据指令类别
        data[0] = 0x01
        // 数据指令子类
        data[1] = 0x03
        // 主叫昵称
        System.arraycopy(callerBytes, 0, data, 2, callerBytes.size)
        // 昵称结束符
        data[2 + callerBytes.size] = 0x00
        // 主叫号码
        System.arraycopy(phoneBytes, 0, data, 2 + callerBytes.size + 1, phoneBytes.size)
        System.arraycopy(theme, 0, data, 2 + callerBytes.size + 1 + phoneBytes.size, theme.size)
        // The data array goes out under sequence number 0x03, with command and parameter codes of
        // 0x00.
        return BleProtocolHelper.CommandBuilder()
            .setSequenceNumber(0x03)      // F1：0x03
            .setCommandCode(0x00)         // P1：0x00
            .setParamCode(0x00)       // P2：0x00
            .setData(data)
            .build()
    }

    /**
     * As a const, TAG is a compile-time value, so the log calls above it can use it even though it
     * is declared later.
     */
    private const val TAG = "BleCommandCode"

    /**
     * 按序号、命令码、参数码（及可选数据）构建命令
     */
    private fun buildCommand(
        seq: Int,
        cmd: Int,
        param: Int,
        data: ByteArray? = null
    ): ByteArray {
        // The Int overload narrows cmd and param with toByte, keeping the low 8 bits: 0xEE becomes
        // -18 and 0x1E stays 30. seq is passed unchanged.
        val builder = BleProtocolHelper.CommandBuilder()
            .setSequenceNumber(seq)   // F1 seq
            .setCommandCode(cmd.toByte())     // P1 cmd
            .setParamCode(param.toByte())     // P2 param
        // When data is null, setData is skipped, so the frame holds only what the builder makes
        // from seq, cmd and param.
        if (data != null) {
            builder.setData(data)
        }
        return builder.build()
    }

    /**
     * Used when cmd and param are already Byte values, as buildCameraStateCommand passes them. No
     * narrowing happens here.
     */
    private fun buildCommand(
        seq: Int,
        cmd: Byte,
        param: Byte,
        data: ByteArray? = null
    ): ByteArray {
        val builder = BleProtocolHelper.CommandBuilder()
            .setSequenceNumber(seq)   // F1 seq
            .setCommandCode(cmd)     // P1 cmd
            .setParamCode(param)     // P2 param
        if (data != null) {
            builder.setData(data)
        }
        return builder.build()
    }

}
