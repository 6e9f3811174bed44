/*
 * Callback for a gallery request returning a string or failure.
 */
package com.pelletra.baselib.callback

interface GalleryCallBack {
    /**
     * 成功
     */
    fun success(res: String)

    /**
     * 失败
     */
    fun failure()
}
