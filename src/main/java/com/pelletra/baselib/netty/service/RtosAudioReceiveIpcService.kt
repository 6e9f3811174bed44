/*
 * Wraps two LiveEventBus channels for received voice records, one carrying ChatRecordBean and one
 * carrying GroupChatRecordBean. Producers post, and consumers attach either forever observers,
 * which stay until the matching remove method runs, or lifecycle-bound ones. A post reaches an
 * observer only when both use the same key string and type.
 */
package com.pelletra.baselib.netty.service

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.pelletra.common.entity.ChatRecordBean
import com.pelletra.common.entity.GroupChatRecordBean
import com.jeremyliao.liveeventbus.LiveEventBus

object RtosAudioReceiveIpcService {

    /**
     * Null is accepted and posted as is.
     */
    fun s2cAddVoiceList(chatRecordBean: ChatRecordBean?) {
        LiveEventBus.get("CHAT_AUDIO_RECEIVE", ChatRecordBean::class.java)
            .post(chatRecordBean)
    }

    fun s2cAddVoiceListForever(observer: Observer<ChatRecordBean>) {
        LiveEventBus.get("CHAT_AUDIO_RECEIVE", ChatRecordBean::class.java)
            .observeForever(observer)
    }

    /**
     * The observer is tied to the owner's lifecycle instead of staying until removed.
     */
    fun s2cAddVoiceListObserve(owner: LifecycleOwner, observer: Observer<ChatRecordBean>) {
        LiveEventBus.get("CHAT_AUDIO_RECEIVE", ChatRecordBean::class.java)
            .observe(owner, observer)
    }

    fun s2cRemoveVoiceObserve(observer: Observer<ChatRecordBean>) {
        LiveEventBus.get("CHAT_AUDIO_RECEIVE", ChatRecordBean::class.java)
            .removeObserver(observer)
    }

    //群语音接收
    fun s2cAddGroupVoiceList(chatRecordBean: GroupChatRecordBean?) {
        // The group channel has its own key, so single-chat observers never see group records.
        LiveEventBus.get("CHAT_GROUP_AUDIO_RECEIVE", GroupChatRecordBean::class.java)
            .post(chatRecordBean)
    }

    /**
     * The group channel offers no lifecycle-bound variant, so its observers must be removed with
     * s2cRemoveGroupVoiceObserve.
     */
    fun s2cAddGroupVoiceListForever(observer: Observer<GroupChatRecordBean>) {
        LiveEventBus.get("CHAT_GROUP_AUDIO_RECEIVE", GroupChatRecordBean::class.java)
            .observeForever(observer)
    }

    fun s2cRemoveGroupVoiceObserve(observer: Observer<GroupChatRecordBean>) {
        LiveEventBus.get("CHAT_GROUP_AUDIO_RECEIVE", GroupChatRecordBean::class.java)
            .removeObserver(observer)
    }

}
