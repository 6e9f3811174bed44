/*
 * Checks the chat socket's frame layer. LKCmdServiceImpl, bound to a NettyTcpClient, builds the
 * bracketed frame text; MessageEncode turns that text into bytes on an EmbeddedChannel; and
 * MessageDecode turns raw bytes back into frame text. The client is a named instance that lk()
 * initialises before binding the service, and it is removed after each test.
 */
package com.pelletra.lib.nettyclient

import com.pelletra.lib.nettyclient.command.impl.LKCmdServiceImpl
import com.pelletra.lib.nettyclient.core.MessageDecode
import com.pelletra.lib.nettyclient.core.MessageEncode
import io.netty.buffer.ByteBuf
import io.netty.buffer.Unpooled
import io.netty.channel.embedded.EmbeddedChannel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The chat socket frame [partner*account*length(4 hex)*CMD,content] as lib/nettyclient builds, encodes and decodes it. */
@RunWith(RobolectricTestRunner::class)
class NettyFrameTest {

    private val client = NettyTcpClient.getInstance("frame-test")

    @After
    fun close() = NettyTcpClient.removeInstance("frame-test")

    private fun lk(): LKCmdServiceImpl {
        client.initClient(TestNettyParameter(), emptyList())
        return LKCmdServiceImpl().apply { bindNettyClient(client) }
    }

    @Test
    fun keepAliveFrameIsEncodedAsItsAsciiBytes() {
        // With no content the body is only the command, LK, which is two characters. So the length
        // field reads 0002 and no comma is added.
        val frame = lk().formatSendMsgContent("")
        assertEquals("[xm*1234567890*0002*LK]", frame)
        val channel = EmbeddedChannel(MessageEncode())
        channel.writeOutbound(frame)
        val out = channel.readOutbound<ByteBuf>()
        val bytes = ByteArray(out.readableBytes()).also { out.readBytes(it) }
        // Each byte is printed as two lowercase hex digits: 23 frame characters give 46 digits,
        // with nothing before or after the text.
        assertEquals("5b786d2a313233343536373839302a303030322a4c4b5d", bytes.joinToString("") { "%02x".format(it) })
    }

    @Test
    fun contentFollowsACommaAndCountsInTheHexLength() {
        // body "LK,12,abc" is 9 chars: 0009
        assertEquals("[xm*1234567890*0009*LK,12,abc]", lk().formatSendMsgContent("12,abc"))
    }

    @Test
    fun decoderRestoresTheClosingBracketAndDropsAFrameWithTooFewFields() {
        val channel = EmbeddedChannel(MessageDecode())
        // Input without the closing bracket comes out with the bracket added. The second input has
        // three star-separated fields instead of four, and the decoder closes the channel instead
        // of emitting a frame.
        channel.writeInbound(Unpooled.copiedBuffer("[xm*1234567890*0002*LK".toByteArray()))
        assertEquals("[xm*1234567890*0002*LK]", channel.readInbound<String>())
        channel.writeInbound(Unpooled.copiedBuffer("[xm*0002*LK".toByteArray()))
        assertFalse(channel.isOpen)
    }
}
