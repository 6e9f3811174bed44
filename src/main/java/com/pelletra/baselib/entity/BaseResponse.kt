/*
 * Generic response wrapper with code, message, error text, typed payload and a request-state tag.
 */
package com.pelletra.baselib.entity

class BaseResponse<T> {
    /**
     * Stays -1 unless a parser sets it.
     */
    val code: Int = -1

    val msg: String? = ""

    val err: String? = ""

    var data: T? = null

    var responseState: ResponseState? = null
    enum class ResponseState {
        REQUEST_START,
        REQUEST_SUCCESS,
        REQUEST_FAILED,
        REQUEST_ERROR
    }
}
