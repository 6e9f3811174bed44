/*
 * Last inbound handler: it sends each decoded frame to the CmdService registered for its command.
 * It turns channel loss or errors into a failure state plus a reconnect request. Every message
 * first refreshes the heartbeat handler's LAST_ACTIVITY_TIME. Strings go straight to processMsg.
 * Byte arrays are converted to a String, checked for '[' and re-terminated with ']' before the
 * same parsing, and the raw bytes are kept for receiveOriginMsg.
 */
package com.pelletra.lib.nettyclient.core;

import android.util.Log;

import com.pelletra.lib.nettyclient.NettyTcpClient;
import com.pelletra.lib.nettyclient.command.CmdService;
import com.pelletra.lib.nettyclient.constant.CmdContentConstant;
import com.pelletra.lib.nettyclient.constant.NettyConfigConstant;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * 客户端读事件处理handler
 *
 */
public class TCPReadHandler extends ChannelInboundHandlerAdapter {

    private static final String TAG = "TCPReadHandler";
    private final NettyTcpClient tcpClient;

    public TCPReadHandler(NettyTcpClient tcpClient) {
        this.tcpClient = tcpClient;
    }

    /**
     * channel 断开后关闭并尝试重连
     */
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // The event is forwarded first; then the channel is closed and a reconnect is requested.
        super.channelInactive(ctx);
        Log.w(TAG, "channelInactive: ");
        Channel ch = ctx.channel();
        if (ch != null) {
            ch.close();
            ctx.close();
        }
        tcpClient.setTcpConnectState(NettyConfigConstant.CONNECT_STATE_FAILURE);
        tcpClient.tryReConnect(false, "channel_inactive");
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        super.exceptionCaught(ctx, cause);
        Log.e(TAG, "exceptionCaught: ", cause);
        Channel ch = ctx.channel();
        if (ch != null) {
            ch.close();
            ctx.close();
        }
        tcpClient.setTcpConnectState(NettyConfigConstant.CONNECT_STATE_FAILURE);
        tcpClient.tryReConnect(false, "read_exception:" + cause.getClass().getSimpleName());
    }


    /**
     * 接收到服务端消息,并且可读
     *
     */
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        try {
            // Wrapped so that a failure while building the log line cannot stop processing.
            Log.w(TAG, "channelRead: "+ ctx.channel().id().asShortText() + "=================" + msg);
        }catch (Exception ignored){

        }

        try {
            //防止心跳被吞掉，检测一次消息接收就重置一次时间
            HeartbeatHandler handler = (HeartbeatHandler) ctx.channel().pipeline().get("HeartbeatHandler");
            if (handler != null) {
                handler.LAST_ACTIVITY_TIME = System.currentTimeMillis();
            }
        } catch (Exception ignore) {
        }

        if (msg instanceof String) {
            try {
                // String frames pass an empty byte array as their origin bytes.
                processMsg((String) msg, new byte[0]);
            } catch (Exception e) {
                Log.e(TAG, "channelRead: 处理数据失败" + msg, e);
            }
        } else if (msg instanceof byte[]) {
            try {
                processByteMsg((byte[]) msg);
            } catch (Exception e) {
                Log.e(TAG, "channelRead: 处理origin数据失败" + msg, e);
            }
        }
    }

    private void processByteMsg(byte[] msg) {
        String receiveStr = new String(msg);
        // 如果不是以[开始，则过滤
        if (!receiveStr.startsWith(CmdContentConstant.START_CHARACTER)) {
            Log.d(TAG, "decode: 消息格式错误:" + receiveStr);
            return;
        }

        receiveStr += CmdContentConstant.END_CHARACTER;
        // The delimiter-stripped frame lacks ']', so it is appended here as MessageDecode does for
        // strings.
        processMsg(receiveStr, msg);
    }

    private void processMsg(String msg, byte[] originMsg) {
        // cMsg keeps the brackets and reaches receiveOriginMsg unchanged.
        String cMsg = new String(msg);
        // Every '[' and ']' is removed, including any inside the content.
        msg = msg.replace(CmdContentConstant.START_CHARACTER, "").replace(CmdContentConstant.END_CHARACTER, "");
        //[DZSD*8504*0010*LK]
        String[] split = msg.split(CmdContentConstant.FIELD_CHARACTER);
        if (split.length <= 3) {
            //非标准协议
            Log.w(TAG, "processMsg: 非标准协议");
        } else {
            //协议头
            String field = split[3];
            //判断并去掉结尾符，拿到真实的命令
            if (field.contains(CmdContentConstant.CHILD_FIELD_CHARACTER)) {
                String content = field;
                field = field.substring(0, field.indexOf(CmdContentConstant.CHILD_FIELD_CHARACTER));
                CmdService service = tcpClient.getCmdService(field);
                if (service != null) {
                    // realContent is the rest of the fourth field after its first comma, e.g.
                    // "1,2"; fields after a further '*' are not included.
                    String realContent = content.substring(content.indexOf(CmdContentConstant.CHILD_FIELD_CHARACTER) + 1);
                    service.receiveMsg(tcpClient, realContent);
                    service.receiveOriginMsg(tcpClient, cMsg, originMsg);
                } else {
                    //未找到对应的服务进行处理
                    Log.w(TAG, "processMsg: 未找到对应的服务进行处理" + field);
                }
            } else {
                CmdService service = tcpClient.getCmdService(field);
                if (service != null) {
                    // Without a comma the service receives empty content, and receiveOriginMsg is
                    // not called.
                    service.receiveMsg(tcpClient, "");
                } else {
                    //未找到对应的服务进行处理
                    Log.w(TAG, "processMsg: 未找到对应的服务进行处理" + field);
                }
            }
        }
    }
}
