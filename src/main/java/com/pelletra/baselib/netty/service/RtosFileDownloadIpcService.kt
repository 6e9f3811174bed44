/*
 * Carries GroupFileDownloadEvent values over one LiveEventBus channel. Its key is kept in a single
 * private constant, so the post, observe and remove methods all use the same channel. Observers
 * attach forever and stay until removed.
 */
package com.pelletra.baselib.netty.service

import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus

object RtosFileDownloadIpcService {

    private const val EVENT_GROUP_FILE_DOWNLOAD = "CHAT_GROUP_FILE_DOWNLOAD"

    /**
     * A null event is accepted and posted as is.
     */
    fun s2cUpdateGroupFilePath(event: GroupFileDownloadEvent?) {
        LiveEventBus.get(EVENT_GROUP_FILE_DOWNLOAD, GroupFileDownloadEvent::class.java)
            .post(event)
    }

    fun s2cUpdateGroupFilePathForever(observer: Observer<GroupFileDownloadEvent>) {
        LiveEventBus.get(EVENT_GROUP_FILE_DOWNLOAD, GroupFileDownloadEvent::class.java)
            .observeForever(observer)
    }

    fun s2cRemoveGroupFilePathObserve(observer: Observer<GroupFileDownloadEvent>) {
        LiveEventBus.get(EVENT_GROUP_FILE_DOWNLOAD, GroupFileDownloadEvent::class.java)
            .removeObserver(observer)
    }
}
