/*
 * Turns each delimiter-stripped frame back into a message and restores its trailing ']'. It closes
 * the channel for frames that do not start with '[' or have fewer than four '*' fields. Otherwise
 * it passes on the String, or the raw bytes when they contain an AMR header.
 */
package com.pelletra.lib.nettyclient.core;

import android.util.Log;

import com.pelletra.lib.nettyclient.constant.CmdContentConstant;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 处理接受过来的数据，进行字符串的分离
 */
public class MessageDecode extends ByteToMessageDecoder {
    private static final String TAG = "MessageDecode";
    private int count = 0;


    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        try {
            byte[] receiveByte = new byte[in.readableBytes()];
            in.readBytes(receiveByte);
            // Bytes are decoded with the platform default charset.
            String receiveStr = new String(receiveByte);
            // 如果不是以[开始，则过滤
            if (!receiveStr.startsWith(CmdContentConstant.START_CHARACTER)) {
                Log.d(TAG, "decode: 消息格式错误:" + receiveStr);
                ctx.close();
                return;
            }

            // The frame decoder ahead of this one strips the ']' delimiter, so it is appended back
            // here.
            receiveStr += CmdContentConstant.END_CHARACTER;
            // 判断结构是否正确
            String[] split = receiveStr.split(CmdContentConstant.FIELD_CHARACTER);
            // For example "[A*B*C]" splits into three fields and closes the connection, while
            // "[DZSD*8504*0010*LK]" yields four.
            if (split.length < 4) {
                // 消息格式错误
                Log.d(TAG, "decode: 消息格式错误:" + receiveStr);
                ctx.close();
                return;
            }

            // 包含"#!AMR\n"头时传递原始字节，否则传递字符串
            int position = findHeader(receiveByte, "#!AMR\n".getBytes(StandardCharsets.UTF_8));
            if (position == -1) {
                out.add(receiveStr);
            } else {
                // The raw bytes still lack the ']' that was added to the String; TCPReadHandler
                // appends it when converting them.
                out.add(receiveByte);
            }
        } catch (Exception e) {
            Log.d(TAG, "decode: 格式转换错误", e);
            e.printStackTrace();
            ctx.close();
        }
    }

    // 在目标字节数组中查找子节数组的位置
    private int findHeader(byte[] target, byte[] subarray) {
        // When the pattern is longer than the data, the loop never runs and -1 is returned.
        for (int i = 0; i <= target.length - subarray.length; i++) {
            boolean found = true;
            for (int j = 0; j < subarray.length; j++) {
                if (target[i + j] != subarray[j]) {
                    found = false;
                    break;
                }
            }
            if (found) {
                return i;
            }
        }
        return -1;
    }
}
