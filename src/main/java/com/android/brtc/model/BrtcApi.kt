/*
 * Declares the call-flow endpoints: placing, answering, handling and ending calls, sending
 * heartbeats, and fetching configuration. Each is a suspend function that returns a BaseResponse
 * wrapper. Every POST takes a prebuilt request body, while the configuration lookup sends its
 * account id as a query parameter.
 */
package com.android.brtc.model

import com.pelletra.baselib.entity.BaseResponse
import com.pelletra.baselib.entity.ConfigInfo
import com.pelletra.baselib.entity.RtcCall
import com.pelletra.baselib.entity.RtcCallHandle
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Only startCall, startCallHandle and getConfigInfo declare a specific payload type; the other
 * endpoints use BaseResponse<Any>.
 */
interface BrtcApi {

    /**
     * 拨打电话
     */
    @POST("xm/im/call")
    suspend fun startCall(
        @Body body: RequestBody
    ): BaseResponse<RtcCall>

    /**
     * 接听电话
     */
    @POST("xm/im/call/answer")
    suspend fun startAnswer(
        @Body body: RequestBody
    ): BaseResponse<Any>

    /**
     * 通话结束
     */
    @POST("xm/im/call/end")
    suspend fun startCallEnd(
        @Body body: RequestBody
    ): BaseResponse<Any>

    /**
     * 拒绝或接听通话
     */
    @POST("xm/im/call/handler")
    suspend fun startCallHandle(
        @Body body: RequestBody
    ): BaseResponse<RtcCallHandle>

    /**
     * 心跳包
     */
    @POST("xm/im/heart")
    suspend fun heart(
        @Body body: RequestBody
    ): BaseResponse<Any>

    /**
     * 获取配置
     */
    @GET("video/config/info")
    suspend fun getConfigInfo(
        @Query("waAcctId") waAcctId: String
    ): BaseResponse<ConfigInfo>
}
