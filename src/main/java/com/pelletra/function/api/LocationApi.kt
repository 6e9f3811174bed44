/*
 * Declares the location endpoints: current position, location history, geofences and their logs,
 * the atlas list, report frequency, online state and location corrections. Retrofit turns each
 * suspend method into one request converted into a BaseResponse of the declared type. Reads name
 * the watch with waAcctId, and writes carry a caller-built RequestBody.
 */
package com.pelletra.function.api

import com.pelletra.baselib.entity.BaseResponse
import com.pelletra.baselib.entity.OnlineStatus
import com.pelletra.function.entity.AtlasList
import com.pelletra.function.entity.CorrList
import com.pelletra.function.entity.FenceList
import com.pelletra.function.entity.LocList
import com.pelletra.function.entity.Location
import com.pelletra.function.entity.LogList
import com.pelletra.function.entity.Rate

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * 定位模块
 */
interface LocationApi {
    /**
     * 手表位置
     */
    @GET("watch/location/watch/location")
    suspend fun location(
            @Query("waAcctId") waAcctId: String,
    ): BaseResponse<Location>

    /**
     * date is a plain String query value that is not formatted here, so the caller fixes its
     * format.
     */
    @GET("watch/location/history/location/list")
    suspend fun getLocList(
            @Query("waAcctId") waAcctId: String,
            @Query("date") date: String,
    ): BaseResponse<LocList>

    @GET("watch/fence/list")
    suspend fun getFenceList(
            @Query("waAcctId") waAcctId: String,
    ): BaseResponse<FenceList>

    @PUT("watch/fence/status/update")
    suspend fun updateStatus(
            @Body body: RequestBody,
    ): BaseResponse<Any>

    @POST("watch/fence/add")
    suspend fun addFence(
            @Body body: RequestBody,
    ): BaseResponse<Any>

    @PUT("watch/fence/update")
    suspend fun updateFence(
            @Body body: RequestBody,
    ): BaseResponse<Any>

    @GET("watch/fence/atlas/list")
    suspend fun getAtlasList(
            @Query("waAcctId") waAcctId: String,
    ): BaseResponse<AtlasList>

    /**
     * 获取定位上报频率详情数据
     */
    @GET("watch/location/frequency/info")
    suspend fun getRateInfo(@Query("waAcctId") waAcctId: String): BaseResponse<Rate>

    /**
     * 修改手表定位上行频率
     */
    @PUT("watch/location/frequency")
    suspend fun setRate(@Body body: RequestBody): BaseResponse<Any>


    /**
     * Returns OnlineStatus from the home/state route, outside the watch/location and watch/fence
     * prefixes used elsewhere in this interface.
     */
    @GET("home/state")
    suspend fun homeState(@Query("waAcctId") waAcctId: String): BaseResponse<OnlineStatus>

    /**
     * Deletes by waAcctId and fenceId in the query string, with no request body.
     */
    @DELETE("watch/fence/delete")
    suspend fun deleteFence(@Query("waAcctId") waAcctId: String, @Query("fenceId") fenceId: String): BaseResponse<Any>


    /**
     * Paged like the SMS lists in FuncApi: pageNum and pageSize are query values, and the caller
     * tracks the page.
     */
    @GET("watch/fence/log/list")
    suspend fun getFenceLog(@Query("waAcctId") waAcctId: String,
                            @Query("pageNum") pageNum: Int,
                            @Query("pageSize") pageSize: Int): BaseResponse<LogList>

    @HTTP(method = "DELETE", path = "watch/fence/log/del", hasBody = true)
    suspend fun delFenceLog(@Body body: RequestBody): BaseResponse<Any>


    @POST("location/corr/submit")
    suspend fun submitCorr(@Body body: RequestBody): BaseResponse<Any>

    @GET("location/corr/query/record")
    suspend fun queryCorr(@Query("waAcctId") waAcctId: String): BaseResponse<CorrList>

    @POST("location/corr/delete/record")
    suspend fun deleteCorr(@Body body: RequestBody): BaseResponse<Any>
}
