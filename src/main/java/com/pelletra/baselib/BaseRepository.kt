/*
 * Wraps a suspend network call so its progress is published through a RespStateData: first a
 * REQUEST_START response, then the call's own response with a state chosen from its code, or an
 * error state if the call throws. Network exceptions become toasts, and code 401 is broadcast over
 * EventBus. The second overload also hands code-0 data to a callback before publishing success.
 */
package com.pelletra.baselib

import android.util.Log
import com.pelletra.baselib.entity.BaseResponse
import com.pelletra.common.utils.ToastUtil
import org.greenrobot.eventbus.EventBus
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

open class BaseRepository {
    suspend inline fun <T> dealResp(
        block: suspend () -> BaseResponse<T>,
        liveData: RespStateData<T>
    ) {
        // A fresh response carries only the START state, so observers can show progress before the
        // call. If block throws, this same object is published with REQUEST_ERROR, since responses
        // is reassigned only when block returns.
        var responses = BaseResponse<T>()
        responses.responseState = BaseResponse.ResponseState.REQUEST_START
        liveData.value = responses
        try {
            responses = block.invoke()
            Log.d("BaseRepository", "${responses.code}----${responses.msg}")
            // Only code 0 yields REQUEST_SUCCESS; any other code, such as 500, yields
            // REQUEST_FAILED.
            when (responses.code) {
                0 -> responses.responseState =
                    BaseResponse.ResponseState.REQUEST_SUCCESS

                // Not logged in: notify listeners so the login flow can start
                401 -> {
                    EventBus.getDefault().post("is_login")
                    responses.responseState = BaseResponse.ResponseState.REQUEST_FAILED
                }

                else -> responses.responseState = BaseResponse.ResponseState.REQUEST_FAILED
            }
        } catch (e: Exception) {
            Log.e("BaseRepository", "dealResp: Exception$e")
            // The toast depends on the exception type: cancellation shows nothing, and any other
            // exception is toasted only if it has a message.
            when (e) {
                is UnknownHostException, is HttpException, is ConnectException -> ToastUtil.showMsg("网络错误")
                is SocketException, is SocketTimeoutException -> ToastUtil.showMsg("网络请求超时")
                is CancellationException -> {

                }

                is Exception -> {
                    e.message?.apply {
                        ToastUtil.showMsg(this)
                    }
                }
            }

            // Every caught exception, cancellation included, ends as REQUEST_ERROR.
            responses.responseState = BaseResponse.ResponseState.REQUEST_ERROR
        } finally {
            // This runs on both paths, so observers always get a final state; setValue requires
            // that this runs on the main thread.
            liveData.value = responses
        }
    }

    suspend inline fun <T> dealResp(
        block: suspend () -> BaseResponse<T>,
        liveData: RespStateData<T>,
        callback: (T) -> Unit
    ) {
        var responses = BaseResponse<T>()
        responses.responseState = BaseResponse.ResponseState.REQUEST_START
        liveData.value = responses
        try {
            responses = block.invoke()
            // The callback runs only for code 0; if it throws, the state becomes REQUEST_ERROR.
            Log.d("BaseRepository", "${responses.code}----${responses.msg}")
            when (responses.code) {
                0 -> {
                    // The callback runs before the state is set to SUCCESS, so observers see
                    // success only after it has returned.
                    callback.invoke(responses.data as T)
                    responses.responseState =
                        BaseResponse.ResponseState.REQUEST_SUCCESS
                }

                // Not logged in: notify listeners so the login flow can start
                401 -> {
                    EventBus.getDefault().post("is_login")
                    responses.responseState = BaseResponse.ResponseState.REQUEST_FAILED
                }

                else -> responses.responseState = BaseResponse.ResponseState.REQUEST_FAILED
            }
        } catch (e: Exception) {
            Log.e("BaseRepository", "dealResp: Exception$e")
            when (e) {
                is UnknownHostException, is HttpException, is ConnectException -> ToastUtil.showMsg("网络错误")
                is SocketException, is SocketTimeoutException -> ToastUtil.showMsg("网络请求超时")
                is CancellationException -> {

                }

                is Exception -> {
                    e.message?.apply {
                        ToastUtil.showMsg(this)
                    }
                }
            }

            responses.responseState = BaseResponse.ResponseState.REQUEST_ERROR
        } finally {
            liveData.value = responses
        }
    }
}
