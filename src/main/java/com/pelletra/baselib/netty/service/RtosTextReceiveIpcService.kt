/*
 * Wraps two LiveEventBus channels for text records going back to observers, one for single chat
 * and one for group chat. TextCmdSendImpl posts each single-chat record it tried to send here,
 * with msgSendState set to 2 or 3. Observers of this key therefore get the results of local sends
 * along with anything else posted to it.
 */
package com.pelletra.baselib.netty.service

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.pelletra.common.entity.ChatRecordBean
import com.pelletra.common.entity.GroupChatRecordBean
import com.jeremyliao.liveeventbus.LiveEventBus

object RtosTextReceiveIpcService {

    /**
     * Null is accepted and posted as is.
     */
    fun s2cAddTextList(chatRecordBean: ChatRecordBean?) {
        LiveEventBus.get("CHAT_TEXT_RECEIVE", ChatRecordBean::class.java)
            .post(chatRecordBean)
    }

    fun s2cAddTextListForever(observer: Observer<ChatRecordBean>) {
        LiveEventBus.get("CHAT_TEXT_RECEIVE", ChatRecordBean::class.java )
            .observeForever(observer)
    }

    /**
     * The observer is tied to the owner's lifecycle instead of staying until removed.
     */
    fun s2cAddTextListObserve(owner: LifecycleOwner, observer: Observer<ChatRecordBean>) {
        LiveEventBus.get("CHAT_TEXT_RECEIVE", ChatRecordBean::class.java)
            .observe(owner, observer)
    }

    fun s2cRemoveTextObserve(observer: Observer<ChatRecordBean>) {
        LiveEventBus.get("CHAT_TEXT_RECEIVE", ChatRecordBean::class.java)
            .removeObserver(observer)
    }

    //群文字接收
    fun s2cAddGroupTextList(chatRecordBean: GroupChatRecordBean?) {
        // Group records use their own key, so single-chat observers never receive them.
        LiveEventBus.get("CHAT_GROUP_TEXT_RECEIVE", GroupChatRecordBean::class.java)
            .post(chatRecordBean)
    }

    /**
     * The group channel offers no lifecycle-bound variant, so these observers must be removed with
     * s2cRemoveGroupTextObserve.
     */
    fun s2cAddGroupTextListForever(observer: Observer<GroupChatRecordBean>) {
        LiveEventBus.get("CHAT_GROUP_TEXT_RECEIVE", GroupChatRecordBean::class.java)
            .observeForever(observer)
    }

    fun s2cRemoveGroupTextObserve(observer: Observer<GroupChatRecordBean>) {
        LiveEventBus.get("CHAT_GROUP_TEXT_RECEIVE", GroupChatRecordBean::class.java)
            .removeObserver(observer)
    }
}
