/*
 * Builds each new channel's pipeline in this order: frames split on ']', the string and byte
 * codecs, idle detection timed from the configured heartbeat, then the heartbeat and read
 * handlers. Inbound data passes through them in that order.
 */
package com.pelletra.lib.nettyclient.core;

import com.pelletra.lib.nettyclient.NettyTcpClient;
import com.pelletra.lib.nettyclient.constant.NettyConfigConstant;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.timeout.IdleStateHandler;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

public class TCPChannelInitializerHandler extends ChannelInitializer<Channel> {

    private final NettyTcpClient tcpClient;

    public TCPChannelInitializerHandler(NettyTcpClient tcpClient) {
        this.tcpClient = tcpClient;
    }

    @Override
    protected void initChannel(Channel ch) throws Exception {
        ChannelPipeline pipeline = ch.pipeline();

        //粘包问题：按"]"分帧
        ByteBuf delimiter = Unpooled.copiedBuffer("]".getBytes(StandardCharsets.UTF_8));
        // A frame longer than 2 MiB without a ']' makes this decoder raise an error, which reaches
        // the exceptionCaught handlers.
        pipeline.addLast(new DelimiterBasedFrameDecoder(2 * 1024 * 1024, delimiter));
        pipeline.addLast(new MessageEncode());
        pipeline.addLast(new MessageDecode());
        //心跳间隔限定在最小值与最大值之间，读超时比写超时稍长
        int heart = tcpClient.getNettyParameter().getHeatBeatTime();
        if (heart < NettyConfigConstant.MIN_WRITER_IDLE_TIME_SECONDS) {
            // Values below the minimum fall back to the 300 s default, not to 10. For example, 5
            // becomes 300 and 1500 is capped at 1200.
            heart = NettyConfigConstant.WRITER_IDLE_TIME_SECONDS;
        }
        if (heart > NettyConfigConstant.MAX_WRITER_IDLE_TIME_SECONDS) {
            heart = NettyConfigConstant.MAX_WRITER_IDLE_TIME_SECONDS;
        }
        // For heart = 300 this gives reader idle 350 s, writer idle 300 s and all-idle 320 s;
        // HeartbeatHandler acts only on the first two.
        pipeline.addLast("IdleStateHandler", new IdleStateHandler(heart + 50, heart, heart + 20, TimeUnit.SECONDS));
        // TCPReadHandler looks this handler up by this name.
        pipeline.addLast("HeartbeatHandler", new HeartbeatHandler(tcpClient));
        pipeline.addLast("TCPReadHandler", new TCPReadHandler(tcpClient));
    }
}
