/*
 * Reacts to idle events from the IdleStateHandler placed just before it in the pipeline. A read
 * timeout or an exception marks the client as failed and asks it to reconnect. A write timeout
 * hands a heartbeat task to the client's loop group. That task records each successful send in
 * LAST_ACTIVITY_TIME, which TCPReadHandler also refreshes on every inbound message.
 */
package com.pelletra.lib.nettyclient.core;

import android.util.Log;

import com.pelletra.lib.nettyclient.NettyTcpClient;
import com.pelletra.lib.nettyclient.command.BaseCmdServiceImpl;
import com.pelletra.lib.nettyclient.command.CmdService;
import com.pelletra.lib.nettyclient.constant.CmdConstant;
import com.pelletra.lib.nettyclient.constant.NettyConfigConstant;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

/**
 * 客户端侧的读监听，长时间没有读写服务端数据则认为异常
 * 写超时，给服务端发送心跳包
 */
public class HeartbeatHandler extends ChannelInboundHandlerAdapter {


    private static final String TAG = "HeartbeatHandler";
    private final NettyTcpClient tcpClient;//tcp客户端
    /**
     * Created on the first writer-idle event and reused after that. A new handler is built for
     * each channel, so the cached context always belongs to this channel.
     */
    private HeartbeatTask heartbeatTask;

    /**
     * Volatile because both the heartbeat task, run through the client's loop group, and
     * TCPReadHandler write it.
     */
    public volatile long LAST_ACTIVITY_TIME = System.currentTimeMillis();

    public HeartbeatHandler(NettyTcpClient tcpClient) {
        this.tcpClient = tcpClient;
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        // The event is forwarded down the pipeline first, so later handlers see every user event,
        // idle or not.
        super.userEventTriggered(ctx, evt);
        if (!(evt instanceof IdleStateEvent)) {
            return;
        }
        //用户触发事件
        IdleState state = ((IdleStateEvent) evt).state();
        switch (state) {
            case READER_IDLE: {
                Log.d(TAG, "userEventTriggered: 读超时");
                //读超时
                tcpClient.setTcpConnectState(NettyConfigConstant.CONNECT_STATE_FAILURE);
                // Reader idle fires after heart + 50 seconds without inbound data, as configured
                // in TCPChannelInitializerHandler.
                tcpClient.tryReConnect(false, "reader_idle");
                break;
            }
            case WRITER_IDLE: {
                Log.d(TAG, "userEventTriggered: 写超时");
                //写超时
                if (heartbeatTask == null) {
                    heartbeatTask = new HeartbeatTask(ctx);
                }
                //执行心跳任务
                tcpClient.getLoopGroup().execWorkTask(heartbeatTask);
                break;
            }
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // super forwards the exception to TCPReadHandler, whose own exceptionCaught also closes
        // the channel and calls tryReConnect.
        super.exceptionCaught(ctx, cause);
        Log.e(TAG, "exceptionCaught: ", cause);
        Channel ch = ctx.channel();
        if (ch != null) {
            ch.close();
            ctx.close();
        }
        tcpClient.setTcpConnectState(NettyConfigConstant.CONNECT_STATE_FAILURE);
        tcpClient.tryReConnect(false, "heartbeat_exception:" + cause.getClass().getSimpleName());
    }

    /**
     * 心跳任务：优先用KA指令，否则用LK指令，发送成功后更新最后活动时间
     */
    private class HeartbeatTask implements Runnable {

        private final ChannelHandlerContext ctx;

        HeartbeatTask(ChannelHandlerContext ctx) {
            this.ctx = ctx;
        }

        @Override
        public void run() {
            if (ctx != null && ctx.channel() != null && ctx.channel().isActive()) {
                CmdService service = tcpClient.getCmdService(CmdConstant.KA);
                CmdService service2 = tcpClient.getCmdService(CmdConstant.LK);
                boolean res = false;
                // KA is preferred and LK is used only when no KA service of the base type is
                // registered. If neither exists, nothing is sent and the time stays unchanged.
                if (service instanceof BaseCmdServiceImpl) {
                    String s = ((BaseCmdServiceImpl) service).formatSendMsgContent("");
                    res = tcpClient.sendMsgNoLimit(s);
                } else if (service2 instanceof BaseCmdServiceImpl) {
                    String s = ((BaseCmdServiceImpl) service2).formatSendMsgContent("");
                    res = tcpClient.sendMsgNoLimit(s);
                }
                if (res) {
                    LAST_ACTIVITY_TIME = System.currentTimeMillis();
                }
            }
        }
    }
}
