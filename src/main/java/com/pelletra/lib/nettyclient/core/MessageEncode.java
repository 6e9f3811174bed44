/*
 * Writes outbound messages as bytes. Strings are encoded with the platform default charset, and
 * byte arrays are written as they are. Any other message type produces no bytes at all.
 */
package com.pelletra.lib.nettyclient.core;

import android.util.Log;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class MessageEncode extends MessageToByteEncoder<Object> {

    private static final String TAG = "MessageEncode";

    @Override
    protected void encode(ChannelHandlerContext ctx, Object msg, ByteBuf out) throws Exception {
        Log.d(TAG, "encode: 发送的数据为：" + msg);
        if (msg instanceof String) {
            out.writeBytes(((String) msg).getBytes());
        } else if (msg instanceof byte[]) {
            out.writeBytes((byte[]) msg);
        }
    }
}
