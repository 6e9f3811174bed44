/*
 * Acknowledges incoming group-chat voice frames. Like the single-chat receiver, it converts the
 * raw string to bytes, runs MessageHandle.processTcpMessage and hands the result to
 * MessageHandle.resolverData with the original bytes. Only the group callback acts. Exceptions in
 * parsing or in the reply are caught and dropped, so a bad frame is skipped without a receipt.
 */
package com.pelletra.baselib.netty.impl

import android.util.Log
import com.pelletra.baselib.netty.MessageCallBack
import com.pelletra.baselib.netty.MessageHandle
import com.pelletra.baselib.netty.data.RepeatGroupVideoData
import com.pelletra.common.entity.ChatRecordBean
import com.pelletra.common.entity.GroupChatRecordBean
import com.pelletra.lib.nettyclient.NettyTcpClient
import com.pelletra.lib.nettyclient.command.BaseCmdServiceImpl

/**
 *  群聊语音 接收
 */
class GroupAudioCmdReceiveImpl : BaseCmdServiceImpl<GroupChatRecordBean>() {


    override fun receiveOriginMsg(tcpClient: NettyTcpClient?, rawDataStr: String?, msg: ByteArray?) {
        Log.e("GroupAudioCmdReceiveImpl" , "receiveOriginMsg============")
        // A null raw string means nothing is parsed or acknowledged.
        rawDataStr?.apply {
            try {
                MessageHandle.processTcpMessage(MessageHandle.stringToByteArray(rawDataStr)).let { result ->
                    Log.e("GroupAudioCmdReceiveImpl" , "receiveOriginMsg============$result")

                    //解析消息
                    MessageHandle.resolverData(result.toByteArray(), msg, object : MessageCallBack{

                        /*
                            * 单聊消息返回
                            */
                        override fun message(data: ChatRecordBean) {

                        }

                        override fun callback(markStr: String, messageData: ByteArray) {



                        }

                        override fun messageGroup(data: GroupChatRecordBean, receiverID: String) {
                            try {
                                val repeatGroupVideoData =  RepeatGroupVideoData()
                                repeatGroupVideoData.s02MsgID = data.msgID
                                // The callback's receiverID argument fills s03ReceiverID, while
                                // the record's own receiverID fills s04GroupID, so the two ids
                                // come from different sources.
                                repeatGroupVideoData.s03ReceiverID = receiverID
                                repeatGroupVideoData.s04GroupID = data.receiverID
                                // The message type is derived from the record by
                                // MessageHandle.getNettyMsgType and sent along with the ids.
                                repeatGroupVideoData.s05nettyMsgType = MessageHandle.getNettyMsgType(data)


                                //回执到服务器，已收到
                                sendStrMsg(formatSendMsgContent(modelToMsgContent(repeatGroupVideoData)))


                            }catch (e : Exception){

                            }
                        }
                    })
                }
            }catch (e : Exception){
            }



        }
    }

    override fun getCommandType(): String {
        return "CHAT_GROUP_AUDIO_RECEIVE"
    }


}
