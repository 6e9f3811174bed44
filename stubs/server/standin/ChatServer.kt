package standin

import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the app's chat server (the socket of NettyManager), which relays messages to and from real watches
 * and can't be had here. It runs on this machine and speaks the socket's frames, `[XM*account*LEN*CMD,field,...]`
 * (LEN: the body's length as 4 hex digits): it answers LK with the heartbeat seconds ([heartbeat]), acknowledges
 * each sent message with its msgID (one-to-one text and voice, group text and voice), and pushes to the connected
 * app the frame bodies that a run or test gives it ([push]). Frames the app sends are recorded ([received]). It
 * holds no messages of its own. With [autoAck] off, acknowledgements wait until [releaseAcks].
 */
class ChatServer : Closeable {
    private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    private val clients = CopyOnWriteArrayList<Client>()
    private val heldAcks = CopyOnWriteArrayList<() -> Unit>()

    /** Every frame the app sent, as text, brackets included. */
    val received = CopyOnWriteArrayList<String>()
    val port: Int get() = server.localPort
    @Volatile var heartbeat = 30
    @Volatile var autoAck = true

    private class Client(val socket: Socket) {
        @Volatile var account = ""
        val out: OutputStream = socket.getOutputStream()
    }

    init {
        Thread({
            while (!server.isClosed) {
                val socket = runCatching { server.accept() }.getOrNull() ?: break
                val client = Client(socket).also { clients += it }
                Thread({ serve(client) }, "chat-standin-client").apply { isDaemon = true }.start()
            }
        }, "chat-standin").apply { isDaemon = true }.start()
    }

    private fun serve(client: Client) {
        val input = client.socket.getInputStream()
        val frame = ByteArrayOutputStream()
        try {
            while (true) {
                val b = input.read()
                if (b < 0) break
                frame.write(b)
                if (b == ']'.code) {
                    handle(client, String(frame.toByteArray(), Charsets.ISO_8859_1))
                    frame.reset()
                }
            }
        } catch (e: Exception) {
            // the app closed or reset its socket
        } finally {
            clients -= client
            runCatching { client.socket.close() }
        }
    }

    private fun handle(client: Client, frame: String) {
        val text = String(frame.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
        received += text
        val header = frame.removePrefix("[").substringBefore(",").removeSuffix("]").split("*")
        if (header.size < 4) return
        client.account = header[1]
        val fields = frame.removePrefix("[").removeSuffix("]").split(",")
        val msgId = fields.getOrElse(1) { "" }
        when (header[3]) {
            "LK" -> send(client, "LK,${System.currentTimeMillis() / 1000},${client.account},$heartbeat,1")
            "CHAT_TEXT_SEND", "CHAT_AUDIO_SEND" -> ack(client, "${header[3]},$msgId")
            // msgID, type, time, sender, group and scene, read back from the end
            "CHAT_GROUP_TEXT_SEND" -> ack(client, "CHAT_GROUP_TEXT_SEND,$msgId,${fields.getOrElse(5) { "" }}," +
                "${fields.getOrElse(4) { "" }},${client.account},${fields.getOrElse(3) { "" }},0")
            // the msgID second from the end, then the group (the frame ends with group, time, session type)
            "CHAT_GROUP_AUDIO_SEND" -> ack(client, "CHAT_GROUP_AUDIO_SEND,$msgId,${fields.getOrElse(fields.size - 3) { "" }}")
        }
    }

    private fun ack(client: Client, body: String) {
        if (autoAck) send(client, body) else heldAcks += { send(client, body) }
    }

    /** Sends the acknowledgements held while [autoAck] was off. */
    fun releaseAcks() {
        val acks = heldAcks.toList()
        heldAcks.removeAll(acks)
        acks.forEach { it() }
    }

    /** Pushes a frame with [body] (command first, e.g. "CHAT_TEXT_RECEIVE,...") to each connected app. */
    fun push(body: String) = clients.forEach { send(it, body) }

    /** The connected apps' accounts (empty until an app has sent its first frame). */
    fun accounts(): List<String> = clients.map { it.account }.filter { it.isNotEmpty() }

    private fun send(client: Client, body: String) {
        val frame = "[XM*${client.account}*${String.format("%04x", body.length)}*$body]"
        synchronized(client) { runCatching { client.out.write(frame.toByteArray()); client.out.flush() } }
    }

    /** Forgets the recorded frames and held acknowledgements, and acknowledges at once again. */
    fun reset() {
        received.clear(); heldAcks.clear(); autoAck = true; heartbeat = 30
    }

    override fun close() {
        server.close()
        clients.forEach { runCatching { it.socket.close() } }
    }

    companion object {
        /** The one chat stand-in of this test JVM, started on first use. */
        val shared: ChatServer by lazy { ChatServer() }
    }
}
