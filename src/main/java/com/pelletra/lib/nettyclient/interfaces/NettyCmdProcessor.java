/*
 * Declares how callers look up or register command services by a string command and send either
 * text or raw bytes, each send reporting a boolean result.
 */
package com.pelletra.lib.nettyclient.interfaces;

import com.pelletra.lib.nettyclient.command.CmdService;

public interface NettyCmdProcessor {
    // 获取服务对象
    CmdService getCmdService(String srvCmd);
    // 添加或回收服务对象
    void addOrRecoverCmdService(CmdService cmdService);
    // 发送字符串消息
    boolean sendMsg(String args);
    // 发送字节数据，用于音视频
    boolean sendVideo(byte[] args);
}
