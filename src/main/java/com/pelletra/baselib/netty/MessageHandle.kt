/*
 * Turns comma-separated chat payloads into callbacks, EventBus notices and records for the IPC
 * services, and builds outgoing records from local input. processTcpMessage strips one bracketed
 * frame. resolverData splits a payload on commas and reads the command mark after the last '*' of
 * the first field. It either forwards the bytes to MessageCallBack or, for the two audio-receive
 * commands, uses the raw frame to locate, unescape and save the audio. Outgoing helpers read the
 * current user id from KVUtil and do nothing when it is absent.
 */
package com.pelletra.baselib.netty

import android.content.Context
import android.util.Log

import com.alibaba.fastjson.JSONObject
import com.pelletra.baselib.netty.service.GroupFileDownloadEvent
import com.pelletra.baselib.netty.service.RtosAudioReceiveIpcService
import com.pelletra.baselib.netty.service.RtosAudioSendIpcService
import com.pelletra.baselib.netty.service.RtosFileDownloadIpcService
import com.pelletra.baselib.netty.service.RtosTextReceiveIpcService
import com.pelletra.baselib.netty.service.RtosTextSendIpcService
import com.pelletra.common.entity.ChatRecordBean
import com.pelletra.common.entity.generateUniqueId
import com.pelletra.common.entity.GroupChatRecordBean
import com.pelletra.common.entity.LastObjectBean
import com.pelletra.common.utils.KVUtil
import com.tencent.qcloud.tuicore.TUIConfig

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import org.greenrobot.eventbus.EventBus

/**
 * 消息处理类
 */
object MessageHandle {

    /**
     * A null message gives an empty array; otherwise Kotlin's default UTF-8 encoding is used.
     */
    fun stringToByteArray(msg: String?): ByteArray {

        return msg?.toByteArray() ?: ByteArray(0)
    }

    /**
     * Writes the bytes to record/<fileName> under the app's files directory, replacing any file of
     * the same name, and reports success with the absolute path. Null data or an IOException both
     * yield (false, "").
     */
    private fun saveVoiceDataToFile(context: Context, voiceData: ByteArray?, fileName: String): Pair<Boolean, String> {
        if (voiceData == null) return Pair(false, "")

        val audioDir = File(context.filesDir, "record")
        // The result of mkdirs is not checked; a missing directory then surfaces as an IOException
        // when the stream opens and is reported as failure.
        if (!audioDir.exists()) audioDir.mkdirs()

        val targetFile = File(audioDir, fileName)
        val absolutePath = targetFile.absolutePath

        return try {
            FileOutputStream(targetFile).use { outputStream ->
                outputStream.write(voiceData)
            }
            Pair(true, absolutePath)
        } catch (e: IOException) {
            e.printStackTrace()
            Pair(false, "")
        }
    }

    /**
     * TCP实现数据流协议处理
    */
    fun processTcpMessage(messageData: ByteArray): List<Byte> {
        // Collects bytes until the collected run both starts with '[' and ends with ']', then
        // returns what lies between them, so "[ab]cd" yields "ab" and "[]" yields an empty list.
        // Input that does not begin with '[' or never reaches ']' returns an empty list, and only
        // the first frame is read.
        val voiceData = mutableListOf<Byte>()
        for (item in messageData) {
            voiceData.add(item)
            if (voiceData.firstOrNull() == '['.code.toByte() && voiceData.lastOrNull() == ']'.code.toByte()) {
                voiceData.removeAt(0)
                voiceData.removeAt(voiceData.lastIndex)
                return voiceData
            }
        }

        return mutableListOf()
    }

    /**
     * 解析数据通用
     * @param messageData 处理之后的数据data
     */
    @Throws(IllegalAccessException::class)
    fun resolverData(messageData: ByteArray,originByte:ByteArray?=null,messageCallBack: MessageCallBack?) {
        // Consecutive or leading commas produce no empty fields here, so "A,,B," splits into just
        // "A" and "B". This differs from splitDataOptimized, which keeps empty fields.
        var voiceData = mutableListOf<Byte>() //当前字段的字节
        val voiceArray = mutableListOf<ByteArray>()
        for (item in messageData) {
            if (item == ','.code.toByte()) {
                if (voiceData.isNotEmpty()) {
                    voiceArray.add(voiceData.toByteArray())
                    voiceData = mutableListOf()
                }
            } else {
                voiceData.add(item)
            }
        }

        // The last field has no trailing comma, so it is added after the loop; input that is empty
        // or only commas ends here with nothing dispatched.
        if (voiceData.isNotEmpty()) {
            voiceArray.add(voiceData.toByteArray())
        } else if (voiceArray.isEmpty()) {
            return
        }

        val firstItemData = voiceArray.firstOrNull() ?: return
        val firstItemString = String(firstItemData)
        // The mark is the piece after the last '*', so a first field "X*7*30*CHAT_TEXT_RECEIVE"
        // selects CHAT_TEXT_RECEIVE; a first field without '*' is used whole as the mark.
        val firstItemArray = firstItemString.split("*")
        val lastItem = firstItemArray.lastOrNull() ?: return
        when (lastItem) {
            "LK" -> {
                // The named non-audio branches make the same call as the else branch, and all of
                // them hand the whole payload, not the split fields, to the callback.
                postNotificationWithMarkStr(
                    "LK",
                    messageData, messageCallBack
                )
            }

            "IM_CALL_RESULT" -> {
                postNotificationWithMarkStr(
                    "IM_CALL_RESULT",
                    messageData, messageCallBack
                )
            }

            "CHAT_TEXT_SEND" -> {//接收发送文本
                postNotificationWithMarkStr(
                    "CHAT_TEXT_SEND",
                    messageData, messageCallBack
                )
            }

            "CHAT_TEXT_RECEIVE" -> {//接收到了文本消息
                postNotificationWithMarkStr(
                    "CHAT_TEXT_RECEIVE",
                    messageData, messageCallBack
                )
            }

            "IM_PUSH" -> {
                postNotificationWithMarkStr(
                    "IM_PUSH",
                    messageData, messageCallBack
                )
            }

            "CHAT_AUDIO_SEND" -> {
                postNotificationWithMarkStr(
                    "CHAT_AUDIO_SEND",
                    messageData, messageCallBack
                )
            }
            "CHAT_AUDIO_RECEIVE" -> {//接收到了音频消息
                // Audio needs the raw frame because the sound is found in originByte; without it
                // the message is dropped silently, with no callback and no notice.
                if (originByte != null) {
                    // 解析并转换为合适的格式
                    resolverVoiceDataArray(voiceArray, originByte, messageCallBack)
                    Log.e("AudioCmdReceiveImpl", "接收音频内容message == ${String(messageData)}")
                    EventBus.getDefault().post("notice")
                }
            }

            "CHAT_GROUP_AUDIO_RECEIVE" -> {//接收到群音频消息
                if (originByte != null) {
                    // Fields parsed from the raw frame by declared length take priority; if that
                    // parse returns null, the comma-split fields are used instead.
                    val groupAudioArray =
                        parseGroupAudioPartsFromRaw(originByte) ?: voiceArray
                    resolverGroupVoiceDataArray(
                        groupAudioArray,
                        originByte,
                        messageCallBack
                    )
                    Log.e(
                        "GroupAudioCmdReceiveImpl",
                        "接收音频内容message == ${String(messageData)}"
                    )
                    EventBus.getDefault().post("notice")
                }
            }

            else -> {
                postNotificationWithMarkStr(
                    firstItemArray.lastOrNull() ?: "",
                    messageData, messageCallBack
                )
            }
        }

    }

    /**
     * Calls the callback first, then posts the "notice" string for any mark containing "RECEIVE",
     * such as CHAT_TEXT_RECEIVE but not CHAT_TEXT_SEND or LK. The callback runs even when nothing
     * is posted.
     */
    @Throws(IllegalAccessException::class)
    private fun postNotificationWithMarkStr(markStr: String, messageData: ByteArray,messageCallBack: MessageCallBack?) {
        messageCallBack?.callback(markStr, messageData)
        if (markStr.indexOf("RECEIVE") >= 0) {//含有RECEIVE的字段，都发一个通知到聊天通道上
            EventBus.getDefault().post("notice")
        }

    }

    /**
     * Undoes the byte escaping in which '}' followed by 1 to 5 stands for '}', '[', ']', ',' and
     * '*' in turn, so 0x7D 0x04 becomes a single ','. A '}' followed by any other byte is kept and
     * the next byte is read normally, while a '}' that is the final byte is dropped by the break.
     */
    private fun voiceDataDecodeData(voiceData: ByteArray): ByteArray {
        val voiceData1 = mutableListOf<Byte>()
        var i = 0
        while (i < voiceData.size) {
            val item = voiceData[i]
            if (item == '}'.code.toByte()) {//125->} 1
                if (i + 1 < voiceData.size) {
                    val item1 = voiceData[i + 1]
                    if (item1 == 1.toByte()) {//}
                        voiceData1.add(125.toByte()) // }
                    } else if (item1 == 2.toByte()) {//[
                        voiceData1.add(91.toByte()) // [
                    } else if (item1 == 3.toByte()) {//]
                        voiceData1.add(93.toByte()) // ]
                    } else if (item1 == 4.toByte()) {//,
                        voiceData1.add(44.toByte()) // ,
                    } else if (item1 == 5.toByte()) {//*
                        voiceData1.add(42.toByte()) // *
                    } else {
                        voiceData1.add(item)
                        i += 1
                        continue
                    }
                    i += 2
                } else {
                    break
                }
            } else {
                voiceData1.add(item)
                i += 1
            }
        }

        return voiceData1.toByteArray()
    }

    private fun resolverVoiceDataArray(voiceArray: List<ByteArray>, originByte: ByteArray, callBack: MessageCallBack?) {
        // Field layout used: 0 is the '*'-separated header, 1 the message id, 3 the duration, 4
        // the receiver id and 5 the version. Fewer than six fields means nothing is stored or
        // reported.
        if (voiceArray.size >= 6) {
            val first = voiceArray[0]
            val firstData = voiceArray[1]
            // 音频数据直接从原始字节中查找
            val armData = AudioConverter.findArm(originByte)
            val voiceDuration = voiceArray[3]
            val receiverData = voiceArray[4]
            val versionData = voiceArray[5]
            val firstString = String(first)
            val firstArray = firstString.split("*")
            // The sender id is the second header piece only when the header has at least four
            // pieces; otherwise it becomes "".
            val lastArray = if (firstArray.size >= 4) firstArray[1] else ""
            val msgID = String(firstData)
            val voiceData = voiceDataDecodeData(armData)
            val voiceDurationString = String(voiceDuration)
            val receiverIDString = String(receiverData)
            val versionString = String(versionData)
            var path: String? = null
            var m4aPath: String? = null
            val context = TUIConfig.getAppContext()
            if (context != null) {
                try {
                    // The version both names the file, as auto_mmm_<version>.amr, and is stored as
                    // the record's version. A non-numeric version is caught here but throws again
                    // from the toLong below, outside the try.
                    val (success, filePath) = saveVoiceDataToFile(context, voiceData, "auto_mmm_" + versionString.toLong() + ".amr")
                    path = filePath
                    // M4A conversion is attempted only after a successful save; on any failure the
                    // record keeps a null m4aPath while still carrying the decoded bytes.
                    m4aPath = if (success) AudioConverter.convertAmrToM4a(path) else null
                    Log.e(
                        "AudioCmdReceiveImpl",
                        "TUIConfig========success====${success}====${m4aPath}"
                    )
                } catch (e: Exception) {
                    m4aPath = null

                } //保存 amr语音文件
            }
            val msgIdStr = generateUniqueId(receiverIDString, lastArray)
            // A non-numeric duration throws NumberFormatException to the caller, and the record is
            // then neither stored nor reported.
            val voiceDurationInt = voiceDurationString.toInt()
            val bean = ChatRecordBean(
                0,
                msgIdStr,
                "语音消息",
                4,
                msgID,
                versionString.toLong(),
                lastArray,
                receiverIDString, null, 1,0,
                voiceData,
                voiceDurationInt,
                0,
                0,
                null,
                false,
                m4aPath
            )
            Log.e(
                "AudioCmdReceiveImpl",
                "s2cAddVoiceList============" + lastArray + "====" + msgID + "=====" + m4aPath
            )
            // The record goes to the receive IPC service before the callback sees it.
            RtosAudioReceiveIpcService.s2cAddVoiceList(bean)
            callBack?.message(bean)

        }
    }
    private fun resolverGroupVoiceDataArray(voiceArray: List<ByteArray>, originByte: ByteArray, callBack: MessageCallBack?) {
        // Group layout: 0 header, 1 message id, 3 duration, 4 target user id, 5 group id and 6
        // version. With exactly seven fields no extra JSON is built.
        if (voiceArray.size >= 7) {
            val first = voiceArray[0]
            val firstData = voiceArray[1]
            // 音频数据直接从原始字节中查找
            val armData = AudioConverter.findArm(originByte)
            val voiceDuration = voiceArray[3]
            val toIDData = voiceArray[4]
            val voiceGroupID = voiceArray[5]
            val versionData = voiceArray[6]
            var lastObjectJson: String? = null
            // An eighth field switches on the extra LastObjectBean, whose role types come from
            // fields 8 and 9 when present and default to "", and whose bkUserId is the field-4 id.
            // fastjson serializes it for the record.
            if (voiceArray.size >= 8) {
                val versionData8 = voiceArray[7]
                val lastObjectBean = LastObjectBean(
                    fromUserRoleType = if (voiceArray.size >= 9) String(voiceArray[8]) else "",
                    toUserRoleType = if (voiceArray.size >= 10) String(voiceArray[9]) else "",
                    bkUserId = String(toIDData)
                )
                lastObjectJson = JSONObject.toJSONString(lastObjectBean)

            }

            val firstString = String(first)
            val firstArray = firstString.split("*")
            val lastArray = if (firstArray.size >= 4) firstArray[1] else ""
            val msgID = String(firstData)
            val voiceData = voiceDataDecodeData(armData)
            val voiceDurationString = String(voiceDuration)
            val toIDString = String(toIDData)
            val voiceGroupIDString = String(voiceGroupID)
            val versionString = String(versionData)
            var path: String? = null
            var m4aPath: String? = null
            val context = TUIConfig.getAppContext()
            if (context != null) {
                try {
                    val (success, filePath) = saveVoiceDataToFile(context, voiceData, "auto_mmm_" + versionString.toLong() + ".amr")
                    path = filePath
                    m4aPath = if (success) AudioConverter.convertAmrToM4a(path) else null
                    Log.e(
                        "GroupAudioCmdReceiveImpl",
                        "TUIConfig========success====$success====$m4aPath"
                    )
                } catch (e: Exception) {
                    m4aPath = null

                } //保存 amr语音文件
            }
            // Unlike the one-to-one path, the id here is built from the sender and the group id
            // rather than from the receiver.
            val msgIdStr = generateUniqueId(lastArray, voiceGroupIDString)
            val voiceDurationInt = voiceDurationString.toInt()
            val bean = GroupChatRecordBean(
                0,
                msgIdStr,
                "语音消息",
                4,
                msgID,
                versionString.toLong(),
                lastArray,
                voiceGroupIDString,
                1,
                0,
                voiceData,
                voiceDurationInt,
                0,//isRead
                0,//voiceCallStatusNum
                lastObjectJson,
                false,
                m4aPath,
                toIDString
            )
            Log.e(
                "GroupAudioCmdReceiveImpl",
                "s2cAddVoiceList============" + lastArray + "====" + msgID + "=====" + m4aPath
            )
            // Stored through the group receive list first, then the callback receives the record
            // along with the field-4 id.
            RtosAudioReceiveIpcService.s2cAddGroupVoiceList(bean)
            callBack?.messageGroup(bean, toIDString)

        }
    }

    /**
     * Empty content and a missing stored user id both return without sending anything.
     */
    fun sendTextMessage(content: String, receiverID: String) {
        if (content.isEmpty()) {
            return
        }
        val userID = KVUtil.getString("userId")

        userID?.let {
            val msgId = generateUniqueId(receiverID, userID)
            // The message id and the version each read the clock separately, so they can differ by
            // a millisecond.
            val msgID =
                System.currentTimeMillis().toString()
            val version = System.currentTimeMillis()
            // Type 3 is the text type, matching the else branch of getLocalDBGroupDataMsgType. The
            // flag that sendCallMessage passes as messageIsFromMe is set to true here.
            val bean = ChatRecordBean(
                0,
                msgId,
                content,
                3,
                msgID,
                version,
                userID,
                receiverID, null, 1,0,
                null,
                0,
                0,
                0,
                null,
                true,
                null
            )
            RtosTextSendIpcService.c2sAddTextList(bean)
        }
    }

    /**
     * Unlike sendTextMessage, there is no empty check on the audio. A null duration is stored as
     * 0, and soundFilePath fills the slot that received voice records use for the converted M4A
     * path.
     */
    fun sendVoiceMessage(voiceData: ByteArray, voiceDuration: Int?, receiverID: String, soundFilePath: String?) {
        val userID = KVUtil.getString("userId")
        userID?.let {
            Log.e("sendVoiceMessage", "voiceData=======" + voiceData + "======voiceDuration==" + voiceDuration)
            RtosAudioSendIpcService.c2sAddVoiceList(
                ChatRecordBean(
                    0,
                    generateUniqueId(receiverID, userID),
                    null,
                    4,
                    System.currentTimeMillis().toString(),
                    System.currentTimeMillis(),
                    userID,
                    receiverID,
                    null,
                    1,
                    1,
                    voiceData,
                    voiceDuration ?: 0,
                    0,
                    0,
                    null,
                    true,
                    soundFilePath
                )
            )
        }
    }

    /**
     * The call record is added through the receive-side text list, not a send service, and a null
     * duration or status becomes 0; messageIsFromMe defaults to true.
     */
    fun sendCallMessage(
        msgType: Int,
        callDuration: Int?,
        callStatus: Int?,
        receiverID: String,
        messageIsFromMe: Boolean = true
    ) {
        val userID = KVUtil.getString("userId")

        userID?.let {
            RtosTextReceiveIpcService.s2cAddTextList(
                ChatRecordBean(
                    0,
                    generateUniqueId(receiverID, userID),
                    null,
                    msgType,
                    System.currentTimeMillis().toString(),
                    System.currentTimeMillis(),
                    userID,
                    receiverID, null, 1,1,
                    null,
                    0,
                    callDuration ?: 0,
                    callStatus ?: 0,
                    null,
                    messageIsFromMe,
                    null
                )
            )
        }
    }

    /**
     * Posts a RefreshMessage for the record's id, user and receiver, with "" for a missing
     * receiver and 1 as the last argument. A record without a user id posts nothing.
     */
    fun deleteMessage(data: ChatRecordBean) {
        data.userID?.let {
            val receiverID = data.receiverID ?: ""
            EventBus.getDefault().post(RefreshMessage(data.id, receiverID, it, 1))
        }
    }

    // 辅助函数：从指定位置开始查找字节（类似 indexOf）
    private fun indexOf(array: ByteArray, element: Byte, startIndex: Int): Int {
        // A linear scan from startIndex returns the first match or -1.
        for (i in startIndex until array.size) {
            if (array[i] == element) {
                return i
            }
        }
        return -1
    }

    // 按分隔符拆分字节数组
    private fun splitDataOptimized(messageData: ByteArray, separator: Byte): List<ByteArray> {
        // Splits while keeping empty fields, so "a,,b," gives "a", "", "b", "" and a lone ","
        // gives two empty arrays. Empty input gives an empty list.
        if (messageData.isEmpty()) return emptyList()

        val result = mutableListOf<ByteArray>()
        var start = 0

        for (i in messageData.indices) {
            if (messageData[i] == separator) {
                // 添加从 start 到 i 的子数组
                val slice = messageData.copyOfRange(start, i)
                result.add(slice)
                start = i + 1
            }
        }

        // 添加最后一个子数组（如果自上一个分隔符后还有数据）
        if (start < messageData.size) {
            result.add(messageData.copyOfRange(start, messageData.size))
        } else if (start == messageData.size && messageData.isNotEmpty()) {
            // 如果最后一个字符是分隔符，且不是空数据，添加一个空元素表示末尾的分隔
            result.add(ByteArray(0))
        }

        return result
    }

    /**
     * Reads the group audio frame by declared length. The header runs from the first '[' to the
     * first ',' after it, and its third '*' piece is a decimal length. That length counts header,
     * comma and body, so with '[' at 0, a 10-byte header and length 30, the body is bytes 12 to
     * 30.
     */
    private fun parseGroupAudioPartsFromRaw(originByte: ByteArray): List<ByteArray>? {
            Log.e("GroupAudioCmdReceiveImpl","parseGroupAudioPartsFromRaw============")
        var idx0 = originByte.indexOf('['.code.toByte())
        if (idx0 < 0) return null
        var idx44 = indexOf(originByte, ','.code.toByte(), idx0)
        if (idx44 < 0) return null

        var voice7 = originByte.copyOfRange(idx0 + 1, idx44)
        val p = splitDataOptimized(voice7, '*'.code.toByte())
        // Fewer than four header pieces or a non-decimal length returns null, making the caller
        // fall back to the comma-split fields.
        if (p.size < 4) return null
        val partLenStr = String(p[2])
        val partLen =
            try {
                partLenStr.toInt(10)
            } catch (e: Exception) {
                return null
            }

        val dataStart = idx44 + 1
        // dataEnd is capped at the frame length, so a length larger than the frame just takes the
        // rest; an end at or before dataStart returns null.
        val dataEnd = minOf(dataStart + partLen - 1 - voice7.size, originByte.size)
        if (dataEnd <= dataStart) return null
        val rawBody = originByte.copyOfRange(dataStart, dataEnd)
        val fields = splitDataOptimized(rawBody, ','.code.toByte())
        val out = mutableListOf<ByteArray>()
        out.add(voice7)
        out.addAll(fields)
        // The header counts as field 0, keeping indices aligned with resolverGroupVoiceDataArray,
        // which needs at least seven.
        return if (out.size >= 7) out else null
    }

    /**
     * Follows the same rules as sendTextMessage, but the id comes from the group id and user id,
     * and the user id also fills the final argument.
     */
    fun sendTextGroupMessage(content: String, groupID: String) {
        if (content.isEmpty()) {
            return
        }
        val userID = KVUtil.getString("userId")

        userID?.let {
            val msgId = generateUniqueId(groupID, it)
            val msgID = System.currentTimeMillis().toString()
            val bean = GroupChatRecordBean(
                0,
                msgId,
                content,
                3,
                msgID,
                System.currentTimeMillis(),
                userID,
                groupID, 1,0,
                null,
                0,
                0,
                0,
                null,
                true,
                null,
                it
            )
            RtosTextSendIpcService.c2sAddGroupTextList(bean)
        }
    }


    /**
     * A null duration becomes 0, and there is no check on the audio or the path.
     */
    fun sendGroupVoiceMessage(voiceData: ByteArray, voiceDuration: Int?, groupID: String, soundFilePath: String?) {
        val userID = KVUtil.getString("userId")
        userID?.let {
            Log.e("sendVoiceMessage", "voiceData=======" + voiceData + "======voiceDuration==" + voiceDuration)
            RtosAudioSendIpcService.c2sAddGroupVoiceList(
                GroupChatRecordBean(
                    0,
                    generateUniqueId(groupID, it),
                    null,
                    4,
                    System.currentTimeMillis().toString(),
                    System.currentTimeMillis(),
                    it,
                    groupID,
                    1,1,
                    voiceData,
                    voiceDuration ?: 0,
                    0,
                    0,
                    null,
                    true,
                    soundFilePath,
                    it
                )
            )
        }
    }

    /**
     * Behaves exactly as deleteMessage, posting the same RefreshMessage shape for a
     * ChatRecordBean.
     */
    fun deleteGroupMessage(data: ChatRecordBean) {
        data.userID?.let {
            val receiverID = data.receiverID ?: ""
            EventBus.getDefault().post(RefreshMessage(data.id, receiverID, it, 1))
        }
    }

    /**
     * msgType is passed through unchanged, so the caller picks the local type, and lastObjectBean
     * is stored as fastjson text. Empty content or no user id sends nothing.
     */
    fun sendTextFileGroupMessage(content: String, groupID: String, msgType: Int,lastObjectBean: LastObjectBean) {
        if (content.isEmpty()) {
            return
        }
        val userID = KVUtil.getString("userId")
        userID?.let {
            val msgId = generateUniqueId(groupID, userID)
            val msgID =
                System.currentTimeMillis().toString()
            val lastObjectJson = JSONObject.toJSONString(lastObjectBean)
            val bean = GroupChatRecordBean(
                0,
                msgId,
                content,
                msgType,
                msgID,
                System.currentTimeMillis(),
                userID,
                groupID,
                1,
                0,
                null,
                0,
                0,
                0,
                lastObjectJson,
                true,
                null,
                userID
            )
            RtosTextSendIpcService.c2sAddGroupTextList(bean)
        }
    }

    /**
     * Maps local group types to the wire strings, and getLocalDBGroupDataMsgType is its inverse
     * for 4, 6, 7 and 8. Type 3 and any unknown type both become "1", which maps back to 3, so a
     * local 5 comes back as 3.
     */
    fun getNettyMsgType(data: GroupChatRecordBean):String {
        return when(data.msgType){
            4 ->{//语音消息
                "2"
            }
            6 ->{//视频消息
                "5"
            }
            7 ->{//图片消息
                "3"
            }
            8 ->{//文件消息
                "4"
            }
            else ->{//文字消息
                "1"
            }
        }
    }

    fun getLocalDBGroupDataMsgType(msgType: String):Int {
        return when(msgType){
            "2" ->{//语音消息
                4
            }
            "5" ->{//视频消息
                6
            }
            "3" ->{//图片消息
                7
            }
            "4" ->{//文件消息
                8
            }
            else ->{//文字消息
                3
            }
        }
    }

    /**
     * Hands the download event to the file download IPC service unchanged.
     */
    fun updateTextFileGroupByDownload(data: GroupFileDownloadEvent) {
        RtosFileDownloadIpcService.s2cUpdateGroupFilePath(data)
    }
}
