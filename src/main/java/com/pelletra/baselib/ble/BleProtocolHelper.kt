/*
 * Builds and parses the framed byte packets of a custom BLE protocol: a version byte, a sequence
 * byte, a two-byte big-endian data length, a command byte, a parameter byte, the data, and a
 * two-byte CRC. CommandBuilder collects fields through chained setters and shortcut methods, and
 * build() lays them out and appends a CRC from CRCUtil.calculateCRC over every byte before the
 * CRC. CommandParser does the reverse in its constructor: it reads the same offsets and recomputes
 * the same CRC to set its valid flag. Both sides write and read the length and the CRC high byte
 * first, so they stay in step with each other.
 */
package com.pelletra.baselib.ble

import android.util.Log
import java.nio.ByteBuffer

/**
 * BLE自定义协议辅助类 - 处理协议构建和解析
 * 协议格式参考:
 * +----------+--------+--------+--------+--------+-----------------+--------+
 * | 1 Byte   | 1 Byte | 2 Byte | 1 Byte | 1 Byte | Variable Length | 2 Byte |
 * | 起始字节 | 序列号 | 数据长度| 命令码 | 参数码 |    数据包       | CRC校验 |
 * +----------+--------+--------+--------+--------+-----------------+--------+
 *
 * CRC校验计算：对CRC字段之前的全部字节（从版本号开始）计算CRC
 */
object BleProtocolHelper {
    private const val TAG = "BleProtocolHelper"

    // 协议常量
    // 协议版本号
    const val PROTOCOL_VERSION: Byte = 0x01

    // 协议头部长度：版本号(1字节) + 序列号(1字节) + 数据长度(2字节) + 命令码(1字节) + 参数码(1字节) + CRC校验(2字节) = 8字节
    const val HEADER_LENGTH = 8

    /**
     * 命令构建器
     */
    class CommandBuilder {
        /**
         * Builder fields keep their values across build() calls, so a reused builder repeats any
         * command, parameter or data set earlier unless it is overwritten.
         */
        private var sequenceNumber: Byte = 0
        private var commandCode: Byte = 0
        private var paramCode: Byte = 0
        private var data: ByteArray? = null
        
        /**
         * 设置序列号
         * @param seq 序列号，用于标识消息
         */
        fun setSequenceNumber(seq: Byte): CommandBuilder {
            sequenceNumber = seq
            return this
        }
        
        /**
         * 设置序列号
         * @param seq 序列号整数值，用于标识消息
         */
        fun setSequenceNumber(seq: Int): CommandBuilder {
            // Only the low 8 bits are kept, so 300 becomes 0x2C (44) and 256 becomes 0.
            sequenceNumber = seq.toByte()
            return this
        }

        /**
         * 设置命令码
         * @param cmd 命令码，标识命令类型
         */
        fun setCommandCode(cmd: Byte): CommandBuilder {
            commandCode = cmd
            return this
        }

        /**
         * 设置参数码
         * @param param 参数码，命令的参数
         */
        fun setParamCode(param: Byte): CommandBuilder {
            paramCode = param
            return this
        }

        /**
         * 设置数据
         * @param data 要发送的数据字节数组
         */
        fun setData(data: ByteArray): CommandBuilder {
            this.data = data
            return this
        }
        
        /**
         * 设置字符串数据
         * @param data 要发送的字符串数据
         */
        fun setData(data: String): CommandBuilder {
            this.data = data.toByteArray(Charsets.UTF_8)
            return this
        }
        
        /**
         * 设置整型数据
         * @param data 要发送的整数数据
         */
        fun setData(data: Int): CommandBuilder {
            // ByteBuffer writes big-endian by default, so 258 becomes 00 00 01 02 and the length
            // field of the packet reads 4.
            val bytes = ByteBuffer.allocate(4).putInt(data).array()
            this.data = bytes
            return this
        }
        
        /**
         * 构建查找设备指令
         * @param commandCode 命令码
         * @param durationSeconds 查找持续时间（秒）
         */
        fun findDevice(commandCode: Byte, durationSeconds: Int): CommandBuilder {
            this.commandCode = commandCode
            // The duration is cut to one byte like the sequence number, so values above 255 wrap
            // around.
            this.paramCode = durationSeconds.toByte()
            return this
        }

        /**
         * 构建停止查找设备指令
         * @param commandCode 命令码
         */
        fun stopFind(commandCode: Byte): CommandBuilder {
            this.commandCode = commandCode
            this.paramCode = 0
            return this
        }
        
        /**
         * 构建拍照指令
         * @param delaySeconds 延迟时间（秒）
         */
        fun takePhoto(delaySeconds: Int): CommandBuilder {
            this.commandCode = 0x21
            this.paramCode = delaySeconds.toByte()
            return this
        }
        
        /**
         * 构建切换摄像头指令
         * @param isFront 摄像头参数码
         */
        fun switchCamera(isFront: Int): CommandBuilder {
            this.commandCode = 0x22
            this.paramCode = isFront.toByte()
            return this
        }
        
        /**
         * 构建切换闪光灯指令
         * @param mode 闪光灯模式
         */
        fun switchFlash(mode: Int): CommandBuilder {
            this.commandCode = 0x23
            this.paramCode = mode.toByte()
            return this
        }

        /**
         * 构建回复指令
         * @param commandCode 命令码
         */
        fun commandReply(commandCode: Int): CommandBuilder {
            this.commandCode = commandCode.toByte()
            // Replies always carry 0xFF as their parameter byte, replacing any parameter set
            // earlier.
            this.paramCode = 0xFF.toByte()
            return this
        }

        /**
         * Sets only the command code; the parameter byte and the data keep whatever the builder
         * already holds.
         */
        fun commandCamera(commandCode: Int): CommandBuilder {
            this.commandCode = commandCode.toByte()
            return this
        }

        /**
         * 构建完整指令
         *
         * @return 返回构建好的字节数组命令
         */
        fun build(): ByteArray {
            // 计算数据包大小
            val dataSize = data?.size ?: 0
            // Example: 300 data bytes give a 308-byte packet with length bytes 0x01 0x2C, data at
            // indexes 6 to 305 and the CRC at 306 and 307; with no data the packet is 8 bytes and
            // the CRC sits at 6 and 7.
            val packetSize = HEADER_LENGTH + dataSize
            val packet = ByteArray(packetSize)
            
            // 设置协议版本号（第一个字节）
            packet[0] = PROTOCOL_VERSION        // 版本号
            
            // 设置各个协议字段
            packet[1] = sequenceNumber          // 序列号
            // Only the low 16 bits of the size fit into these two bytes.
            packet[2] = ((dataSize shr 8) and 0xFF).toByte() // 数据长度高字节
            packet[3] = (dataSize and 0xFF).toByte()         // 数据长度低字节
            packet[4] = commandCode             // 命令码
            packet[5] = paramCode               // 参数码
            
            // 复制数据（紧跟参数码之后）
            data?.let {
                System.arraycopy(it, 0, packet, 6, dataSize)
            }
            
            // 计算CRC校验值
            // 包含：CRC字段之前的全部字节（含版本号）
            val crcLength = packetSize - 2 // 减去CRC字段本身
            // The CRC covers bytes 0 through packetSize - 3, everything before the two CRC bytes,
            // which is the same range CommandParser and CRCUtil.isCrcValid recompute.
            val crc = CRCUtil.calculateCRC(packet, 0, crcLength)
            
            // 设置CRC校验值（最后两个字节）
            packet[packetSize - 2] = ((crc shr 8) and 0xFF).toByte()
            // The CRC's high byte went into packetSize - 2 and its low byte goes last; both
            // readers combine them in that order.
            packet[packetSize - 1] = (crc and 0xFF).toByte()
            
            // Every build logs the whole packet in hex along with the command and parameter.
            val hexStr = bytesToHex(packet)
            val commandHex = String.format("0x%02X", commandCode)
            val paramHex = String.format("0x%02X", paramCode)
            Log.d(TAG, "构建指令: $hexStr, 命令=$commandHex, 参数=$paramHex")
            return packet
        }
    }
    
    /**
     * 命令解析器
     */
    class CommandParser(data: ByteArray?) {
        private var version: Byte = 0
        private var sequenceNumber: Byte = 0
        private var dataLength: Int = 0
        private var commandCode: Byte = 0
        private var paramCode: Byte = 0
        private var crc: Int = 0
        private var actualData: ByteArray? = null
        private var isCrcValid = false
        
        /**
         * Parsing only happens for input of at least HEADER_LENGTH bytes; null or shorter input
         * leaves every field at its default, so it reads as command 0, no data and an invalid CRC.
         */
        init {
            data?.let {
                if (it.size >= HEADER_LENGTH) {
                    parse(it)
                }
            }
        }
        
        /**
         * 解析数据包
         */
        private fun parse(packet: ByteArray) {
            version = packet[0]
            sequenceNumber = packet[1]
            
            // 提取数据长度（2字节）
            dataLength = ((packet[2].toInt() and 0xFF) shl 8) or (packet[3].toInt() and 0xFF)
            
            commandCode = packet[4]
            paramCode = packet[5]
            
            // 提取CRC校验值（2字节）
            val crcOffset = minOf(6 + dataLength, packet.size - 2)
            // The CRC is read right after the declared data, but never past the last two bytes: a
            // 10-byte packet declaring 2 data bytes reads it at 8 and 9, and one declaring 100
            // still reads it at 8 and 9.
            crc = ((packet[crcOffset].toInt() and 0xFF) shl 8) or (packet[crcOffset + 1].toInt() and 0xFF)
            
            // 提取实际数据
            if (dataLength > 0 && packet.size >= HEADER_LENGTH + dataLength) {
                // Data is copied only when the declared length is non-zero and fully present;
                // otherwise getData() returns null, and that includes a zero-length payload.
                actualData = packet.copyOfRange(6, 6 + dataLength)
            }
            
            // 验证CRC校验值
            // 包含：CRC字段之前的全部字节（含版本号）
            val calculatedCrc = CRCUtil.calculateCRC(packet, 0, crcOffset)
            
            // The recomputed CRC covers bytes 0 to crcOffset - 1, so bytes after the CRC position
            // are not checked.
            isCrcValid = (calculatedCrc == crc)
            val sequenceHex = String.format("0x%02X", sequenceNumber)
            val commandHex = String.format("0x%02X", commandCode)
            val paramHex = String.format("0x%02X", paramCode)
            Log.d(TAG, "解析指令: 序列号=$sequenceHex, 命令=$commandHex, 参数=$paramHex, CRC=$isCrcValid")
        }
        
        /**
         * 获取版本号
         */
        fun getVersion(): Byte {
            return version
        }
        
        /**
         * 获取序列号
         */
        fun getSequenceNumber(): Byte {
            return sequenceNumber
        }
        
        /**
         * 获取命令码
         */
        fun getCommandCode(): Byte {
            return commandCode
        }
        
        /**
         * 获取参数码
         */
        fun getParamCode(): Byte {
            return paramCode
        }
        
        /**
         * 获取实际数据
         */
        fun getData(): ByteArray? {
            return actualData
        }
        
        /**
         * 获取数据长度
         */
        fun getDataLength(): Int {
            // This is the length declared in the header, which can differ from the size of
            // getData(), and getData() is null when the data is absent.
            return dataLength
        }
        
        /**
         * 获取CRC值
         */
        fun getCrc(): Int {
            return crc
        }
        
        /**
         * 校验CRC是否有效
         */
        fun isCrcValid(): Boolean {
            return isCrcValid
        }
    }
    
    /**
     * 将字节数组转换为十六进制字符串
     * @param bytes 要转换的字节数组
     * @return 转换后的十六进制字符串，格式如 "AB 12 34"
     */
    fun bytesToHex(bytes: ByteArray?): String {
        // Each byte is printed as two uppercase hex digits with spaces between them, so [0xAB,
        // 0x12] gives "AB 12"; a null array gives the text "null" and an empty one gives an empty
        // string.
        if (bytes == null) return "null"
        return bytes.joinToString(" ") { "%02X".format(it) }
    }
}
