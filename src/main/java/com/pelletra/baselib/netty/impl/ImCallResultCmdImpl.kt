/*
 * Handles the server's reply to a voice or video call request and relays the outcome over
 * EventBus. receiveOriginMsg decodes the frame, splits the payload on commas and reads field 1 as
 * the result. A result of "1" with at least five fields posts an RtcClientNettyData built from
 * fields 2, 3 and 4. Any other result posts the plain string "pCall".
 */
package com.pelletra.baselib.netty.impl

import android.util.Log
import com.pelletra.baselib.entity.RtcClientNettyData
import com.pelletra.baselib.netty.MessageCallBack
import com.pelletra.baselib.netty.MessageHandle
import com.pelletra.common.entity.ChatRecordBean
import com.pelletra.common.entity.GroupChatRecordBean
import com.pelletra.lib.nettyclient.NettyTcpClient
import com.pelletra.lib.nettyclient.command.BaseCmdServiceImpl
import org.greenrobot.eventbus.EventBus

private const val TAG = "ImCallResultCmdImpl"

/**
 * 语音视频请求通话结果回包
 */

class ImCallResultCmdImpl : BaseCmdServiceImpl<Any>() {
    override fun ipcListenerInit() {
        super.ipcListenerInit()
    }

    override fun receiveOriginMsg(tcpClient: NettyTcpClient, rawDataStr: String?, tcpData: ByteArray?) {
        Log.e(TAG, "receiveOriginMsg============")
        rawDataStr?.let {
            // Decoding or callback exceptions are swallowed, so a bad frame posts no event.
            try {
                val dataList = MessageHandle.processTcpMessage(MessageHandle.stringToByteArray(rawDataStr))
                MessageHandle.resolverData(dataList.toByteArray(), tcpData, object : MessageCallBack {
                    override fun callback(markStr: String, messageData: ByteArray) {
                        val logStr = String(messageData)
                        val respLArr = logStr.split(",")
                        // A payload with fewer than two fields defaults the result to "0", which
                        // takes the failure branch and posts "pCall".
                        val callResult = if (respLArr.size > 1) respLArr[1] else "0"
                        Log.e(TAG, "receiveOriginMsg============callResult===" + callResult)
                        if (callResult == "1") {
                            // A success reply with fewer than five fields posts nothing at all:
                            // neither the RTC data nor the failure event.
                            if (respLArr.size >= 5) {
                                EventBus.getDefault().post(
                                    RtcClientNettyData(
                                        mAppId = respLArr[2],
                                        mTokenStr = respLArr[3],
                                        mRoomName = respLArr[4]
                                    )
                                )
                            }
                        } else {
                            // 发起通话不成功
                            EventBus.getDefault().post("pCall")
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
        return "IM_CALL_RESULT"
    }

}
