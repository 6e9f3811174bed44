/*
 * Sends the "LK" heartbeat and applies the heartbeat interval the server returns. sendMsg ignores
 * its argument and sends formatted empty content. receiveOriginMsg needs a client and at least
 * five comma fields, and takes field 3 as the interval, falling back to 30 when that field is not
 * a positive integer. When the client's nettyParameter is an XmxxDeviceInfBean whose heatBeatTime
 * differs, it stores the new value and calls NettyManager.resetHeatBeat for that client's id.
 */
package com.pelletra.baselib.netty.impl

import android.util.Log
import com.pelletra.baselib.netty.MessageCallBack
import com.pelletra.baselib.netty.MessageHandle
import com.pelletra.common.NettyManager
import com.pelletra.common.XmxxDeviceInfBean
import com.pelletra.common.entity.ChatRecordBean
import com.pelletra.common.entity.GroupChatRecordBean
import com.pelletra.lib.nettyclient.NettyTcpClient
import com.pelletra.lib.nettyclient.command.BaseCmdServiceImpl

private const val TAG = "LkCmdServiceImpl"

/**
 *  心跳更新
 */

class LkCmdServiceImpl : BaseCmdServiceImpl<Any>() {
    override fun sendMsg(obj: Any): Boolean {
        val success = sendStrMsg(formatSendMsgContent(""))
        Log.e(TAG, "send lk success=$success")
        return success
    }

    override fun receiveOriginMsg(tcpClient: NettyTcpClient?, rawDataStr: String?, tcpData: ByteArray?) {
        // Without a client there is no parameter object to update, so the reply is ignored before
        // decoding.
        val client = tcpClient ?: return
        if (rawDataStr != null) {
            try {
                val dataList = MessageHandle.processTcpMessage(MessageHandle.stringToByteArray(rawDataStr))
                MessageHandle.resolverData(dataList.toByteArray(), tcpData, object : MessageCallBack {
                    override fun callback(markStr: String, messageData: ByteArray) {
                        val logStr = String(messageData)
                        val respLArr = logStr.split(",")

                        // Replies with four or fewer fields are ignored, even though index 3 might
                        // exist.
                        if (respLArr.size <= 4) {
                            return
                        }

                        var timeInterval = respLArr[3]

                        // "60" keeps 60, while "0", "-5" or "abc" become "30". This guarantees
                        // that the toInt call below cannot throw.
                        if ((timeInterval.toIntOrNull() ?: 0) > 0) {
                            timeInterval = respLArr[3]
                        } else {
                            timeInterval = "" + 30
                        }

                        val param = client.nettyParameter
                        if (param is XmxxDeviceInfBean) {
                            val newHeatBeatTime = timeInterval.toInt()
                            // The heartbeat is reset only when the interval changes, so repeated
                            // identical replies do not restart it each time.
                            if (param.heatBeatTime != newHeatBeatTime) {
                                param.heatBeatTime = newHeatBeatTime
                                NettyManager.resetHeatBeat(client.clientId)
                                Log.e(TAG, "reset heat beat success=$newHeatBeatTime, client=${client.clientId}")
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
        return "LK"
    }
}
