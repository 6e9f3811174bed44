package standin

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/**
 * Stand-in for a Bluetooth watch, a device that is not here, at the far end of the app's SPP link. Robolectric's
 * shadows are the radio: the watch is the adapter's remote device at [mac] named [name], and its link is the shadow
 * RFCOMM socket, whose streams the peer speaks on. It reads the frames the app writes
 * (`01|seq|len(2)|cmd|param|data|CRC-16/MODBUS(2)`) into [received], acknowledges each (seq 0xFF, cmd 0x01), answers
 * the battery sync request (seq 0x09 cmd 0x01) with its [battery] level (seq 0x16 cmd 0x01), and sends the frames a
 * test gives it ([send]).
 */
class WatchPeer(val mac: String = "40:45:DA:00:00:01", val name: String = "K1 Watch", var battery: Int = 80) {
    val device: BluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac).also { shadowOf(it).setName(name) }
    val received = mutableListOf<ByteArray>()
    private val pending = java.io.ByteArrayOutputStream()

    private val socket get() = shadowOf(device.createRfcommSocketToServiceRecord(SPP))

    /** Takes in what the app wrote and answers each whole frame. */
    fun poll() {
        val sink = socket.outputStreamSink
        val available = runCatching { sink.available() }.getOrDefault(0)
        if (available > 0) {
            val bytes = ByteArray(available)
            val n = sink.read(bytes)
            pending.write(bytes, 0, n)
        }
        var buffer = pending.toByteArray()
        while (buffer.size >= 8) {
            val length = 8 + ((buffer[2].toInt() and 0xFF) shl 8 or (buffer[3].toInt() and 0xFF))
            if (buffer.size < length) break
            val frame = buffer.copyOf(length)
            buffer = buffer.copyOfRange(length, buffer.size)
            received += frame
            answer(frame)
        }
        pending.reset()
        pending.write(buffer)
    }

    private fun answer(frame: ByteArray) {
        if (frame[1] == 0xFF.toByte()) return
        if (frame[1] == 0x09.toByte() && frame[4] == 0x01.toByte()) send(frame(0x16, 0x01, battery)) else send(frame(0xFF, 0x01, 0xFF))
    }

    fun send(frame: ByteArray) {
        socket.inputStreamFeeder.apply { write(frame); flush() }
    }

    /** The watch goes out of range: the link's stream from it ends, and the next link is a new socket. */
    fun dropLink() {
        socket.inputStreamFeeder.close()
        org.robolectric.shadows.ShadowBluetoothDevice.reset()
        pending.reset()
    }

        /** Runs the app's main thread and answers its frames until [done] holds (at most 5 s). */
    fun await(done: () -> Boolean): Boolean {
        val until = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            poll()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** The first frame the app sent with this sequence and command byte, waiting for it. */
    fun awaitFrame(seq: Int, cmd: Int): ByteArray? {
        val match = { received.firstOrNull { it[1] == seq.toByte() && it[4] == cmd.toByte() } }
        await { match() != null }
        return match()
    }

    companion object {
        val SPP: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

        fun frame(seq: Int, cmd: Int, param: Int, data: ByteArray = ByteArray(0)): ByteArray {
            val head = byteArrayOf(0x01, seq.toByte(), (data.size shr 8).toByte(), data.size.toByte(), cmd.toByte(), param.toByte()) + data
            val crc = crc16(head)
            return head + byteArrayOf((crc shr 8).toByte(), crc.toByte())
        }

        /** CRC-16/MODBUS (initial 0xFFFF, reflected polynomial 0xA001). */
        fun crc16(bytes: ByteArray): Int {
            var crc = 0xFFFF
            for (b in bytes) {
                crc = crc xor (b.toInt() and 0xFF)
                repeat(8) { crc = if (crc and 1 != 0) (crc ushr 1) xor 0xA001 else crc ushr 1 }
            }
            return crc
        }
    }
}
