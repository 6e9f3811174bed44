/*
 * Bridges one-to-one text chat records between the event bus and the TCP command channel.
 * ipcListenerInit adds a forever observer on the text-send event. Each record it receives is
 * packed into a TextSendData, formatted and sent by the base class helpers. The same bean is then
 * posted again on the text-receive event with its send state set. receiveOriginMsg decodes
 * incoming frames and posts a status record on the audio send-result event.
 */
package com.pelletra.baselib.netty.impl

import android.util.Log
import com.pelletra.baselib.netty.MessageCallBack
import com.pelletra.baselib.netty.MessageHandle
import com.pelletra.baselib.netty.data.TextSendData
import com.pelletra.baselib.netty.service.RtosAudioSendIpcService
import com.pelletra.baselib.netty.service.RtosTextReceiveIpcService
import com.pelletra.baselib.netty.service.RtosTextSendIpcService
import com.pelletra.common.entity.ChatRecordBean
import com.pelletra.common.entity.GroupChatRecordBean
import com.pelletra.common.utils.KVUtil
import com.pelletra.lib.nettyclient.NettyTcpClient
import com.pelletra.lib.nettyclient.command.BaseCmdServiceImpl

/**
 * The type argument TextSendData is the model that modelToMsgContent turns into message content.
 */
class TextCmdSendImpl : BaseCmdServiceImpl<TextSendData>() {

    override fun getCommandType(): String {
        return "CHAT_TEXT_SEND"
    }

    /**
     * Returns false without sending for anything that is not a ChatRecordBean, null included.
     * Otherwise the result is whatever sendStrMsg reports.
     */
    override fun sendMsg(bean: Any?): Boolean {
        if (bean is ChatRecordBean) {
            val data = TextSendData()
            data.s01MsgID = bean.msgID
            data.s02Text = bean.text
            data.s03ReceiverID = bean.receiverID
            data.s04UserType = "2"
            // The safe call leaves s05Timestamp null when the bean has no timestamp, rather than
            // the text "null".
            data.s05Timestamp = bean.timestamp?.toString()

            val modelToMsgContent = modelToMsgContent(data)
            Log.e(
                "sendTextMessage",
                "formatSendMsgContent==========" + formatSendMsgContent(modelToMsgContent) + "===watchId==" + KVUtil.getString(
                    "userId"
                )
            )
            // formatSendMsgContent runs once for the log line above and again here, so the logged
            // text and the sent text come from separate calls.
            val sendMsg = sendStrMsg(formatSendMsgContent(modelToMsgContent))
            Log.e("sendTextMessage", "文本消息是否发送成功 == $sendMsg")
            return sendMsg
        }
        return false
    }

    override fun ipcListenerInit() {
        // The base class registration is kept. Each call to this method adds one more observer
        // built from a new lambda.
        super.ipcListenerInit()
        RtosTextSendIpcService.c2sAddTextListForever { value ->
            // sendMsg
            val isSuccess = this.sendMsg(value)
            Log.e("sendTextMessage", "c2sAddTextListForever==========" + value.text)
            //发送结果
            value.msgSendState = if (isSuccess == true) {
                2
            } else {
                3
            }
            // 通知发送结果
            RtosTextReceiveIpcService.s2cAddTextList(value)
        }
    }

    /**
     * Decodes a frame in three steps: string to bytes, processTcpMessage, then resolverData, which
     * calls back with the parsed bytes. A null rawDataStr does nothing, and any exception from
     * these steps is caught and dropped without logging.
     */
    override fun receiveOriginMsg(tcpClient: NettyTcpClient?, rawDataStr: String?, msg: ByteArray?) {
        try {
            rawDataStr?.let {
                MessageHandle.processTcpMessage(MessageHandle.stringToByteArray(it))
                    .toByteArray().let { it ->
                        MessageHandle.resolverData(it, msg, object : MessageCallBack {
                            override fun callback(markStr: String, messageData: ByteArray) {
                                // messageData is decoded as UTF-8 text and split on commas, and
                                // only the last field is used; for example, "a,b,c" yields "c".
                                val split = String(messageData).split(",")
                                if (split.isNotEmpty()) {
                                    // The last field becomes the fifth constructor argument of a
                                    // new ChatRecordBean whose other arguments are fixed. That
                                    // record is posted on the audio send-result event.
                                    val last = split.last()
                                    // 音频消息发送状态回调
                                    Log.e("sendTextMessage", "receiveOriginMsg == $rawDataStr")
                                    // 通知发送结果
                                    RtosAudioSendIpcService.s2cUpdateVoiceList(
                                        ChatRecordBean(
                                            0L, null, null, 3, last, null, null, null, null,
                                            1, 0, null, 0, 0, 0, null, true, null
                                        )
                                    )
                                }
                            }

                            // Single and group chat messages delivered by resolverData are ignored
                            // here.
                            override fun message(data: ChatRecordBean) {

                            }

                            override fun messageGroup(data: GroupChatRecordBean, receiverID: String) {

                            }
                        })
                    }
            }
        } catch (e: Exception) {
        }
    }
}
