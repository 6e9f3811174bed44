/*
 * Keeps one TCP client per normalized id in a static concurrent map. getInstance creates each
 * client lazily under a class lock, and removeInstance or closeAllInstances closes clients. Each
 * send method first checks that the current channel exists and is active. The limited sends then
 * take a slot from a fixed window of 180 sends per 180 seconds. Each send then writes and flushes,
 * stamps the heartbeat handler's last-activity time and sets the connect state to 1. Command
 * services live in the inherited cmdServiceMap, keyed by command type. Registering a
 * BaseCmdServiceImpl binds it to this client, so its sends go through this instance.
 */
package com.pelletra.lib.nettyclient;

import android.os.SystemClock;
import android.util.Log;

import com.pelletra.lib.nettyclient.command.BaseCmdServiceImpl;
import com.pelletra.lib.nettyclient.command.CmdService;
import com.pelletra.lib.nettyclient.core.HeartbeatHandler;
import com.pelletra.lib.nettyclient.interfaces.NettyCmdProcessor;
import com.pelletra.lib.nettyclient.interfaces.NettyParameter;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按 clientId 管理的 TCP 客户端实例，发送带限流。
 */
public class NettyTcpClient extends AbstractNettyClient implements NettyCmdProcessor {

    private final static String TAG = "NettyTcpClient";


    /**
     * 1 * 60 * 3 * 1000 = 180000 ms, a 180-second window; with MAX_SEND_RATE_LIMIT this allows at
     * most 180 limited sends per window.
     */
    private static final long RATE_LIMIT_TIME = 1 * 60 * 3 * 1000;
    private static final int MAX_SEND_RATE_LIMIT = 60 * 3;
    /**
     * Window state is read and written only inside the synchronized tryAcquire and resetRateLimit.
     * elapsedRealtime is monotonic, so wall-clock changes don't shift the window.
     */
    private int currentSendNum = 0;
    private long lastSendTimePeriod = SystemClock.elapsedRealtime();
    

    private static final String DEFAULT_CLIENT_ID = "default";
    /**
     * Shared by all threads; keys are normalized ids, so "a" and " a " resolve to the same client.
     */
    private static final ConcurrentHashMap<String, NettyTcpClient> CLIENT_MAP = new ConcurrentHashMap<>();
    private final String clientId;

    NettyTcpClient(String clientId) {
        this.clientId = normalizeClientId(clientId);
    }

    /**
     * Null, empty and whitespace-only ids all map to "default"; any other id is trimmed, e.g. "
     * tcp1 " becomes "tcp1".
     */
    private static String normalizeClientId(String clientId) {
        if (clientId == null) {
            return DEFAULT_CLIENT_ID;
        }
        String trimmed = clientId.trim();
        return trimmed.isEmpty() ? DEFAULT_CLIENT_ID : trimmed;
    }

    public String getClientId() {
        return clientId;
    }

    public static NettyTcpClient getInstance() {
        return getInstance(DEFAULT_CLIENT_ID);
    }

    /**
     * Double-checked lookup: the fast path reads the map without locking, and the slow path
     * re-checks under the class lock. Two threads racing on a new id therefore get the same
     * instance.
     */
    public static NettyTcpClient getInstance(String clientId) {
        String normalizedClientId = normalizeClientId(clientId);
        NettyTcpClient client = CLIENT_MAP.get(normalizedClientId);
        if (client != null) {
            return client;
        }
        synchronized (NettyTcpClient.class) {
            client = CLIENT_MAP.get(normalizedClientId);
            if (client == null) {
                client = new NettyTcpClient(normalizedClientId);
                CLIENT_MAP.put(normalizedClientId, client);
            }
            return client;
        }
    }

    /**
     * The client leaves the map before it is closed, so a later getInstance with this id builds a
     * fresh client instead of returning the closed one.
     */
    public static void removeInstance(String clientId) {
        String normalizedClientId = normalizeClientId(clientId);
        NettyTcpClient client = CLIENT_MAP.remove(normalizedClientId);
        if (client != null) {
            client.close();
        }
    }

    /**
     * 关闭并清理所有 Client 实例。
     */
    public static void closeAllInstances() {
        // Closes each registered client, then empties the map so later getInstance calls create
        // new clients.
        for (NettyTcpClient client : CLIENT_MAP.values()) {
            if (client != null) {
                client.close();
            }
        }
        CLIENT_MAP.clear();
    }

    /**
     * 发送限流：固定窗口，180 秒内最多发送 180 条。
     * 拒发时仅打印日志，调用方通过返回值感知。
     */
    private synchronized boolean tryAcquire() {
        // Once 180000 ms or more have passed since the window start, the count drops to zero and
        // the window restarts at now. Example: the window starts at t=0 and 180 sends happen by
        // t=10s. A send at t=60s is refused. At t=180s the window resets and that send counts as
        // 1.
        long now = SystemClock.elapsedRealtime();
        if (now - lastSendTimePeriod >= RATE_LIMIT_TIME) {
            currentSendNum = 0;
            lastSendTimePeriod = now;
        }
        if (currentSendNum >= MAX_SEND_RATE_LIMIT) {
            Log.w(TAG, "触发发送限流：" + (RATE_LIMIT_TIME / 1000) + "秒内超过" + MAX_SEND_RATE_LIMIT + "条，当前消息已丢弃");
            return false;
        }
        currentSendNum++;
        return true;
    }

    /**
     * Starts a new window at the current time with an empty count.
     */
    private synchronized void resetRateLimit() {
        this.currentSendNum = 0;
        this.lastSendTimePeriod = SystemClock.elapsedRealtime();
    }

    /**
     * 通道重新建立时，重置限流窗口。
     */
    public void resetRateLimitOnConnect() {
        resetRateLimit();
    }

    /**
     * reConnect is unboxed in the if, so it must not be null. The state is set to -1 before the
     * first connect attempt, and a successful send later sets it to 1.
     */
    public void initClientAndFirstConnect(NettyParameter parameter, List<CmdService> cmdServices,
                                          Boolean reConnect) {
        initClient(parameter, cmdServices);
        setTcpConnectState(-1);
        if (reConnect) {
            tryReConnect(true);
        } else {
            tryToConnectToService();
        }
    }

    /**
     * 发送消息（受发送限流约束）
     *
     * @param sendMsg
     * @return 是否已写出
     */
    @Override
    public boolean sendMsg(String sendMsg) {
        // A null or inactive channel returns false before tryAcquire runs, so no rate slot is used
        // up.
        if (getCurrentChannel() == null) {
            return false;
        }
        if (!getCurrentChannel().isActive()) {
            return false;
        }
        // The slot is taken before the write; if writeAndFlush throws, the slot is not given back.
        if (!tryAcquire()) {
            return false;
        }
        try {
            // Netty's writeAndFlush is asynchronous, so true means the write was queued, not that
            // the peer got it.
            getCurrentChannel().writeAndFlush(sendMsg);
            try {
                // Looks the handler up by its pipeline name and records this write as the latest
                // activity. A missing or differently typed handler is ignored so the send still
                // succeeds.
                HeartbeatHandler heartbeatHandler = (HeartbeatHandler) getCurrentChannel().pipeline().get("HeartbeatHandler");
                if (heartbeatHandler != null) {
                    heartbeatHandler.LAST_ACTIVITY_TIME = System.currentTimeMillis();
                }
            } catch (Exception ex) {
            }
            setTcpConnectState(1);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * 发送消息（无限流）：不走 tryAcquire，不计入 currentSendNum。
     */
    public boolean sendMsgNoLimit(String sendMsg) {
        // Same checks and write as sendMsg, but it takes no slot, so it still sends after the
        // 180-send limit is reached.
        if (getCurrentChannel() == null) {
            return false;
        }
        if (!getCurrentChannel().isActive()) {
            return false;
        }
        try {
            getCurrentChannel().writeAndFlush(sendMsg);
            try {
                HeartbeatHandler heartbeatHandler = (HeartbeatHandler) getCurrentChannel().pipeline().get("HeartbeatHandler");
                if (heartbeatHandler != null) {
                    heartbeatHandler.LAST_ACTIVITY_TIME = System.currentTimeMillis();
                }
            } catch (Exception ignore) {
            }
            setTcpConnectState(1);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * 发送音频（参数为原始字节数组，受发送限流约束）
     */
    @Override
    public boolean sendVideo(byte[] data) {
        if (getCurrentChannel() == null) {
            return false;
        }
        if (!getCurrentChannel().isActive()) {
            return false;
        }
        // Byte sends share the same counter as text sends, so audio and text compete for the 180
        // slots in a window.
        if (!tryAcquire()) {
            return false;
        }
        try {
            getCurrentChannel().writeAndFlush(data);
            try {
                HeartbeatHandler heartbeatHandler = (HeartbeatHandler) getCurrentChannel().pipeline().get("HeartbeatHandler");
                if (heartbeatHandler != null) {
                    heartbeatHandler.LAST_ACTIVITY_TIME = System.currentTimeMillis();
                }
            } catch (Exception ex) {
            }
            setTcpConnectState(1);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }


    @Override
    public CmdService getCmdService(String type) {
        // Before the map exists, any type lookup yields null instead of throwing.
        if (cmdServiceMap == null) {
            return null;
        }
        return cmdServiceMap.get(type);
    }

    @Override
    public void addOrRecoverCmdService(CmdService cmdService) {
        // Binding happens before registration, so the service sends through this client and not
        // the default instance.
        if (cmdService instanceof BaseCmdServiceImpl) {
            ((BaseCmdServiceImpl<?>) cmdService).bindNettyClient(this);
        }
        // A service with an already registered command type replaces the earlier one.
        cmdServiceMap.put(cmdService.getCommandType(), cmdService);
    }

    /**
     * Sends an empty string, which still uses up a rate slot.
     */
    public boolean sendMsg() {
        return sendMsg("");
    }


}
