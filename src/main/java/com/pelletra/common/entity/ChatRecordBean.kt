package com.pelletra.common.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One message of a one-to-one chat, as the chat database (RoomDB) stores it. */
@Entity(tableName = "ChatRecordBean")
data class ChatRecordBean(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val flagId: String?,
    val text: String?,
    val msgType: Int,
    val msgID: String?,
    val timestamp: Long?,
    val userID: String?,
    val receiverID: String?,
    val sendUserID: String?,
    var msgSendState: Int,
    val unRead: Int,
    val voiceData: ByteArray?,
    val voiceDuration: Int,
    val callDuration: Int,
    val callStatus: Int,
    var lastObject: String?,
    val messageIsFromMe: Boolean?,
    val soundFilePath: String? = null,
)

/** The id of the conversation between two parties (or a sender and a group): the same whichever comes first. */
fun generateUniqueId(a: String, b: String): String = if (a <= b) "${a}_$b" else "${b}_$a"
