/*
 * Handles incoming group text messages. The raw string is decoded through MessageHandle and the
 * payload is split on commas. An acknowledgement carrying msgID, receiverID, groupID and message
 * type is sent back through sendStrMsg. The fields are then turned into a GroupChatRecordBean and
 * delivered with s2cAddGroupTextList. Payloads with fewer than seven fields are ignored, and any
 * exception drops the message silently.
 */
package com.pelletra.baselib.netty.impl

import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.pelletra.baselib.netty.MessageCallBack
import com.pelletra.baselib.netty.MessageHandle
import com.pelletra.baselib.netty.data.RepeatGroupVideoData
import com.pelletra.baselib.netty.service.RtosTextReceiveIpcService
import com.pelletra.common.entity.ChatRecordBean
import com.pelletra.common.entity.GroupChatRecordBean
import com.pelletra.common.entity.LastObjectBean
import com.pelletra.common.entity.generateUniqueId
import com.pelletra.lib.nettyclient.NettyTcpClient
import com.pelletra.lib.nettyclient.command.BaseCmdServiceImpl

class GroupTextCmdReceiveImpl : BaseCmdServiceImpl<ChatRecordBean>() {
    override fun receiveOriginMsg(tcpClient: NettyTcpClient, rawDataStr: String?, msg: ByteArray) {
        Log.e("GroupTextCmdReceiveImpl", "receiveOriginMsg============")
        rawDataStr?.let {
            // Any exception thrown during decoding or field conversion is caught below and
            // ignored, so the message is lost without a log entry.
            try {
                val processedData = MessageHandle.processTcpMessage(MessageHandle.stringToByteArray(it))
                Log.e("GroupTextCmdReceiveImpl", "receiveOriginMsg============$it")
                MessageHandle.resolverData(
                    processedData.toByteArray(),
                    msg,
                    object : MessageCallBack {
                        override fun callback(markStr: String, messageData: ByteArray) {
                            val dataString = String(messageData)
                            val dataList = dataString.split(",")
                            //senderID, msgID, messageContent, receiverID, groupID, systemTime, nettyMsgType
                            if (dataList.size >= 7) {
                                val senderID = dataList[0]
                                val msgID = dataList[1]
                                val content = dataList[2]
                                val receiverID = dataList[3]
                                val groupID = dataList[4]
                                val timestamp = dataList[5]
                                val nettyMsgType = dataList[6]
                                //lastObject=chatSystemTime, sessionType, extraMessage,isReadRequiredVoice,vTotalTime,vCurTime, vIsReadError, receiverID
                                val lastObject = if (dataList.size >= 13) {
                                    JSONObject.toJSONString(
                                        LastObjectBean(
                                            dataList[7],
                                            dataList[8],
                                            isReadRequiredVoice = dataList[9],
                                            vTotalTime = dataList[10],
                                            vCurTime = dataList[11],
                                            vIsReadError = dataList[12],//读取失败或语音自动接听状态
                                            receiverID = receiverID
                                        )
                                    )
                                } else {
                                    null
                                }
                                // Takes the second '*'-separated segment, so "a*b*c" gives "b". A
                                // senderID without '*' throws IndexOutOfBoundsException, which the
                                // outer catch swallows.
                                val senderID2 = senderID.split("*")[1]
                                val repeatGroupVideoData = RepeatGroupVideoData().apply {
                                    this.s02MsgID = msgID
                                    this.s03ReceiverID = receiverID
                                    this.s04GroupID = groupID
                                    this.s05nettyMsgType = nettyMsgType
                                }
                                val data = modelToMsgContent(repeatGroupVideoData)

                                // The acknowledgement is sent while this log string is being
                                // built, so it happens before the record is created. Later
                                // failures, such as a non-numeric timestamp, still leave the
                                // server acknowledged.
                                Log.e("GroupTextCmdReceiveImpl", "receiveOriginMsg===收到以后回复给服务器======是否成功===" + sendStrMsg(formatSendMsgContent(data)) + "===lastObject====$lastObject")
                                // The conversation ID is derived from the sender and group pair,
                                // so every message from one sender in one group shares it.
                                val chatID = generateUniqueId(senderID2, groupID)
                                val message = decodeFromUnicode(content)
                                val msgType = MessageHandle.getLocalDBGroupDataMsgType(nettyMsgType)
                                // A non-numeric timestamp throws NumberFormatException here and
                                // the record is discarded.
                                val uniquePacketID = timestamp.toLong()
                                val groupChatRecordBean =
                                    GroupChatRecordBean(
                                        0L,
                                        chatID,
                                        message,
                                        msgType,
                                        msgID,
                                        uniquePacketID,
                                        senderID2,
                                        groupID,
                                        1,
                                        0, null, 0, 0, 0,
                                        lastObject,
                                        false,
                                        null,
                                        receiverID
                                    )
                                // Delivery over IPC happens only after every conversion above has
                                // succeeded.
                                RtosTextReceiveIpcService.s2cAddGroupTextList(groupChatRecordBean)
                            }
                        }

                        override fun message(data: ChatRecordBean) {

                        }

                        override fun messageGroup(data: GroupChatRecordBean, receiverID: String) {

                        }
                    })
            } catch (e: Exception) {
            }
        }
    }

    override fun getCommandType(): String {
        // This handler reports this string as its command type.
        return "CHAT_GROUP_TEXT_RECEIVE"
    }
}
