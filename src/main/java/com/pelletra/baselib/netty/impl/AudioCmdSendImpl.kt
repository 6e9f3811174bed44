/*
 * Sends single-chat voice records over TCP and reports each outcome over IPC. ipcListenerInit
 * subscribes to outgoing records from RtosAudioSendIpcService. Each record is framed by
 * getVoiceMessageData and sent through sendAudio on the IO dispatcher. It is then given a send
 * state and returned through RtosAudioReceiveIpcService. Server replies arrive in
 * receiveOriginMsg, where the last comma-separated field is taken as the message id and pushed
 * back through RtosAudioSendIpcService.s2cUpdateVoiceList.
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

/**
 * 发送语音
 */
class AudioCmdSendImpl : BaseCmdServiceImpl<ChatRecordBean>() {

    override fun ipcListenerInit() {
        super.ipcListenerInit()
        // Each record delivered by this listener gets its own coroutine, launched on the main
        // dispatcher.
        RtosAudioSendIpcService.c2sAddVoiceListForever {
            CoroutineScope(Dispatchers.Main).launch {
                // The network send runs on the IO dispatcher, and the main-thread code resumes
                // only after it returns, so the state below reflects the actual result.
                val result = withContext(Dispatchers.IO){
                    sendMsg(it)
                }
                // A successful send sets msgSendState to 2 and a failure sets it to 3 before the
                // record is passed back over IPC.
                it.msgSendState = if(result) 2 else 3
                RtosAudioReceiveIpcService.s2cAddVoiceList(it)
            }
        }
    }


    /**
     * Returns false for anything that is not a ChatRecordBean, or when voiceData is null, because
     * the frame builder then yields an empty array. Otherwise it returns the result of sendAudio.
     */
    override fun sendMsg(obj: Any?) : Boolean {
        if(obj is ChatRecordBean){
            val message = getVoiceMessageData(obj)
            Log.e("sendVoiceMessage" , "发送音频内容message == ${String(message)}")
            if(message.isNotEmpty()){
                val sendAudioResult = sendAudio(message)
                Log.e("sendVoiceMessage" , "音频是否发送成功 == $sendAudioResult")
                return sendAudioResult
            }
        }
        return false

    }


    override fun receiveOriginMsg(tcpClient: NettyTcpClient, rawDataStr: String?, msg: ByteArray?) {
        // Null raw strings are ignored, and any parse exception is caught and dropped below.
        rawDataStr?.apply {
            try {
                MessageHandle.processTcpMessage(MessageHandle.stringToByteArray(rawDataStr)).let {
                    //解析消息
                    MessageHandle.resolverData(it.toByteArray(), msg, object : MessageCallBack{
                        override fun callback(markStr: String, messageData: ByteArray) {
                            val strValue = String(messageData)

                            // String.split always yields at least one element, so a reply without
                            // commas is taken whole as the id. For "a,b,m1" the id becomes "m1".
                            val split = strValue.split(",")
                            if(split.isNotEmpty()){
                                val msgId = split.last()
                                Log.e("sendVoiceMessage" , "receiveOriginMsg =====msgID== " + msgId)
                                // The update record carries only that id plus fixed constructor
                                // values. The other two callbacks are unused for this command.
                                RtosAudioSendIpcService.s2cUpdateVoiceList(
                                    ChatRecordBean(
                                        0L, null, null, 4, msgId, null, null, null,
                                        null, 1, 0, null, 0, 0, 0, null, true
                                    ))
                            }


                        }

                        override fun message(data: ChatRecordBean) {

                        }

                        override fun messageGroup(data: GroupChatRecordBean, receiverID: String) {

                        }

                    })
                }

            }catch (e : Exception){}
        }
    }

    /**
     * Builds one frame: the header [XM*userID*length*, then "commandType,msgID,", the escaped
     * audio, ",voiceDuration,receiverID,2,timestamp" and a closing ]. Returns an empty array when
     * voiceData is null.
     */
    private fun getVoiceMessageData(model : ChatRecordBean) : ByteArray{
        val soundData = model.voiceData
        soundData?.apply {
            // 转义协议中的特殊字符 } [ ] , *
            val newSoundList = mutableListOf<Byte>()
            // Each delimiter byte expands to two bytes, '}' followed by a marker from 1 to 5, so a
            // byte 44 becomes '}' then 4 and the body grows by one byte per escaped byte. All
            // other bytes pass through unchanged.
            forEach {
                when(it.toInt()){
                    125-> {
                        newSoundList.add('}'.code.toByte())
                        newSoundList.add(1.toByte())
                    }
                    91->{
                        newSoundList.add('}'.code.toByte())
                        newSoundList.add(2.toByte())
                    }
                    93->{
                        newSoundList.add('}'.code.toByte())
                        newSoundList.add(3.toByte())
                    }
                    44->{
                        newSoundList.add('}'.code.toByte())
                        newSoundList.add(4.toByte())
                    }
                    42->{
                        newSoundList.add('}'.code.toByte())
                        newSoundList.add(5.toByte())
                    }
                    else -> {
                        newSoundList.add(it)
                    }
                }
            }


            val component03 = model.voiceDuration
            val component04 = model.userID
            val component06 = model.receiverID
            val component07 = model.msgID
            val component08 = model.timestamp

            val contentByteArray_02 = "$commandType,$component07,".toByteArray()

            // The length counts the escaped audio, not the raw voiceData, plus the text parts on
            // both sides of it.
            val contentBuffer_03_Size = contentByteArray_02.size + newSoundList.size
            val contentByteArray_04 = ",".plus(component03).plus(",").plus(component06)
                .plus(",2,").plus(component08).toByteArray()
            // For example, commandType CHAT_AUDIO_SEND with msgID m1 gives 19 prefix bytes. With
            // 10 escaped audio bytes and an 11-byte tail ",3,r9,2,100", the header becomes
            // [XM*userID*40*. The header itself and the closing ] are not counted.
            val contentBuffer_03 = ("[XM*$component04*" + "${contentBuffer_03_Size+contentByteArray_04.size}*").toByteArray()
            val contentByteArray_02_04 = "]".toByteArray()
            // Parts are appended in a fixed order: header, prefix, audio, tail, closing bracket.
            val heroList = mutableListOf<Byte>()
            heroList.addAll(contentBuffer_03.toList())
            heroList.addAll(contentByteArray_02.toList())
            heroList.addAll(newSoundList)
            heroList.addAll(contentByteArray_04.toList())
            heroList.addAll(contentByteArray_02_04.toList())

            return  heroList.toByteArray()
        }
        return ByteArray(0)
    }



    /**
     * getVoiceMessageData also writes this string into every outgoing frame.
     */
    override fun getCommandType(): String {
        return "CHAT_AUDIO_SEND"
    }


}
