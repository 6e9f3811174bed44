package com.pelletra.baselib.ble

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The BLE frame 01|seq|len(2)|cmd|param|data|CRC-16/MODBUS(2, high byte first), checked against bytes worked out by hand. */
@RunWith(RobolectricTestRunner::class)
class BleProtocolHelperTest {

    /**
     * Takes Ints so bytes above 0x7F can be written as literals. toByte keeps the low 8 bits, so
     * 0x92 becomes -110.
     */
    private fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }

    @Test
    fun takePhotoWithoutDataIsAnEightByteFrame() {
        // With no data set, the length field is 00 00 and the frame is the 6-byte header plus 2
        // CRC bytes.
        val frame = BleProtocolHelper.CommandBuilder().setSequenceNumber(1).takePhoto(3).build()
        // CRC-16/MODBUS of 01 01 00 00 21 03 is 0x5B64
        assertArrayEquals(bytes(0x01, 0x01, 0x00, 0x00, 0x21, 0x03, 0x5B, 0x64), frame)
        // isCrcValid accepts a built frame exactly as it is.
        assertTrue(CRCUtil.isCrcValid(frame))
    }

    @Test
    fun dataFollowsTheParameterCodeAndTheCrcCoversIt() {
        val frame = BleProtocolHelper.CommandBuilder().setSequenceNumber(300).commandReply(0x30)
            .setData(bytes(0x0A, 0x0B)).build()
        // sequence 300 keeps its low byte 0x2C; length 00 02; reply parameter 0xFF; CRC of the first 8 bytes is 0x926D
        assertArrayEquals(bytes(0x01, 0x2C, 0x00, 0x02, 0x30, 0xFF, 0x0A, 0x0B, 0x92, 0x6D), frame)
        // Changing one data byte after building must make the stored CRC fail.
        frame[6] = 0x0C
        assertFalse(CRCUtil.isCrcValid(frame))
    }
}
