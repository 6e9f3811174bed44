/*
 * Wraps four LiveEventBus channels for outgoing voice records: send requests and send results,
 * each for single and group chat. Callers post a record on a request key for a sender to handle.
 * The outcome comes back on the matching UPDATA key, which TextCmdSendImpl also posts to with
 * status parsed from incoming frames. Observers attach forever, staying until the matching remove
 * method runs, or to a LifecycleOwner.
 */
package com.pelletra.baselib.netty.service

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.pelletra.common.entity.ChatRecordBean
import com.pelletra.common.entity.GroupChatRecordBean
import com.jeremyliao.liveeventbus.LiveEventBus

object RtosAudioSendIpcService {

    /**
     * Takes a non-null record, unlike the post methods of the text services.
     */
    fun c2sAddVoiceList(chatRecordBean: ChatRecordBean) {
        LiveEventBus.get("CHAT_AUDIO_SEND", ChatRecordBean::class.java)
            .post(chatRecordBean)
    }

    fun c2sAddVoiceListForever(observer: Observer<ChatRecordBean>) {
        LiveEventBus.get("CHAT_AUDIO_SEND", ChatRecordBean::class.java)
            .observeForever(observer)
    }

    fun c2sAddVoiceListObserve(owner: LifecycleOwner, observer: Observer<ChatRecordBean>) {
        LiveEventBus.get("CHAT_AUDIO_SEND", ChatRecordBean::class.java)
            .observe(owner, observer)
    }

    fun c2sRemoveVoiceObserve(observer: Observer<ChatRecordBean>) {
        LiveEventBus.get("CHAT_AUDIO_SEND", ChatRecordBean::class.java)
            .removeObserver(observer)
    }

    /**
     * 发送结果监听
     */
    fun s2cUpdateVoiceList(chatRecordBean: ChatRecordBean) {
        // The result key differs from the request key, so result observers never receive requests
        // and request observers never receive results.
        LiveEventBus.get("UPDATA_CHAT_AUDIO_SEND", ChatRecordBean::class.java)
            .post(chatRecordBean)
    }

    /**
     * 发送结果监听
     */
    fun s2cUpdateVoiceListObserve(
        owner: LifecycleOwner,
        observer: Observer<ChatRecordBean>
    ) {
        // The observer is tied to the owner's lifecycle instead of staying until removed.
        LiveEventBus.get("UPDATA_CHAT_AUDIO_SEND", ChatRecordBean::class.java)
            .observe(owner, observer)
    }

    /**
     * 发送结果监听
     */
    fun s2cUpdateVoiceListForever(observer: Observer<ChatRecordBean>) {
        LiveEventBus.get("UPDATA_CHAT_AUDIO_SEND", ChatRecordBean::class.java)
            .observeForever(observer)
    }

    /**
     * 发送结果监听
     */
    fun s2cUpdateRemoveVoiceObserve(observer: Observer<ChatRecordBean>) {
        // This removes only from the result key; an observer on the request key needs
        // c2sRemoveVoiceObserve.
        LiveEventBus.get("UPDATA_CHAT_AUDIO_SEND", ChatRecordBean::class.java)
            .removeObserver(observer)
    }

    //群语音发送
    fun c2sAddGroupVoiceList(chatRecordBean: GroupChatRecordBean) {
        // The group request channel is keyed apart from the single one, so each observer sees only
        // its own record type.
        LiveEventBus.get("CHAT_GROUP_AUDIO_SEND", GroupChatRecordBean::class.java)
            .post(chatRecordBean)
    }


    fun c2sAddGroupVoiceListForever(observer: Observer<GroupChatRecordBean>) {
        LiveEventBus.get("CHAT_GROUP_AUDIO_SEND", GroupChatRecordBean::class.java)
            .observeForever(observer)
    }

    fun c2sAddGroupVoiceListObserve(
        owner: LifecycleOwner,
        observer: Observer<GroupChatRecordBean>
    ) {
        LiveEventBus.get("CHAT_GROUP_AUDIO_SEND", GroupChatRecordBean::class.java)
            .observe(owner, observer)
    }

    fun c2sRemoveGroupVoiceObserve(observer: Observer<GroupChatRecordBean>) {
        LiveEventBus.get("CHAT_GROUP_AUDIO_SEND", GroupChatRecordBean::class.java)
            .removeObserver(observer)
    }

    /**
     * 发送结果监听
     */
    fun s2cUpdateGroupVoiceList(chatRecordBean: GroupChatRecordBean) {
        // Group results use their own key, separate from both the group request key and the
        // single-chat result key.
        LiveEventBus.get("UPDATA_CHAT_GROUP_AUDIO_SEND", GroupChatRecordBean::class.java)
            .post(chatRecordBean)
    }

    /**
     * 发送结果监听
     */
    fun s2cUpdateGroupVoiceListForever(observer: Observer<GroupChatRecordBean>) {
        // Group results offer no lifecycle-bound variant, so these observers must be removed with
        // s2cUpdateRemoveGroupVoiceObserve.
        LiveEventBus.get("UPDATA_CHAT_GROUP_AUDIO_SEND", GroupChatRecordBean::class.java)
            .observeForever(observer)
    }

    fun s2cUpdateRemoveGroupVoiceObserve(observer: Observer<GroupChatRecordBean>) {
        LiveEventBus.get("UPDATA_CHAT_GROUP_AUDIO_SEND", GroupChatRecordBean::class.java)
            .removeObserver(observer)
    }

}
