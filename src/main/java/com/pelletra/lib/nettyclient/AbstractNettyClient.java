/*
 * Maintains one Netty TCP client connection on Android, tracked by an integer state that every
 * method reads or writes: -2 stopped (no automatic reconnect), -1 disconnected, 0 connecting, 1
 * connected. initClient validates the NettyParameter, builds the command-service map and the
 * Bootstrap. tryReConnect then hands a ResetConnectRunnable to the loop group's boss executor,
 * which rebuilds the Bootstrap and retries with growing delays until a channel opens. isActive and
 * resetHeatBeat read or replace the idle and heartbeat handlers in the live pipeline. close tears
 * everything down and returns the state to -2, and each step writes a single "netty_trace" log
 * line.
 */
package com.pelletra.lib.nettyclient;

import android.os.SystemClock;
import android.util.Log;

import com.pelletra.lib.nettyclient.command.BaseCmdServiceImpl;
import com.pelletra.lib.nettyclient.command.CmdFactory;
import com.pelletra.lib.nettyclient.command.CmdService;
import com.pelletra.lib.nettyclient.core.ExecutorServiceFactory;
import com.pelletra.lib.nettyclient.core.HeartbeatHandler;
import com.pelletra.lib.nettyclient.core.TCPChannelInitializerHandler;
import com.pelletra.lib.nettyclient.interfaces.NettyParameter;
import com.pelletra.lib.nettyclient.interfaces.NettyTcpManager;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.internal.StringUtil;

import java.net.InetAddress;
import java.net.SocketAddress;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 抽象出netty客户端，对外支持netty重连，netty主动断连
 * 内部会维护一个netty连接状态，间隔为-2未启动 -1网络断开，  0 重连中 ， 1 正常
 */
public class AbstractNettyClient implements NettyTcpManager {


    private static final String TAG = "AbstractNettyClient";
    /**
     * Set while a reconnect task is running or about to start; the task's loop continues only
     * while it is true, so clearing it (close, a failed precheck) makes a running task stop after
     * its current attempt.
     */
    private volatile boolean ifReconnecting;

    /**
     * Elapsed-realtime stamp of the last connect attempt made inside reConnectServer, used for its
     * 12-second short-interval window.
     */
    private Long lastReconnectTime;

    /**
     * Elapsed-realtime stamp of the last tryReConnect call that passed the rate limit, used for
     * the 5-second limit.
     */
    private Long lastTryReconnectTime;

    /**
     * Goes back to 0 when it passes 3 (after a 2-minute pause) or when an attempt comes 12 s or
     * more after the previous one.
     */
    private int sortTimeReconnectCount; //短时间重连次数

    private Bootstrap bootstrap = null;

    /**
     * Command type to service; filled in initClient, and read by the reconnect task for the "KA"
     * and "LK" entries.
     */
    protected ConcurrentHashMap<String, CmdService> cmdServiceMap;

    private int port; // 服务器端口号

    private Channel channel; // 通道  NioSocketChannel

    private String serverUrl; // 服务器url地址/ip

    /**
     * Created in initClient; runs the reconnect task on its boss executor and is destroyed by
     * close.
     */
    private ExecutorServiceFactory loopGroup;

    // 连接状态
    // 0 正在连接中。 -1 未连接，异常断开  -2 禁止重连  1 已连接
    protected AtomicInteger connectState = new AtomicInteger(-2);

    /**
     * Volatile so the reconnect thread sees the parameter stored by initClient.
     */
    private volatile NettyParameter nettyParameter;

    /**
     * Set once when the object is built and never updated, so resetAndConnect's 1-second guard
     * only rejects calls made in the first second after construction.
     */
    private final Long lastForceResetTime = System.currentTimeMillis();


    /**
     * Returns this object when it is itself a NettyTcpClient, otherwise the singleton; that client
     * is handed to command services and the channel initializer, and supplies the client id and
     * the rate-limit reset.
     */
    private NettyTcpClient currentTcpClient() {
        return (this instanceof NettyTcpClient) ? (NettyTcpClient) this : NettyTcpClient.getInstance();
    }

    /**
     * Only BaseCmdServiceImpl instances are bound to the client; other CmdService implementations
     * are stored unbound.
     */
    private void bindCmdService(CmdService cmdService) {
        if (cmdService instanceof BaseCmdServiceImpl) {
            ((BaseCmdServiceImpl) cmdService).bindNettyClient(currentTcpClient());
        }
    }

    /**
     * These current* helpers never throw and return marker strings ("unknown", "null", "empty",
     * "error") instead, so building a log line cannot break the connection path that called it.
     */
    private String currentClientId() {
        try {
            return currentTcpClient().getClientId();
        } catch (Exception e) {
            return "unknown";
        }
    }

    private String currentWatchId() {
        try {
            NettyParameter parameter = getNettyParameter();
            if (parameter == null) {
                return "null";
            }
            String watchId = parameter.getWaAcctId();
            return StringUtil.isNullOrEmpty(watchId) ? "empty" : watchId;
        } catch (Exception e) {
            return "error";
        }
    }

    private String currentHeartbeatTime() {
        try {
            NettyParameter parameter = getNettyParameter();
            return parameter == null ? "null" : String.valueOf(parameter.getHeatBeatTime());
        } catch (Exception e) {
            return "error";
        }
    }

    /**
     * Each address lookup is guarded separately, so a failing local or remote query still leaves
     * the other address and the active flag in the text.
     */
    private String describeChannel(Channel channelToDesc) {
        if (channelToDesc == null) {
            return "channel=null";
        }
        SocketAddress localAddress = null;
        SocketAddress remoteAddress = null;
        try {
            localAddress = channelToDesc.localAddress();
        } catch (Exception ignore) {
        }
        try {
            remoteAddress = channelToDesc.remoteAddress();
        } catch (Exception ignore) {
        }
        return "channelActive=" + channelToDesc.isActive()
                + ", local=" + localAddress
                + ", remote=" + remoteAddress;
    }

    private String resolveHostAddresses(String host) {
        if (StringUtil.isNullOrEmpty(host)) {
            return "empty";
        }
        try {
            InetAddress[] addresses = InetAddress.getAllByName(host);
            if (addresses == null || addresses.length == 0) {
                return "none";
            }
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < addresses.length; i++) {
                if (i > 0) {
                    builder.append("|");
                }
                builder.append(addresses[i].getHostAddress());
            }
            return builder.toString();
        } catch (Exception e) {
            return "resolve_failed:" + e.getClass().getSimpleName() + ":" + e.getMessage();
        }
    }

    /**
     * Produces one info line of key=value pairs such as "netty_trace event=connect_start,
     * clientId=..., state=0, channel=null, resolved=..."; extra is appended only when non-empty.
     */
    private void logConnectionEvent(String event, String extra) {
        StringBuilder builder = new StringBuilder();
        builder.append("netty_trace")
                .append(" event=").append(event)
                .append(", clientId=").append(currentClientId())
                .append(", watchId=").append(currentWatchId())
                .append(", host=").append(serverUrl)
                .append(", port=").append(port)
                .append(", heartbeat=").append(currentHeartbeatTime())
                .append(", state=").append(connectState.get())
                .append(", ").append(describeChannel(channel));
        if (!StringUtil.isNullOrEmpty(extra)) {
            builder.append(", ").append(extra);
        }
        Log.i(TAG, builder.toString());
    }

    @Override
    public void setTcpConnectState(int state) {
        // Plain atomic set with no transition check; any state may be written from any thread.
        connectState.set(state);
    }

    @Override
    public Channel getCurrentChannel() {
        return channel;
    }

    @Override
    public ExecutorServiceFactory getLoopGroup() {
        return this.loopGroup;
    }

    @Override
    public NettyParameter getNettyParameter() {
        return nettyParameter;
    }

    @Override
    public int getNettyState() {
        return connectState.get();
    }


    /**
     * 判断该通道是否是活跃状态
     */
    @Override
    public Boolean isActive() {
        // A missing channel counts as inactive and also marks the state -1, so this query changes
        // the state that tryReConnect relies on.
        if (channel == null) {
            setTcpConnectState(-1);
            return false;
        }
        try {
            // The handler's LAST_ACTIVITY_TIME decides freshness: with a heartbeat of 60 s the
            // limit is (60 + 90) * 1000 = 150000 ms, so 150001 ms of silence returns false even
            // while the socket is open.
            HeartbeatHandler handler = (HeartbeatHandler) channel.pipeline().get("HeartbeatHandler");
            if (handler != null && getNettyParameter() != null) {
                Log.d(TAG, "isActive: 距离上次心跳时间:" + (System.currentTimeMillis() - handler.LAST_ACTIVITY_TIME));
                Log.d(TAG, "isActive: 判断距离上次心跳时间间隔:" + ((getNettyParameter().getHeatBeatTime() + 90) * 1000L));
                Long offsetTime = Math.abs(System.currentTimeMillis() - handler.LAST_ACTIVITY_TIME);
                // 超过心跳间隔再加90秒后，则标识当前为 未活跃状态
                if (offsetTime > (getNettyParameter().getHeatBeatTime() + 90) * 1000L) {
                    setTcpConnectState(-1);
                    return false;
                }
            }
        } catch (Exception e) {
            // This catch marks -1 but does not return, so the result then depends only on the
            // channel check below.
            setTcpConnectState(-1);
        }
        try {
            if (!channel.isActive()) {
                setTcpConnectState(-1);
                return false;
            }
        } catch (Exception e) {
            setTcpConnectState(-1);
            return false;
        }
        return true;
    }


    /**
     * 初始化信息
     *
     * @param nettyParameter nettyParameter信息通道
     * @return 是否成功初始化
     */
    @Override
    public boolean initClient(NettyParameter nettyParameter, List<CmdService> userCmdSequences) {
        // Starts from the stopped state -2 and leaves it there; tryReConnect's precheck refuses
        // -2, so a connection starts only after the state is moved, as resetAndConnect does by
        // setting -1.
        this.ifReconnecting = false;

        setTcpConnectState(-2);
        // Validation also writes serverUrl and port; on failure false is returned before anything
        // else is set up.
        if (!checkDeviceInfoServiceImpl(nettyParameter)) {
            return false;
        }
        this.nettyParameter = nettyParameter;

        this.lastReconnectTime = SystemClock.elapsedRealtime();
        this.lastTryReconnectTime = SystemClock.elapsedRealtime();
        this.sortTimeReconnectCount = 0;
        this.serverUrl = this.nettyParameter.getNettyService();
        this.port = this.nettyParameter.getNettyPort();
        this.loopGroup = new ExecutorServiceFactory();

        // 处理协议内容
        this.cmdServiceMap = CmdFactory.getCmdServiceMap();
        // Built-in services are bound first and user services are put afterwards, so a user
        // service with the same command type replaces the built-in entry.
        for (CmdService cmdService : cmdServiceMap.values()) {
            bindCmdService(cmdService);
        }

        if (userCmdSequences != null && !userCmdSequences.isEmpty()) {
            for (CmdService cmdService : userCmdSequences) {
                if (cmdService != null) {
                    // ConcurrentHashMap rejects null keys, so services without a command type are
                    // logged and skipped.
                    if (cmdService.getCommandType() != null) {
                        bindCmdService(cmdService);
                        cmdServiceMap.put(cmdService.getCommandType(), cmdService);
                    } else {
                        Log.w(TAG, "initClient: " + cmdService.toString() + "未实现getCommandType");
                    }
                }
            }
        }


        initBootstrap();

        logConnectionEvent("init_client", "cmdServiceCount=" + (cmdServiceMap == null ? 0 : cmdServiceMap.size()));

        // True means only that a Bootstrap could be built; no connection has been attempted yet.
        return this.bootstrap != null;
    }


    /**
     * 重新启动当前 netty 连接信息
     */
    @Override
    public void tryReConnect(Boolean isFirst) {
        // Delegates with trigger "caller", which only labels the log lines.
        tryReConnect(isFirst, "caller");
    }

    /**
     * Gate order: parameter precheck, 5-second rate limit, the already-reconnecting/state check,
     * then a recheck under the lock. lastTryReconnectTime is stamped once the rate limit passes,
     * so a call then rejected for state still blocks the next 5 seconds.
     */
    public void tryReConnect(Boolean isFirst, String trigger) {
        logConnectionEvent("reconnect_request", "trigger=" + trigger + ", isFirst=" + isFirst);
        if (!doBeforeCheckNettyState()) {
            logConnectionEvent("reconnect_skip", "trigger=" + trigger + ", reason=precheck_failed");
            return;
        }
        // Example: a call 3000 ms after the last accepted one is skipped; one at 5000 ms passes.
        if (Math.abs(SystemClock.elapsedRealtime() - lastTryReconnectTime) < 5 * 1000) {
            //当前操作过于操作频繁
            logConnectionEvent("reconnect_skip", "trigger=" + trigger + ", reason=rate_limited");
            Log.d(TAG, "操作过于操作频繁");
            return;
        }
        lastTryReconnectTime = SystemClock.elapsedRealtime();
        // 如果是触发重连过程,优先检查是 是否当前是否已经在重连状态中
        Log.d(TAG, "tryReConnect: ifReconnecting:" + ifReconnecting);
        Log.d(TAG, "tryReConnect: connectState" + connectState.get());

        // State 0 or 1 means a connection exists or is being made; only -1 gets past here, since
        // -2 was already refused by the precheck.
        if (ifReconnecting || getNettyState() >= 0) {
            logConnectionEvent("reconnect_skip", "trigger=" + trigger + ", reason=already_reconnecting_or_state");
            Log.d(TAG, "tryReConnect: 当前正在重连，放弃重连操作");
            return;
        }
        synchronized (this) {
            // The unsynchronized check above is a fast path; rechecking under the lock keeps two
            // callers from both starting a task.
            if (getNettyState() < 0) {
                // 标识 重连状态值
                ifReconnecting = true;
                logConnectionEvent("reconnect_start", "trigger=" + trigger + ", isFirst=" + isFirst);
                Log.d(TAG, "tryReConnect: 正在进行重连");
                // 关闭连接
                closeChannel();
                // 修改链接状态
                setTcpConnectState(0);
                // The task runs on the boss executor, so this method returns at once with state 0
                // until the task reaches 1 or -1.
                loopGroup.execBossTask(new ResetConnectRunnable());
            }
        }
    }

    /**
     * 重置心跳时间
     */
    @Override
    public void resetHeatBeat() {
        if (!doBeforeCheckNettyState()) {
            logConnectionEvent("heartbeat_reset_skip", "reason=precheck_failed");
            return;
        }
        if (channel == null || channel.pipeline() == null) {
            Log.d(TAG, "重启心跳时间失败");
            return;
        }
        try {
            int writerHeartSec = getNettyParameter().getHeatBeatTime();
            // Clamp: under 10 s falls back to 300 s, over 1200 s is capped at 1200; e.g. 5 gives
            // 300, so reader idle 350 s, writer idle 300 s, all idle 320 s.
            if (writerHeartSec < 10) {
                writerHeartSec = 300;
            }
            if (writerHeartSec > 1200) {
                writerHeartSec = 1200;
            }

            // The new handler goes right before HeartbeatHandler so idle events still reach it;
            // Netty's remove by name throws when the name is absent, which lands in the catch with
            // the pipeline unchanged.
            channel.pipeline().remove("IdleStateHandler");
            channel.pipeline().addBefore("HeartbeatHandler", "IdleStateHandler",
                    new IdleStateHandler(writerHeartSec + 50, writerHeartSec, writerHeartSec + 20, TimeUnit.SECONDS));
            logConnectionEvent("heartbeat_reset", "writerIdleSeconds=" + writerHeartSec);
        } catch (Exception e) {
            logConnectionEvent("heartbeat_reset_fail", "reason=" + e.getClass().getSimpleName() + ":" + e.getMessage());
            Log.d(TAG, "重启心跳时间失败" + e);
        }
    }


    /**
     * 检查 netty 参数等必备信息是否合法,检查通过后，重新创建Channel,连接服务端
     * 本方法会在操作中途断开连接
     */
    @Override
    public void resetAndConnect() {
        // Compared against the construction time (see the field), so after the first second this
        // check never blocks.
        if (Math.abs(System.currentTimeMillis() - lastForceResetTime) < 1 * 1000) {
            //当前操作过于操作频繁
            logConnectionEvent("reset_and_connect_skip", "reason=force_reset_rate_limited");
            return;
        }
        if (!doBeforeCheckNettyState()) {
            logConnectionEvent("reset_and_connect_skip", "reason=precheck_failed");
            return;
        }
        logConnectionEvent("reset_and_connect", "reason=explicit_reset");
        // close leaves bootstrap null and state -2; rebuilding the Bootstrap and then setting -1
        // is what lets tryReConnect's precheck pass.
        close();
        initBootstrap();
        this.ifReconnecting = false;
        setTcpConnectState(-1);
        // Back-dating by 5 s lets the tryReConnect call below pass its rate limit immediately.
        this.lastTryReconnectTime = SystemClock.elapsedRealtime() - 5 * 1000;
        this.serverUrl = this.nettyParameter.getNettyService();
        this.port = this.nettyParameter.getNettyPort();
        tryReConnect(true);
    }


    /**
     * No-op when a Bootstrap exists; if building fails, the partly created group is shut down and
     * bootstrap stays null, which initClient reports as false.
     */
    private void initBootstrap() {
        if (this.bootstrap != null) {
            return;
        }
        this.bootstrap = new Bootstrap();
        EventLoopGroup group = null;
        try {
            // Four NIO event-loop threads; the group lives until close or reConnect shuts it down
            // through bootstrap.config().group().
            group = new NioEventLoopGroup(4);
            bootstrap.group(group).channel(NioSocketChannel.class);
            bootstrap.option(ChannelOption.TCP_NODELAY, true);
            bootstrap.handler(new TCPChannelInitializerHandler(currentTcpClient()));
        } catch (Exception e) {
            if (group != null) {
                try {
                    group.shutdownGracefully();
                } catch (Exception ignore) {
                }
            }
            bootstrap = null;
        }
    }

    /**
     * 开启nett连接服务
     */
    protected void tryToConnectToService() {
        // An already-live channel just confirms state 1; isActive itself may have set -1 on the
        // way.
        if (isActive()) {
            setTcpConnectState(1);
            logConnectionEvent("connect_skip", "reason=already_active");
            return;
        }
        setTcpConnectState(0);
        String resolvedHosts = resolveHostAddresses(serverUrl);
        logConnectionEvent("connect_start", "resolved=" + resolvedHosts);
        try {
            // sync() blocks the calling thread, normally the reconnect task, until the connect
            // completes; a failed connect throws here.
            channel = bootstrap.connect(serverUrl, port).sync().channel();
            // 通道连接已经建立成功,标记当前链接为正常工作状态
            setTcpConnectState(1);
            currentTcpClient().resetRateLimitOnConnect();
            logConnectionEvent("connect_success", "resolved=" + resolvedHosts);
        } catch (Exception e) {
            // 标识连接异常中断
            channel = null;
            setTcpConnectState(-1);
            logConnectionEvent("connect_fail", "resolved=" + resolvedHosts + ", error=" + e.getClass().getSimpleName() + ":" + e.getMessage());
            try {
                // The 500 ms pause before returning spaces out consecutive failed attempts.
                Thread.sleep(500);
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
            }
            Log.d(TAG, "tryToConnectToService: ", e);
            Log.d(TAG, "tryToConnectToService: " + String.format("连接Server(ip[%s], port[%s])失败", serverUrl, port));
            return;
        }
        try {
            // Stamping LAST_ACTIVITY_TIME now makes isActive measure silence from the moment of
            // connecting.
            HeartbeatHandler handler = (HeartbeatHandler) channel.pipeline().get("HeartbeatHandler");
            if (handler != null) {
                handler.LAST_ACTIVITY_TIME = System.currentTimeMillis();
            }
        } catch (Exception ignore) {
        }
    }


    /**
     * Works on a snapshot of the field: handlers are removed first, then the channel is closed and
     * its event loop shut down, and the field is nulled in finally even if those steps fail.
     */
    private void closeChannel() {
        try {
            Channel channelToClose = channel;
            if (channelToClose == null) {
                return;
            }
            logConnectionEvent("channel_close", "reason=closeChannel");
            try {
                removeHandler("IdleStateHandler");
                removeHandler("HeartbeatHandler");
                removeHandler("TCPReadHandler");
            } finally {
                try {
                    channelToClose.close();
                } catch (Exception e) {
                    Log.e(TAG, "closeChannel:", e);
                }
                try {
                    channelToClose.eventLoop().shutdownGracefully();
                } catch (Exception exception) {
                    Log.e(TAG, "closeChannel eventLoop.shutdownGracefully: ", exception);
                }
                channel = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "closeChannel: 关闭channel出错，reason:", e);
        }
    }

    /**
     * Reads the channel field, not a parameter; a null channel or any pipeline error ends in the
     * catch and is only logged.
     */
    private void removeHandler(String name) {
        try {
            Channel channelToRemove = channel;

            if (channelToRemove.pipeline().get(name) != null) {
                channelToRemove.pipeline().remove(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "removeHandler: 移除handler失败，handlerName=" + name);
        }
    }

    /**
     * Order is channel, then the Bootstrap's event-loop group, then the executor factory; the
     * finally block always ends in state -2 with channel and bootstrap null, whatever failed
     * before.
     */
    public void close() {
        logConnectionEvent("client_close", "reason=close");
        try {
            this.closeChannel();
        } catch (Exception e) {
            Log.e(TAG, "close: ", e);
        }

        try {
            if (this.bootstrap != null) {
                this.bootstrap.config().group().shutdownGracefully();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (loopGroup != null) {
                this.ifReconnecting = false;
                this.loopGroup.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.ifReconnecting = false;
            // 设置为 禁止重连 模式
            this.setTcpConnectState(-2);
            this.channel = null;
            this.bootstrap = null;
            currentTcpClient().resetRateLimitOnConnect();
        }
    }

    /**
     * Runs on the boss executor. Its loop ends when the thread is interrupted, ifReconnecting is
     * cleared, or the state reaches 1, and the finally block always clears ifReconnecting.
     */
    private class ResetConnectRunnable implements Runnable {

        @Override
        public void run() {
            // 标识 连接中...
            setTcpConnectState(0);
            try {

                // 首次重连前，先销毁工作线程
                loopGroup.destroyWorkLoopGroup();

                // 连接中断后，又进行如下重试重连操作
                while (!Thread.currentThread().isInterrupted() && ifReconnecting && getNettyState() != 1) {
                    Log.d(TAG, "run: 中断标记位状态:" + Thread.currentThread().isInterrupted());
                    // 如果当前网络不可用，则不进行重连操作
                    if (!getNettyParameter().isNetworkAvailable()) {
                        logConnectionEvent("reconnect_wait_network", "reason=network_unavailable");
                        try {
                            Log.d(TAG, "run: 网络不可用，暂停3秒后再尝试连接");
                            Thread.sleep(3 * 1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "run: 网络不可用，暂停结束");
                        continue;
                    }
                    int reConnectResult = -1;
                    //只要连接状态没恢复，持续尝试
                    if (!Thread.currentThread().isInterrupted()) {
                        reConnectResult = this.reConnect();
                        // 返回连接成功，跳出重连状态检测机制
                        if (reConnectResult == 1) {
                            logConnectionEvent("reconnect_success", "reason=connect_restored");
                            Log.d(TAG, "run: 连接成功");
                            setTcpConnectState(1);
                            //尝试发送心跳包
                            CmdService kaService = cmdServiceMap.get("KA");
                            if (kaService == null && cmdServiceMap.get("LK") != null) {
                                // 没有KA时，发送LK
                                cmdServiceMap.get("LK").sendMsg("");
                            } else {
                                ((BaseCmdServiceImpl)kaService).sendMsg("");
                            }

                            // 重连状态复位
                            ifReconnecting = false;
                            return;
                        }
                    }
                    // 连接失败，休息一段时间再进行重连
                    if (reConnectResult == -1) {
                        logConnectionEvent("reconnect_fail", "reason=connect_failed");
                        // 标识 未连接状态
                        setTcpConnectState(-1);
                        try {
                            Log.d(TAG, "run: 连接失败，暂停3秒后再尝试");
                            Thread.sleep(3 * 1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "run:连接失败， 暂停结束");
                    }
                }
            } catch (Exception e) {
                // Any runtime failure stops the task with state -1, from which tryReConnect can
                // start a new one.
                ifReconnecting = false;
                setTcpConnectState(-1);
                Log.d(TAG, "run: 错误 标识重连任务停止");
            } finally {
                // 重连状态 释放
                ifReconnecting = false;
                Log.d(TAG, "run: 标识重连任务停止");
            }
        }

        //断开连接，进行重连
        private synchronized int reConnect() {
            // The old group is shut down and the field nulled even if shutdown throws, so
            // initBootstrap always builds a fresh Bootstrap.
            try {
                // 关闭 bootstrap
                if (bootstrap != null) {
                    bootstrap.config().group().shutdownGracefully();
                }
            } finally {
                bootstrap = null;
            }
            // 释放，重新创建bootstrap
            initBootstrap();
            try {
                // 开启重连
                return reConnectServer();
            } catch (Exception e) {
                // Also catches the RuntimeException raised when the 2-minute pause is interrupted.
                setTcpConnectState(-1);
            }
            return -1;
        }

        // 反复重试，直至连接成功或被中断
        private int reConnectServer() {
            // Delay after each failure: 3000, 6000, 12000, 24000, 48000, 96000 ms; the next
            // doubling gives 192000, which exceeds 120000 and drops back to 3000.
            int nextCostTime = 3000;//开始重连时间数
            for (int connectSize = 1; connectSize <= Integer.MAX_VALUE; connectSize++) {
                setTcpConnectState(0);
                // An attempt starting under 12 s after the previous one raises the burst counter;
                // the fourth such attempt in a row resets it and first sleeps 2 minutes.
                if (SystemClock.elapsedRealtime() - lastReconnectTime < 12 * 1000) {//12秒内再次重连
                    sortTimeReconnectCount++;
                    if (sortTimeReconnectCount > 3) {
                        sortTimeReconnectCount = 0;
                        try {
                            Log.d(TAG, "reConnectServer: 短时间内反复重连，2分钟内，禁止重连");

                            //休息2分钟
                            Thread.sleep(2 * 60 * 1000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                    }
                } else {
                    sortTimeReconnectCount = 0;
                }
                lastReconnectTime = SystemClock.elapsedRealtime();
                try {
                    // 尝试重连
                    tryToConnectToService();
                    // Success is judged by the channel field, which tryToConnectToService sets on
                    // connect and nulls on failure.
                    if (channel != null) {
                        Log.d(TAG, "reConnectServer: " + String.format("重连成功『%s』的第『%d』次连接，当前重连延时时长为『%dms』", serverUrl, connectSize, nextCostTime));
                        return 1;
                    }
                    // 尝试重连失败，时间进行翻倍操作
                    Thread.sleep(nextCostTime);
                    nextCostTime *= 2;
                    if (nextCostTime > 2 * 60 * 1000) {
                        nextCostTime = 3 * 1000;
                    }
                    Log.d(TAG, "reConnectServer: " + String.format("下次重连延时时长为『%dms』", nextCostTime));
                } catch (InterruptedException e) {
                    close();
                    break;
                }
            }
            Log.d(TAG, "reConnectServer: ");
            return -1;
        }
    }

    /**
     * 检查netty参数信息
     *
     * @return 返回检查结果，true 检查成功 false 检查失败
     */
    private boolean checkDeviceInfoServiceImpl(NettyParameter nettyParameter) {
        // Besides validating, this writes serverUrl and port: a port below 0 becomes 8888 and one
        // above 65535 becomes 65535, e.g. 70000 gives 65535. A null parameter or empty host sets
        // state -2.
        if (nettyParameter == null) {
            setTcpConnectState(-2);
            return false;
        }
        this.serverUrl = nettyParameter.getNettyService();
        if (serverUrl == null || serverUrl.isEmpty()) {
            setTcpConnectState(-2);
            return false;
        }

        this.port = nettyParameter.getNettyPort();
        if (port < 0) {
            this.port = 8888;
        }
        if (port > 65535) {
            this.port = 65535;
        }

        return true;
    }


    /**
     * 连接前check当前netty连接参数是否合法
     *
     * @return 检查结果是否通过
     */
    private boolean doBeforeCheckNettyState() {
        // Invalid parameters or an empty account id mark -2 and clear ifReconnecting, which also
        // stops a running reconnect loop. A state already at -2 is refused without changes, so a
        // caller must move it off -2 first, as resetAndConnect does.
        if (!checkDeviceInfoServiceImpl(getNettyParameter())) {
            logConnectionEvent("precheck_failed", "reason=invalid_netty_parameter");
            Log.d(TAG, "nettyParameter 信息参数异常，放弃重连操作");
            ifReconnecting = false;
            // 标识 -2 未连接状态 不允许自动重连
            setTcpConnectState(-2);
            return false;
        }

        if (StringUtil.isNullOrEmpty(getNettyParameter().getWaAcctId())) {
            logConnectionEvent("precheck_failed", "reason=empty_watch_id");
            Log.d(TAG, "tryReConnect: 账号为空，放弃重连操作");
            ifReconnecting = false;
            // 标识 -2 未连接状态 不允许自动重连
            setTcpConnectState(-2);
            return false;
        }

        if (getNettyState() == -2) {
            logConnectionEvent("precheck_failed", "reason=state_stop");
            Log.d(TAG, "tryReConnect: 已停止连接操作");
            return false;
        }

        return true;
    }
}
