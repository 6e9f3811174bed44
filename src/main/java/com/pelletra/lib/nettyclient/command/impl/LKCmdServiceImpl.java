/*
 * Command handler for the LK keep-alive: it sends an LK frame whose body is always empty and only
 * logs what it receives. HeartbeatHandler uses its formatting when no KA service is registered.
 */
package com.pelletra.lib.nettyclient.command.impl;

import android.util.Log;

import com.pelletra.lib.nettyclient.NettyTcpClient;
import com.pelletra.lib.nettyclient.command.BaseCmdServiceImpl;
import com.pelletra.lib.nettyclient.constant.CmdConstant;

/**
 * LK保活
 *
 */
public class LKCmdServiceImpl extends BaseCmdServiceImpl {

    private static final String TAG = "LKCmdServiceImpl";

    @Override
    public String getCommandType() {
        return CmdConstant.LK;
    }

    @Override
    public Boolean sendMsg(Object msg) {
        // The msg argument is ignored.
        String s = formatSendMsgContent("");
        return sendStrMsg(s);
    }

    @Override
    public void receiveMsg(NettyTcpClient nettyTcpClient, String msg) {
        Log.w(TAG, "receiveMsg: " + msg);
    }
}
