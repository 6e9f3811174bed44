/*
 * Handles pushed call notifications and turns them into CallPush events on EventBus. Field 0
 * carries an id after a "*" and field 1 the call type. Type "3" reports a call ending. Other types
 * need at least seven fields and report an incoming call. An incoming push whose timestamp field
 * is more than 30 seconds behind the device clock is posted as a timed-out event instead of as a
 * call.
 */
package com.pelletra.baselib.netty.impl

import android.util.Log
import com.apkfuns.logutils.LogUtils
import com.pelletra.baselib.entity.CallPush
import com.pelletra.baselib.netty.MessageCallBack
import com.pelletra.baselib.netty.MessageHandle
import com.pelletra.common.entity.ChatRecordBean
import com.pelletra.common.entity.GroupChatRecordBean
import com.pelletra.lib.nettyclient.NettyTcpClient
import com.pelletra.lib.nettyclient.command.BaseCmdServiceImpl
import org.greenrobot.eventbus.EventBus

private const val TAG = "ImPushCmdImpl"

/**
 * 语音视频请求推送
 */

class ImPushCmdImpl : BaseCmdServiceImpl<Any>() {
    override fun ipcListenerInit() {
        super.ipcListenerInit()
    }

    override fun receiveOriginMsg(tcpClient: NettyTcpClient, rawDataStr: String?, tcpData: ByteArray?) {
        Log.e(TAG, "receiveOriginMsg============")
        rawDataStr?.let {
            // Parse failures such as non-numeric timestamp, platform or call type fields throw
            // inside the callback. They are caught here, so that push is dropped without any
            // event.
            try {
                val dataList = MessageHandle.processTcpMessage(MessageHandle.stringToByteArray(rawDataStr))
                MessageHandle.resolverData(dataList.toByteArray(), tcpData, object : MessageCallBack {
                    override fun callback(markStr: String, messageData: ByteArray) {
                        val logStr = String(messageData)
                        val respLArr = logStr.split(",")
                        // Payloads with fewer than five fields are ignored.
                        if (respLArr.size >= 5) {
                            val callClientId = respLArr[0].split("*")

                            // 发送客户端的id
                            val senderID = if (callClientId.size > 1) callClientId[1] else ""

                            val callType = respLArr[1]

                            if (callType == "3") {
                                // 呼叫结束
                                val callRes = respLArr[respLArr.size - 3]
                                val callEndType = respLArr.last()
                                // The end type is the last field and callRes is the third from the
                                // end. With exactly five fields these are fields 4 and 2. "6" maps
                                // to 2, "1" to 1, and "3" or "4" to 3. Any other value gives null,
                                // which is passed to CallPush unchanged.
                                val callEndTypeAtom = when (callEndType) {
                                    "6" -> 2
                                    "1" -> 1
                                    "3" -> 3
                                    "4" -> 3
                                    else -> null
                                }
                                Log.e(TAG, "receiveOriginMsg=====callOverType=======" + callEndTypeAtom)

                                EventBus.getDefault().post(
                                    CallPush(null, null, null, null, 1, 0, 0, callEndTypeAtom, callRes, false)
                                )
                            } else if (respLArr.size >= 7) {
                                // 呼叫房间发来
                                val callID = respLArr[2]
                                val callRes = respLArr[3]
                                val callRoomTopic = respLArr[4]
                                val pushTime = respLArr[5]
                                val timestamp = respLArr[6].toLong()
                                // Field 7 equal to 2 gives platform 3. Any other integer, or no
                                // field 7, gives 2. A non-integer field 7 throws and drops the
                                // push.
                                val curChatType = if (respLArr.size >= 8) if (respLArr[7].toInt() == 2) 3 else 2 else 2
                                val curTime = System.currentTimeMillis()
                                // 推送的信息超过30s视为超时

                                if (curTime > timestamp + 30000) {
                                    // The timestamp is compared with currentTimeMillis, so it is
                                    // read as milliseconds. This line gives the whole seconds past
                                    // the 30 s window. For example, with timestamp 1000000 and now
                                    // 1045500: (1045500 − 1030000) / 1000 = 15.
                                    val time = (curTime - (timestamp + 30000)) / 1000
                                    LogUtils.d("Timeout", "接收消息超时: ${time}s")
                                    EventBus.getDefault().post(
                                        CallPush(
                                            username = null,
                                            fromUserId = null,
                                            avatar = null,
                                            imId = null,
                                            callType = 1,
                                            platform = curChatType,
                                            whetherItTimesOut = true,
                                            callOverType = 2
                                        )
                                    )
                                } else {
                                    Log.e(TAG, "receiveOriginMsg============callType====" + callType)
                                    // callType.toInt() throws for a non-numeric type, and the
                                    // outer catch then drops the push.
                                    EventBus.getDefault().post(
                                        CallPush(
                                            username = null,
                                            fromUserId = callID,
                                            avatar = null,
                                            imId = callRes,
                                            callType = callType.toInt(),
                                            platform = curChatType,
                                            whetherItTimesOut = false,
                                        )
                                    )
                                }
                            }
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
        return "IM_PUSH"
    }

}
