/*
 * Sends one-to-many text messages over the TCP client and turns the server's reply into a local
 * record update. ipcListenerInit registers a listener that passes each GroupChatRecordBean to
 * sendMsg, then forwards the same bean through RtosTextReceiveIpcService with its send state set
 * to 2 on success or 3 on failure. sendMsg copies the bean's fields and its parsed lastObject JSON
 * into a TextGroupSendData, formats it and writes it as a string. receiveOriginMsg decodes the
 * reply frame, reads fields counted from the end of the comma list, and posts a
 * GroupChatRecordBean with msgSendState 1 through RtosAudioSendIpcService.
 */
package com.pelletra.baselib.netty.impl

import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.pelletra.baselib.netty.MessageCallBack
import com.pelletra.baselib.netty.MessageHandle
import com.pelletra.baselib.netty.data.TextGroupSendData
import com.pelletra.baselib.netty.service.RtosAudioSendIpcService
import com.pelletra.baselib.netty.service.RtosTextReceiveIpcService
import com.pelletra.baselib.netty.service.RtosTextSendIpcService
import com.pelletra.common.entity.ChatRecordBean
import com.pelletra.common.entity.GroupChatRecordBean
import com.pelletra.common.entity.LastObjectBean
import com.pelletra.common.utils.KVUtil
import com.pelletra.lib.nettyclient.NettyTcpClient
import com.pelletra.lib.nettyclient.command.BaseCmdServiceImpl

private const val TAG = "GroupTextCmdSendImpl"

/**
 *  一对多文本发送
 */

class GroupTextCmdSendImpl : BaseCmdServiceImpl<TextGroupSendData>() {
    override fun ipcListenerInit() {
        super.ipcListenerInit()
        // The bean is changed in place by apply, so the object forwarded to the receive service is
        // the one that was just sent, now carrying the result state.
        RtosTextSendIpcService.c2sAddTextGroupListForever {
            val sendSuccess = sendMsg(it)
            Log.e(TAG, "c2sAddTextListForever==========" + it.text)
            RtosTextReceiveIpcService.s2cAddGroupTextList(
                it.apply {
                    msgSendState = if (sendSuccess == true) 2 else 3
                }
            )
        }
    }

    override fun sendMsg(obj: Any?): Boolean {
        var sendSuccess = false
        // Any argument that is not a GroupChatRecordBean, including null, sends nothing and
        // returns false.
        if (obj is GroupChatRecordBean) {
            // lastObject holds JSON. A missing or malformed value gives null, and the file fields
            // below then fall back to empty strings, so the send still goes ahead.
            val lastObjectBean = obj.lastObject?.let {
                try {
                    JSON.parseObject(it, LastObjectBean::class.java)
                } catch (e: Exception) {
                    null
                }
            }

            val data =
                TextGroupSendData().apply {
                    s01MsgID = obj.msgID
                    s02Text = obj.text
                    s03ReceiverID = obj.receiverID
                    // A null timestamp stays null here rather than becoming the text "null".
                    s04Timestamp = obj.timestamp?.toString()
                    s05MsgType = MessageHandle.getNettyMsgType(obj)
                    s06fileName = lastObjectBean?.fileName ?: ""
                    s07fileSize = lastObjectBean?.fileSize ?: ""
                    s08Length = lastObjectBean?.length ?: ""
                    s09width = lastObjectBean?.width ?: ""
                }

            val msgContent = modelToMsgContent(data)

            Log.e(TAG, "formatSendMsgContent==========" + formatSendMsgContent(msgContent) + "===watchId==$" + KVUtil.getString("userId"))

            // formatSendMsgContent is called once for the log line above and again here, and only
            // this second result is sent.
            sendSuccess = sendStrMsg(formatSendMsgContent(msgContent))
            Log.e(TAG, "文本消息是否发送成功 == $sendSuccess")
        }
        return sendSuccess
    }

    override fun receiveOriginMsg(tcpClient: NettyTcpClient?, rawDataStr: String?, tcpData: ByteArray?) {
        rawDataStr?.let {
            // Any exception during decoding or inside the callback is caught and dropped, so a
            // malformed reply produces no update and no log.
            try {
                val dataList = MessageHandle.processTcpMessage(MessageHandle.stringToByteArray(rawDataStr))
                MessageHandle.resolverData(dataList.toByteArray(), tcpData, object : MessageCallBack {
                    override fun callback(markStr: String, messageData: ByteArray) {
                        val logStr = String(messageData)
                        val respLArr = logStr.split(",")
                        // Fields are read from the end, so extra commas earlier in the payload
                        // don't shift them. For parts [a,M,T,TS,U,G,S], sceneId=S, grpID=G,
                        // userID=U, timestamp=TS, msgType=T and msgID=M.
                        if (respLArr.isNotEmpty() && respLArr.size >= 7) {
                            val sceneId = respLArr.last()
                            val grpID = respLArr.dropLast(1).lastOrNull() ?: ""
                            val userID = respLArr.dropLast(2).lastOrNull() ?: ""
                            val timestamp = respLArr.dropLast(3).lastOrNull() ?: ""
                            val msgType = respLArr.dropLast(4).lastOrNull() ?: ""
                            val msgID = respLArr.dropLast(5).lastOrNull()
                            // The parsed values are stored by position into differently named
                            // properties: timestamp goes into receiverID, userID into msgSendType
                            // and grpID into senderID.
                            val lastObject = JSONObject.toJSONString(
                                LastObjectBean(
                                    receiverID = timestamp,
                                    msgSendType = userID,
                                    senderID = grpID,
                                    sceneID = sceneId
                                )
                            )

                            Log.e(TAG, "文本消息发送成功以后收到回复======receiveOriginMsg == $rawDataStr" + "=======" + lastObject)

                            // Only msgID, the mapped msgType, msgSendState 1 and lastObject carry
                            // data. Every other field is null, zero or false, except
                            // messageIsFromMe, which is true.
                            RtosAudioSendIpcService.s2cUpdateGroupVoiceList(
                                GroupChatRecordBean(
                                    0L, null, null,
                                    msgID = msgID,
                                    msgType = MessageHandle.getLocalDBGroupDataMsgType(msgType),
                                    timestamp = null, userID = null, receiverID = null,
                                    msgSendState = 1,
                                    unRead = 0, voiceData = null, voiceDuration = 0, callDuration = 0, callStatus = 0,
                                    lastObject = lastObject,
                                    messageIsFromMe = true,
                                    sendUserID = null
                                )
                            )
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
        return "CHAT_GROUP_TEXT_SEND"
    }

}
