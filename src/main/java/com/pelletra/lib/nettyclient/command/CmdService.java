package com.pelletra.lib.nettyclient.command;

import com.pelletra.lib.nettyclient.NettyTcpClient;

/**
 * 命令处理接口
 */
public interface CmdService {

    /**
     * 订阅这个命令的状态
     */
    void ipcListenerInit();

    /**
     * 获取这个命令的类型
     *
     * @return
     */
    String getCommandType();


    /**
     * 接收消息（一般是服务器响应的消息）
     *
     * @param message
     */
    void receiveMsg(NettyTcpClient nettyClient, String message);


    /**
     * 透传给cmdService 原始的socket读取结果
     */
    void receiveOriginMsg(NettyTcpClient nettyClient, String contentType, byte[] buf);


    /**
     * 发送消息
     *
     * @param object
     * @return
     */
    Boolean sendMsg(Object object);

}
