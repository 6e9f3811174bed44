/*
 * Supplies the client's settings: where to connect, how often to send heartbeats, whether the
 * network is usable, and the user and partner identity.
 */
package com.pelletra.lib.nettyclient.interfaces;

public interface NettyParameter {
    /**
     * 服务器IP
     */
    String getNettyService();

    /**
     * 服务器端口
     */
    int getNettyPort();

    /**
     * 心跳间隔
     */
    int getHeatBeatTime();

    /**
     * 网络状况
     */
    boolean isNetworkAvailable();

    /**
     * 用户账号
     */
    String getWaAcctId();

    /**
     * 合作方简称
     */
    String getPartnerAbbr();
}
