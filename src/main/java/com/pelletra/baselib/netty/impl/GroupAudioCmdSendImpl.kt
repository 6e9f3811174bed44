/*
 * Sends group voice records over the TCP client and reports each result back over IPC.
 * ipcListenerInit registers a listener; each record it delivers is framed by getVoiceMessageData,
 * sent with sendAudio on the IO dispatcher, given send state 2 or 3 on the main dispatcher, and
 * then passed to s2cAddGroupVoiceList. receiveOriginMsg handles incoming messages for this command
 * type. It takes a msgID from the payload and posts an update record with that ID through
 * s2cUpdateGroupVoiceList.
 */
package com.pelletra.baselib.netty.impl

import android.util.Log
import com.pelletra.baselib.netty.MessageCallBack
import com.pelletra.baselib.netty.MessageHandle
import com.pelletra.baselib.netty.service.RtosAudioReceiveIpcService
import com.pelletra.baselib.netty.service.RtosAudioSendIpcService
import com.pelletra.common.entity.ChatRecordBean
import com.pelletra.common.entity.GroupChatRecordBean
import com.pelletra.lib.nettyclient.NettyTcpClient
import com.pelletra.lib.nettyclient.command.BaseCmdServiceImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GroupAudioCmdSendImpl : BaseCmdServiceImpl<GroupChatRecordBean>() {
    override fun ipcListenerInit() {
        super.ipcListenerInit()
        RtosAudioSendIpcService.c2sAddGroupVoiceListForever {
            // A new scope is created for each record. The network send runs on IO, while the state
            // change and the IPC callback run on Main after the send has finished.
            CoroutineScope(Dispatchers.Main).launch {
                val isSuccess = withContext(Dispatchers.IO) {
                    sendMsg(it)
                } == true
                // 2 = 发送成功, 3 = 发送失败
                it.msgSendState = if (isSuccess) 2 else 3
                RtosAudioReceiveIpcService.s2cAddGroupVoiceList(it)
            }
        }
    }

    /**
     * getVoiceMessageData returns an empty array only when voiceData is null, because otherwise
     * the header and footer are always added. That means false is returned for null voice data or
     * for any object that is not a GroupChatRecordBean.
     */
    override fun sendMsg(obj: Any?): Boolean {
        if (obj is GroupChatRecordBean) {
            val message = getVoiceMessageData(obj)
            Log.e("GroupAudioCmdSendImpl","发送音频内容message == ${String(message)}")
            if (message.isNotEmpty()) {
                return sendAudio(message).apply {
                    Log.e("GroupAudioCmdSendImpl","音频是否发送成功 == $this")
                }
            }
        }
        return false
    }

    override fun receiveOriginMsg(tcpClient: NettyTcpClient, rawDataStr: String?, msg: ByteArray) {
        rawDataStr?.let {
            // Any exception thrown while decoding or in the callback is caught below and ignored,
            // so the message is dropped without a log entry.
            try {
                val processedData = MessageHandle.processTcpMessage(MessageHandle.stringToByteArray(it))
                MessageHandle.resolverData(
                    processedData.toByteArray(),
                    msg,
                    object : MessageCallBack {
                        override fun callback(markStr: String, messageData: ByteArray) {
                            // split always returns at least one element, so this branch runs for
                            // any payload, even an empty one.
                            val parts = String(messageData).split(",")
                            if (parts.isNotEmpty()) {
                                // 倒数第二个子项为msgID
                                val msgID = parts.dropLast(1).lastOrNull()
                                Log.e("GroupAudioCmdSendImpl","receiveOriginMsg =====msgID== $msgID")
                                //更新发送状态成功
                                RtosAudioSendIpcService.s2cUpdateGroupVoiceList(
                                    GroupChatRecordBean(
                                        0L, null, null, 4, msgID, null, null, null,
                                        1, 0, null, 0, 0, 0, null, true,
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

    /**
     * Escapes the voice bytes and wraps them as "[XM*sender*length*" +
     * "CHAT_GROUP_AUDIO_SEND,msgID," + body + ",duration,receiver,timestamp,2" + "]".
     */
    private fun getVoiceMessageData(bean: GroupChatRecordBean): ByteArray {
        val message = bean.voiceData ?: return byteArrayOf()
        val bodyData = ArrayList<Byte>()
        // Each reserved byte becomes 0x7D followed by a code. For example, 0x2C becomes 7D 04 and
        // 0x7D itself becomes 7D 01. Because of this, the bracket, comma and asterisk bytes never
        // appear raw inside the body.
        message.forEachIndexed { _, i ->
            when (i.toInt()) {
                0x7D -> {
                    bodyData.add(0x7D.toByte())
                    bodyData.add(0x01.toByte())
                }

                0x5B -> {
                    bodyData.add(0x7D.toByte())
                    bodyData.add(0x02.toByte())
                }

                0x5D -> {
                    bodyData.add(0x7D.toByte())
                    bodyData.add(0x03.toByte())
                }

                0x2C -> {
                    bodyData.add(0x7D.toByte())
                    bodyData.add(0x04.toByte())
                }

                0x2A -> {
                    bodyData.add(0x7D.toByte())
                    bodyData.add(0x05.toByte())
                }

                else -> {
                    bodyData.add(i)
                }
            }
        }
        // Null fields are interpolated as the text "null" rather than being rejected.
        val voiceDuration = bean.voiceDuration
        val senderID = bean.userID
        val receiverID = bean.receiverID
        val unicodePreMsg =
            ("CHAT_GROUP_AUDIO_SEND,${bean.msgID},").toByteArray()
        val unicodeNextMsg =
            (",${voiceDuration},${receiverID},${bean.timestamp},2").toByteArray()
        // The length covers only the prefix, the escaped body and the suffix, not the header or
        // footer. For example, a 30-byte prefix, a 120-byte escaped body and a 25-byte suffix give
        // 175.
        val protocolLength = unicodePreMsg.size + unicodeNextMsg.size + bodyData.size
        val unicodeHeadMsg =
            "[XM*${senderID}*${protocolLength}*".toByteArray()
        val unicodeFootMsg =
            "]".toByteArray()
        val totalList = mutableListOf<Byte>()
        totalList.addAll(unicodeHeadMsg.toList())//添加起始，XM，sendID，长度
        totalList.addAll(unicodePreMsg.toList())//协议，msgID
        totalList.addAll(bodyData.toList())
        totalList.addAll(unicodeNextMsg.toList())//,voiceDuration,receiverID,timestamp,sessionType
        totalList.addAll(unicodeFootMsg.toList())
        val total = totalList.toByteArray()
        return total
    }

    override fun getCommandType(): String {
        // The same string begins the payload built in getVoiceMessageData.
        return "CHAT_GROUP_AUDIO_SEND"
    }
}
