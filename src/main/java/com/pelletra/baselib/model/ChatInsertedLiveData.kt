package com.pelletra.baselib.model

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.pelletra.common.entity.ChatRecordBean
import com.pelletra.common.entity.GroupChatRecordBean

/** Each one-to-one message stored in the chat database, for the open chat page. */
object ChatInsertedLiveData {
    /**
     * One instance for the whole process; pages must remove their observers themselves.
     */
    private val data = EachPostedLiveData<ChatRecordBean>()
    fun get(): MutableLiveData<ChatRecordBean> = data
}

/** Each group message stored in the chat database, for the open group chat page. */
object GroupChatInsertedLiveData {
    private val data = EachPostedLiveData<GroupChatRecordBean>()
    fun get(): MutableLiveData<GroupChatRecordBean> = data
}

/** Hands every posted value to the observers: each post is set in turn on the main thread, none replaced by a later one. */
class EachPostedLiveData<T> : MutableLiveData<T>() {
    private val main = Handler(Looper.getMainLooper())
    override fun postValue(value: T) {
        // MutableLiveData.postValue keeps only the newest pending value, so two quick posts would
        // show only the second. Each post here goes to the main thread on its own.
        main.post { setValue(value) }
    }
}
