/*
 * Connection state codes and heartbeat limits. TCPChannelInitializerHandler clamps the configured
 * interval to 10–1200 s and falls back to 300 s below the minimum.
 */
package com.pelletra.lib.nettyclient.constant;

/**
 * 连接配置
 *
 */
public interface NettyConfigConstant {
    int CONNECT_STATE_STOP = -2;
    int CONNECT_STATE_FAILURE = -1;
    int CONNECT_STATE_CONNECTING = 0;
    int CONNECT_STATE_SUCCESSFUL = 1;
    int WRITER_IDLE_TIME_SECONDS = 5 * 60;//写空闲（心跳）间隔默认值，单位秒
    int MIN_WRITER_IDLE_TIME_SECONDS = 10;//写空闲（心跳）间隔最小值，单位秒
    int MAX_WRITER_IDLE_TIME_SECONDS = 20 * 60;//写空闲（心跳）间隔最大值，单位秒

    int DEFAULT_RECONNECT_INTERVAL = 3000;
}
