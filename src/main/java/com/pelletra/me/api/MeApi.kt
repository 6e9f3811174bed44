/*
 * Declares Retrofit suspend calls for the personal section: profile reads and updates, OTA
 * version, VIP and points-entrance data, paged trade orders, OSS signing, file download and
 * logout. Each update takes a caller-built RequestBody, and every call except download returns a
 * BaseResponse.
 */
package com.pelletra.me.api

import com.pelletra.baselib.entity.BaseResponse
import com.pelletra.baselib.entity.EntranceStatusBean
import com.pelletra.baselib.entity.Oss
import com.pelletra.baselib.entity.Version
import com.pelletra.baselib.entity.VipInfo
import com.pelletra.me.entity.TradeList
import com.pelletra.me.entity.User

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface MeApi {
    @GET("common/app/ota")
    suspend fun getOta(): BaseResponse<Version>

    @GET("mine/personal/data")
    suspend fun getUser(): BaseResponse<User>

    /**
     * Has the same response type as getUser but is fetched from the v2 path.
     */
    @GET("mine/personal/data/v2")
    suspend fun getUserV2(): BaseResponse<User>

    @POST("watch/user/points/enter/count")
    suspend fun pointEnterCount(@Body body: RequestBody): BaseResponse<Any>

    @GET("mine/user/vip/diamond/info")
    suspend fun getVip(): BaseResponse<VipInfo>

    /**
     * Paging uses pageNum and pageSize as query parameters.
     */
    @GET("phase3/hot/page/watch/theme/trade/order/list")
    suspend fun getTradeList(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): BaseResponse<TradeList>

    @GET("common/oss/sign")
    suspend fun getOss(): BaseResponse<Oss>

    @GET("watch/user/points/entrance")
    suspend fun entrance(): BaseResponse<EntranceStatusBean>

    @Streaming
    @GET
    suspend fun download(@Url fileUri: String): ResponseBody

    /**
     * 更新头像
     */
    @PUT("mine/avatar/update")
    suspend fun updateAvatar(@Body body: RequestBody): BaseResponse<Any>

    /**
     * 更新nick
     */
    @PUT("mine/nick/update")
    suspend fun updateNick(@Body body: RequestBody): BaseResponse<User>

    @PUT("mine/update/userinfo/with/check")
    suspend fun updateUserinfo(@Body body: RequestBody): BaseResponse<Any>

    @PUT("mine/edit/user/tel")
    suspend fun editTel(@Body body: RequestBody): BaseResponse<Any>

    /**
     * Uses HTTP DELETE with no body.
     */
    @DELETE("account/login/out")
    suspend fun loginOut(): BaseResponse<Any>
}
