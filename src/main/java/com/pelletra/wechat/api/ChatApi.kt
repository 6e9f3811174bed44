/*
 * Declares the chat module's HTTP endpoints for Retrofit, with each path relative to the base URL
 * of the Retrofit instance that creates it. Every call is a suspend function, so it must run
 * inside a coroutine, and every call returns a BaseResponse wrapper around its payload type. GET
 * calls pass their arguments as URL query parameters. POST calls take a prebuilt okhttp3
 * RequestBody, so callers serialize the body themselves.
 */
package com.pelletra.wechat.api

import com.pelletra.baselib.entity.BaseResponse
import com.pelletra.baselib.entity.DisableBean
import com.pelletra.baselib.entity.ForbiddenBean
import com.pelletra.baselib.entity.IMBroadList
import com.pelletra.baselib.entity.MemesList
import com.pelletra.baselib.entity.Oss
import com.pelletra.baselib.entity.Sig
import com.pelletra.brtconversation.bean.ChatListBean
import com.pelletra.brtconversation.bean.FriendsBrtcListBean
import com.pelletra.wechat.entity.ReportStatus
import com.pelletra.wechat.entity.Search
import com.pelletra.wechat.entity.SearchList

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ChatApi {

    /**
     * Sends userId as the userId query parameter and returns a Sig payload.
     */
    @GET("message/gen/sig")
    @JvmSuppressWildcards
    suspend fun getSig(@Query("userId") userId: String): BaseResponse<Sig>

    // 广播
    @GET("watch/user/broadcast/im/broadcast")
    @JvmSuppressWildcards
    suspend fun getIMBroadcast(): BaseResponse<IMBroadList>

    // 搜索好友
    @GET("message/search/user")
    @JvmSuppressWildcards
    suspend fun search(@Query("searchParam") searchParam: String): BaseResponse<Search>

    /**
     * Sends waAcctId as a query parameter and returns a DisableBean.
     */
    @GET("watch/course/nowTimeDisabled")
    @JvmSuppressWildcards
    suspend fun nowTimeDisabled(@Query("waAcctId") waAcctId: String): BaseResponse<DisableBean>

    //  查询账号禁用期间状态
    @GET("watch/func/app/forbidden/status")
    @JvmSuppressWildcards
    suspend fun forbiddenStatus(@Query("friendUserId") friendUserId: String,@Query("applicationId") applicationId: String): BaseResponse<ForbiddenBean>

    //  设置已读状态
    @POST("xm/im/chat/read/status")
    @JvmSuppressWildcards
    suspend fun readStatus(@Body body: RequestBody): BaseResponse<Any>

    //  添加好友
    @POST("message/friend/add")
    @JvmSuppressWildcards
    suspend fun addFriend(@Body body: RequestBody): BaseResponse<Any>

    //  搜索好友列表
    @GET("message/search/user/v2")
    @JvmSuppressWildcards
    suspend fun searchList(@Query("searchParam") searchParam: String): BaseResponse<SearchList>

    //  好友列表
    @GET("xm/im/chat/friend/list")
    @JvmSuppressWildcards
    suspend fun getFriendsList(): BaseResponse<FriendsBrtcListBean>

    //  聊天列表
    @GET("xm/im/chat/v2/list")
    @JvmSuppressWildcards
    suspend fun getChatList(): BaseResponse<ChatListBean>

    //  上报状态
    @POST("app/report/submit")
    @JvmSuppressWildcards
    suspend fun report(@Body body: RequestBody): BaseResponse<Any>

    //  获取上报状态
    @GET("app/report/status")
    @JvmSuppressWildcards
    suspend fun getReport(@Query("toId") toId: String,@Query("toReportType") toReportType: Int): BaseResponse<ReportStatus>

    /**
     * Takes no parameters and returns an Oss payload inside the wrapper.
     */
    @GET("common/oss/sign")
    @JvmSuppressWildcards
    suspend fun getOss(): BaseResponse<Oss>

    //  查询大表情开关
    @GET("im/memes/switch")
    @JvmSuppressWildcards
    suspend fun getMemes(): BaseResponse<MemesList>

}
