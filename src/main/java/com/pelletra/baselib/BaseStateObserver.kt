/*
 * Turns each state change of a RespStateData into hook calls that subclasses override. START calls
 * getRespDataStart, and each of the three final states first calls getRespDataEnd and then the
 * success, failure or error hook.
 */
package com.pelletra.baselib

import androidx.lifecycle.Observer
import com.pelletra.baselib.entity.BaseResponse
import com.pelletra.common.utils.ToastUtil

open class BaseStateObserver<T> : Observer<BaseResponse<T>> {
    override fun onChanged(value: BaseResponse<T>) {
        when (value.responseState) {
            BaseResponse.ResponseState.REQUEST_START -> getRespDataStart()
            BaseResponse.ResponseState.REQUEST_SUCCESS -> {
                getRespDataEnd()
                // Success with null data calls no success hook.
                value.data?.let { getRespSuccess(it) }
            }
            BaseResponse.ResponseState.REQUEST_FAILED -> {
                getRespDataEnd()
                // A null message becomes an empty string, which the default failure hook toasts.
                getRespFailed(value.msg ?: "")
            }
            BaseResponse.ResponseState.REQUEST_ERROR -> {
                getRespDataEnd()
                getRespError()
            }
            else -> {}
        }
    }

    open fun getRespFailed(msg: String) {
        ToastUtil.showMsg(msg)
    }

    open fun getRespError() {}
    open fun getRespDataEnd() {}
    open fun getRespDataStart() {}
    open fun getRespSuccess(it: T) {}
}
