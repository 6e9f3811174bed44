/*
 * IM SDK callback that logs failures with their code and description under the "imsdk" tag and
 * ignores success.
 */
package com.pelletra.watch.ui

import android.util.Log

import com.tencent.imsdk.v2.V2TIMCallback

class EventMsgCallback : V2TIMCallback {
    override fun onError(code: Int, desc: String) {
        Log.e("imsdk", "failure, code:$code, desc:$desc")
    }

    override fun onSuccess() {
    }

}
