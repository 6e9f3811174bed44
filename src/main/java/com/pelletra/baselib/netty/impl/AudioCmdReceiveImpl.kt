/*
 * Acknowledges incoming single-chat voice frames. The raw string is turned into bytes, passed
 * through MessageHandle.processTcpMessage, and the result is handed to MessageHandle.resolverData
 * together with the original bytes. Only the single-chat callback acts: it builds a
 * RepeatVideoData from the record's msgID and receiverID and sends it back through the base class
 * send path. The group and raw callbacks are empty, and any exception during parsing or replying
 * is caught and dropped, so a malformed frame produces no reply.
 */
package com.pelletra.baselib.netty.impl

import android.util.Log
import com.pelletra.baselib.netty.MessageCallBack
import com.pelletra.baselib.netty.MessageHandle
import com.pelletra.baselib.netty.data.RepeatVideoData
import com.pelletra.common.entity.ChatRecordBean
import com.pelletra.common.entity.GroupChatRecordBean
import com.pelletra.lib.nettyclient.NettyTcpClient
import com.pelletra.lib.nettyclient.command.BaseCmdServiceImpl

/**
 *  单聊语音 接收
 */

class AudioCmdReceiveImpl : BaseCmdServiceImpl<ChatRecordBean>(){
    override fun receiveOriginMsg(tcpClient: NettyTcpClient?, rawDataStr: String?, msg: ByteArray?) {
        Log.e("AudioCmdReceiveImpl" , "receiveOriginMsg============")

        // A null raw string skips parsing and acknowledging entirely.
        rawDataStr?.apply {
            try {
                MessageHandle.processTcpMessage(MessageHandle.stringToByteArray(rawDataStr)).let {
                    Log.e("AudioCmdReceiveImpl" , "receiveOriginMsg============$it")
                    //解析消息
                    MessageHandle.resolverData(it.toByteArray(), msg, object : MessageCallBack{
                        /**
                         *  单聊消息类型返回
                         */
                        override fun message(data: ChatRecordBean) {
                            // Errors while building or sending the receipt are swallowed here, so
                            // they never reach the outer catch.
                            try {
                                val repeatVideoData = RepeatVideoData()
                                repeatVideoData.s02MsgID = data.msgID
                                repeatVideoData.s03ReceiverID = data.receiverID
                                sendStrMsg(formatSendMsgContent(modelToMsgContent(repeatVideoData)))
                            }catch (e : Exception){
                            }

                        }

                        override fun callback(markStr: String, messageData: ByteArray) {
                        }

                        override fun messageGroup(data: GroupChatRecordBean, receiverID: String) {
                        }

                    })


                }
            }catch (e : Exception){
            }

        }
    }

    override fun getCommandType(): String {
        return "CHAT_AUDIO_RECEIVE"
    }
}
