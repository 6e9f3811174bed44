/*
 * Manages a client connection's lifecycle. It is set up through initClient with its settings and
 * the command-service list, then used to reset heartbeats, set or read an integer connection
 * state, reconnect, and expose the current channel, settings and thread pool.
 */
package com.pelletra.lib.nettyclient.interfaces;

import com.pelletra.lib.nettyclient.command.CmdService;
import com.pelletra.lib.nettyclient.core.ExecutorServiceFactory;

import io.netty.channel.Channel;

import java.util.List;

public interface NettyTcpManager {
    // 初始化并连接
    boolean initClient(NettyParameter nettyParameter, List<CmdService> services);

    // 心跳重置
    void resetHeatBeat();

    // 连接状态重置
    void setTcpConnectState(int state);

    // 重置并连接
    void resetAndConnect();

    // 尝试重连
    void tryReConnect(Boolean isReset);

    // 获取连接状态
    int getNettyState();

    // 获取连接通道
    Channel getCurrentChannel();

    // 检查连接是否可用
    Boolean isActive();

    // 获取参数
    NettyParameter getNettyParameter();

    // 获取线程池
    ExecutorServiceFactory getLoopGroup();
}
