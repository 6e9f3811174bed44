/*
 * Wraps two LiveEventBus channels that carry text records waiting to be sent, one for single chat
 * and one for group chat. Records posted with c2sAddTextList reach the forever observer that
 * TextCmdSendImpl registers on the same key. That observer sends each record over TCP and reports
 * the result on RtosTextReceiveIpcService.
 */
package com.pelletra.baselib.netty.service

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.pelletra.common.entity.ChatRecordBean
import com.pelletra.common.entity.GroupChatRecordBean
import com.jeremyliao.liveeventbus.LiveEventBus

object RtosTextSendIpcService {

    /**
     * The key must match the one TextCmdSendImpl observes, or posted records are never sent.
     */
    fun c2sAddTextList(chatRecordBean: ChatRecordBean?) {
        LiveEventBus.get("CHAT_TEXT_SEND", ChatRecordBean::class.java)
            .post(chatRecordBean)
    }
    fun c2sAddTextListForever(observer: Observer<ChatRecordBean>) {
        LiveEventBus.get("CHAT_TEXT_SEND", ChatRecordBean::class.java)
            .observeForever(observer)
    }
    /**
     * The observer is tied to the owner's lifecycle instead of staying until removed.
     */
    fun c2sAddTextListObserve(owner: LifecycleOwner,observer: Observer<ChatRecordBean>) {
        LiveEventBus.get("CHAT_TEXT_SEND", ChatRecordBean::class.java)
            .observe(owner,observer)
    }

    fun c2sRemoveTextObserve(observer: Observer<ChatRecordBean>) {
        LiveEventBus.get("CHAT_TEXT_SEND", ChatRecordBean::class.java)
            .removeObserver(observer )
    }

    //群文字发送
    fun c2sAddGroupTextList(chatRecordBean: GroupChatRecordBean?) {
        // Group records use their own key and do not reach the single-chat send observer in
        // TextCmdSendImpl.
        LiveEventBus.get("CHAT_GROUP_TEXT_SEND", GroupChatRecordBean::class.java)
            .post(chatRecordBean)
    }
    /**
     * The words in this name come in a different order from the other group methods, and callers
     * must use it as spelled.
     */
    fun c2sAddTextGroupListForever(observer: Observer<GroupChatRecordBean>) {
        LiveEventBus.get("CHAT_GROUP_TEXT_SEND", GroupChatRecordBean::class.java)
            .observeForever(observer)
    }
    fun c2sAddGroupTextListObserve(owner: LifecycleOwner,observer: Observer<GroupChatRecordBean>) {
        LiveEventBus.get("CHAT_GROUP_TEXT_SEND", GroupChatRecordBean::class.java)
            .observe(owner,observer)
    }

    /**
     * This removes only from the group key; single-chat observers need c2sRemoveTextObserve.
     */
    fun c2sRemoveGroupTextObserve(observer: Observer<GroupChatRecordBean>) {
        LiveEventBus.get("CHAT_GROUP_TEXT_SEND", GroupChatRecordBean::class.java)
            .removeObserver(observer )
    }
}
