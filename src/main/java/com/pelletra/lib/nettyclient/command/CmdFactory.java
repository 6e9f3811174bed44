/*
 * Builds a new registry holding one LKCmdServiceImpl, keyed by its command type. Each call makes a
 * fresh map and a fresh service instance.
 */
package com.pelletra.lib.nettyclient.command;

import com.pelletra.lib.nettyclient.command.impl.LKCmdServiceImpl;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 注册命令解析器，这里是生产CmdService的地方
 */
public class CmdFactory {

    public static ConcurrentHashMap<String, CmdService> getCmdServiceMap() {
        ConcurrentHashMap<String, CmdService> cmdServiceMap = new ConcurrentHashMap<>(1);
        LKCmdServiceImpl lkCmdServiceImpl = new LKCmdServiceImpl();
        cmdServiceMap.put(lkCmdServiceImpl.getCommandType(), lkCmdServiceImpl);

        return cmdServiceMap;
    }

}
