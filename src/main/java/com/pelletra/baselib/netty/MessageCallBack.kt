/*
 * Handlers passed to MessageHandle.resolverData, which receive either a raw mark with its payload,
 * a single-chat record, or a group record with a receiver id.
 */
package com.pelletra.baselib.netty

import com.pelletra.common.entity.ChatRecordBean
import com.pelletra.common.entity.GroupChatRecordBean

interface MessageCallBack {
    @Throws(IllegalAccessException::class)
    fun callback(markStr :String , messageData: ByteArray)
    fun message(data : ChatRecordBean)
    fun messageGroup(data : GroupChatRecordBean, receiverID : String)
}
