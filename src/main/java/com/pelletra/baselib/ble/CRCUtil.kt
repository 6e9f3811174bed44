/*
 * Computes CRC-16/MODBUS sums over byte ranges and checks a packet whose last two bytes hold its
 * CRC high byte first, the order in which BleProtocolHelper writes it.
 */
package com.pelletra.baselib.ble

/**
 * CRC校验工具类
 * 用于计算和验证CRC校验值
 */
object CRCUtil {
    
    private const val HEADER_LENGTH = 8
    
    /**
     * 计算CRC校验值（CRC-16/MODBUS）
     * @param data 要计算校验值的数据
     * @param offset 起始偏移量
     * @param length 要计算的长度
     * @return CRC校验值（16位）
     */
    fun calculateCRC(data: ByteArray, offset: Int, length: Int): Int {
        // This is the reflected form. It starts at 0xFFFF, XORs each byte into the low end, then
        // shifts right eight times, XORing 0xA001 whenever the dropped bit was 1. There is no
        // final XOR. The range covers offset to offset + length - 1, and a length of 0 returns
        // 0xFFFF.
        var crc = 0xFFFF // 初始值（CRC-16/MODBUS）
        for (i in offset until offset + length) {
            crc = crc xor (data[i].toInt() and 0xFF)
            for (j in 0 until 8) {
                if (crc and 0x0001 != 0) {
                    crc = (crc shr 1) xor 0xA001
                } else {
                    crc = crc shr 1
                }
            }
        }
        return crc
    }
    
    /**
     * 验证数据包的CRC校验值
     * @param packet 完整数据包（包括CRC校验字段）
     * @return 是否校验通过
     */
    fun isCrcValid(packet: ByteArray?): Boolean {
        // Unlike CommandParser, this ignores the length field and always treats the last two bytes
        // as the CRC over everything before them.
        if (packet == null || packet.size < HEADER_LENGTH) {
            return false
        }
        
        // 提取包内CRC值
        val packetCrc = ((packet[packet.size - 2].toInt() and 0xFF) shl 8) or 
                        (packet[packet.size - 1].toInt() and 0xFF)
        
        // 计算数据包CRC（不包括末尾的CRC字段）
        val calculatedCrc = calculateCRC(packet, 0, packet.size - 2)
        
        return calculatedCrc == packetCrc
    }
}
