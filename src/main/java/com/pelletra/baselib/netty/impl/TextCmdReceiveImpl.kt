/*
 * Handles frames of command type CHAT_TEXT_RECEIVE. The raw text is turned back into bytes and
 * split by MessageHandle. Each frame handed to callback leads to two things: an acknowledgement
 * sent back on the socket, then a ChatRecordBean passed to RtosTextReceiveIpcService. Only
 * callback does any work here; message and messageGroup are left empty. Any exception on the way
 * is logged with the raw text, and the rest of that frame's handling is skipped.
 */
package com.pelletra.baselib.netty.impl

import android.util.Log
import com.pelletra.baselib.netty.MessageCallBack
import com.pelletra.baselib.netty.MessageHandle
import com.pelletra.baselib.netty.data.RepeatVideoData
import com.pelletra.baselib.netty.data.TextSendData
import com.pelletra.baselib.netty.service.RtosTextReceiveIpcService
import com.pelletra.common.entity.ChatRecordBean
import com.pelletra.common.entity.GroupChatRecordBean
import com.pelletra.common.entity.generateUniqueId
import com.pelletra.lib.nettyclient.NettyTcpClient
import com.pelletra.lib.nettyclient.command.BaseCmdServiceImpl

/**
 *  单聊文本 接收
 *
 *  The frame carries the fields of a sent text (TextSendData: msgID, unicode-escaped text, the chat partner, user
 *  type, timestamp) under the account it is for: [XM*account*LEN*CHAT_TEXT_RECEIVE,msgID,text,partner,type,time].
 *  It is acknowledged by msgID and partner, as a received voice is, and handed on as an unread record.
 */
class TextCmdReceiveImpl : BaseCmdServiceImpl<TextSendData>() {

    override fun receiveOriginMsg(tcpClient: NettyTcpClient?, rawDataStr: String?, msg: ByteArray?) {
        // A null raw string is ignored, so nothing is acknowledged or stored.
        rawDataStr ?: return
        try {
            val data = MessageHandle.processTcpMessage(MessageHandle.stringToByteArray(rawDataStr)).toByteArray()
            MessageHandle.resolverData(data, msg, object : MessageCallBack {
                override fun callback(markStr: String, messageData: ByteArray) {
                    val frame = String(messageData)
                    // The account is the second "*"-separated field of the header before the first
                    // comma; e.g. "XM*u1*LEN*CHAT_TEXT_RECEIVE" gives "u1", while a header with no
                    // "*" returns without an acknowledgement.
                    val account = frame.substringBefore(",").split("*").getOrNull(1) ?: return
                    val text = msgContentToModel(frame.substringAfter(","), TextSendData::class.java, false)
                    // Without a partner the frame is neither acknowledged nor stored.
                    val partner = text.s03ReceiverID ?: return
                    // The acknowledgement goes out before the record is handed on, so it has
                    // already been sent even if storing the record throws.
                    sendStrMsg(formatSendMsgContent(modelToMsgContent(RepeatVideoData().apply {
                        s02MsgID = text.s01MsgID
                        s03ReceiverID = partner
                    })))
                    // The conversation id is the same for both sides (partner "u2", account "u1"
                    // gives "u1_u2"); the record has type 3, send state 1 and is unread, and a
                    // timestamp that is missing or not a number becomes the current time.
                    RtosTextReceiveIpcService.s2cAddTextList(
                        ChatRecordBean(
                            0, generateUniqueId(partner, account), text.s02Text, 3, text.s01MsgID,
                            text.s05Timestamp?.toLongOrNull() ?: System.currentTimeMillis(), account, partner, null,
                            1, 1, null, 0, 0, 0, null, false, null
                        )
                    )
                }

                override fun message(data: ChatRecordBean) {
                }

                override fun messageGroup(data: GroupChatRecordBean, receiverID: String) {
                }
            })
        } catch (e: Exception) {
            // The exception is logged and swallowed, so one bad frame does not stop later ones.
            Log.e("TextCmdReceiveImpl", "receiveOriginMsg: $rawDataStr", e)
        }
    }

    override fun getCommandType(): String {
        return "CHAT_TEXT_RECEIVE"
    }
}
