package com.pelletra.baselib.model

import androidx.lifecycle.MutableLiveData
import com.pelletra.common.entity.ChatRecordBean
import com.pelletra.common.entity.GroupChatRecordBean

/** Each one-to-one message stored in the chat database, for the open chat page. */
object ChatInsertedLiveData {
    private val data = MutableLiveData<ChatRecordBean>()
    fun get(): MutableLiveData<ChatRecordBean> = data
}

/** Each group message stored in the chat database, for the open group chat page. */
object GroupChatInsertedLiveData {
    private val data = MutableLiveData<GroupChatRecordBean>()
    fun get(): MutableLiveData<GroupChatRecordBean> = data
}
