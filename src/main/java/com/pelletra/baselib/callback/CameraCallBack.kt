/*
 * Callback for a camera request returning a result intent or failure.
 */
package com.pelletra.baselib.callback

import android.content.Intent

interface CameraCallBack {
    /**
     * 成功
     */
    fun success(data: Intent?)

    /**
     * 失败
     */
    fun failure()
}
