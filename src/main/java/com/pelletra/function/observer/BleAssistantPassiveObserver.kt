/*
 * Overrides BaseStateObserver's two failure callbacks with empty bodies, so passive requests show
 * no prompt there.
 */
package com.pelletra.function.observer

import com.pelletra.baselib.BaseStateObserver

/**
 * 蓝牙助手被动请求场景的 Observer，失败回调不做任何提示。
 */
open class BleAssistantPassiveObserver<T> : BaseStateObserver<T>() {

    override fun getRespError() {
        // 被动请求不做提示。
    }

    override fun getRespFailed(msg: String) {
        // 被动请求不做提示。
    }
}
