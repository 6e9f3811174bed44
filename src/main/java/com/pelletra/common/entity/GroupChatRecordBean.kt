package com.pelletra.common.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlin.reflect.KParameter
import kotlin.reflect.full.memberProperties

@Entity(tableName = "GroupChatRecordBean")
data class GroupChatRecordBean(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,//自增id 主键

    val flagId: String?,
    val text: String?,//文本消息内容
    val msgType: Int,//消息类型

    val msgID: String?,
    val timestamp: Long?,// 消息的时间戳
    val userID: String?,
    val receiverID: String?,// 接收人id
    var msgSendState: Int,// 消息发送状态
    val unRead: Int,

    val voiceData: ByteArray?,
    val voiceDuration: Int,
    val callDuration: Int,

    val callStatus: Int,
    val lastObject: String?,
    val messageIsFromMe: Boolean?,
    val soundFilePath: String? = null,
    val sendUserID: String?, // 发消息人id
) {

    /**
     * 通过反射将 GroupChatRecordBean 转换为 ChatRecordBean，
     * 按同名属性填充构造参数
     */
    fun toChatRecordBeanReflection(): ChatRecordBean {
        // 获取本类的属性和目标类的构造函数
        val props1 = GroupChatRecordBean::class.memberProperties
        // This takes whichever constructor reflection lists first, so adding another constructor
        // to ChatRecordBean could change which one is used.
        val constructor = ChatRecordBean::class.constructors.first()
        // 构造对象时，将属性值传递给构造函数；没有同名属性的参数不传
        val argsMap = mutableMapOf<KParameter, Any?>()
        for (param in constructor.parameters) {
            // Parameters are matched by name only, not by type. A same-named property of a
            // different type fails only when the call is made.
            val prop = props1.find { it.name == param.name }
            if (prop != null) {
                // A null property value is still passed explicitly, so it replaces any default
                // value that parameter has.
                argsMap[param] = prop.getter.call(this)
            }
        }
        // callBy fills missing optional parameters from their defaults. It throws if a required
        // parameter had no same-named property.
        return constructor.callBy(argsMap)
    }

    // voiceData 按内容比较
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GroupChatRecordBean

        if (id != other.id) return false
        if (flagId != other.flagId) return false
        if (text != other.text) return false
        if (msgType != other.msgType) return false
        if (msgID != other.msgID) return false
        if (timestamp != other.timestamp) return false
        if (userID != other.userID) return false
        if (receiverID != other.receiverID) return false
        if (msgSendState != other.msgSendState) return false
        if (unRead != other.unRead) return false
        // Two null arrays count as equal. One null array never equals a non-null one. Non-null
        // arrays are compared byte by byte with contentEquals.
        if (voiceData != null) {
            if (other.voiceData == null) return false
            if (!voiceData.contentEquals(other.voiceData)) return false
        } else if (other.voiceData != null) return false
        if (voiceDuration != other.voiceDuration) return false
        if (callDuration != other.callDuration) return false
        if (callStatus != other.callStatus) return false
        if (lastObject != other.lastObject) return false
        if (messageIsFromMe != other.messageIsFromMe) return false
        if (soundFilePath != other.soundFilePath) return false
        if (sendUserID != other.sendUserID) return false

        return true
    }

    override fun hashCode(): Int {
        // Each field is folded in with a multiplier of 31, and each null field adds 0. For
        // example, id 1 with every other field zero or null gives 31^16.
        var result = id.hashCode()
        result = 31 * result + (flagId?.hashCode() ?: 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + msgType
        result = 31 * result + (msgID?.hashCode() ?: 0)
        result = 31 * result + (timestamp?.hashCode() ?: 0)
        result = 31 * result + (userID?.hashCode() ?: 0)
        result = 31 * result + (receiverID?.hashCode() ?: 0)
        result = 31 * result + msgSendState
        result = 31 * result + unRead
        // contentHashCode keeps the hash consistent with the content-based equals for voiceData.
        result = 31 * result + (voiceData?.contentHashCode() ?: 0)
        result = 31 * result + voiceDuration
        result = 31 * result + callDuration
        result = 31 * result + callStatus
        result = 31 * result + (lastObject?.hashCode() ?: 0)
        result = 31 * result + (messageIsFromMe?.hashCode() ?: 0)
        result = 31 * result + (soundFilePath?.hashCode() ?: 0)
        result = 31 * result + (sendUserID?.hashCode() ?: 0)
        return result
    }

}
