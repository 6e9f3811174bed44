package com.pelletra.home.api

import com.pelletra.baselib.entity.BaseResponse
import com.pelletra.baselib.entity.BpmList
import com.pelletra.baselib.entity.OxygenList
import com.pelletra.baselib.entity.Sao
import com.pelletra.home.entity.Health
import com.pelletra.home.viewmodel.MoodListEntry
import com.pelletra.home.viewmodel.MoodStatusEntry
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * 健康监测
 */
interface HealthApi {

    //获取心率监测状态
    @GET("watch/func/bpm/monitoring/status")
    suspend fun getBpm(@Query("waAcctId") waAcctId: String): BaseResponse<Health>

    //开启心率监测
    @PUT("watch/func/bpm/monitoring")
    suspend fun openBpm(@Body body: RequestBody): BaseResponse<Any>

    //获取血氧监测状态
    @GET("watch/func/sao/monitoring/status")
    suspend fun getSao(@Query("waAcctId") waAcctId: String): BaseResponse<Health>

    //开启血氧监测
    @PUT("watch/func/sao/monitoring")
    suspend fun openSao(@Body body: RequestBody): BaseResponse<Any>


    //获取最近10次血氧
    @GET("watch/func/sao/list")
    suspend fun takeTheLast10BloodOxygen(
        @Query("waAcctId") waAcctId: String
    ): BaseResponse<List<Sao>>


    // 查询用户血氧日期列表
    @GET("watch/func/sao/date/list")
    suspend fun getOxygenList(@Query("waAcctId") waAcctId: String, @Query("startTime") startTime: String, @Query("endTime") endTime: String
    ): BaseResponse<OxygenList>

    // 获取最近10次心率
    @GET("watch/func/bpm/list")
    suspend fun getTheLast10HeartRates(
        @Query("waAcctId") waAcctId: String
    ): BaseResponse<BpmList>

    // 获取日期-心率实时列表
    @GET("watch/func/bpm/date/list")
    suspend fun getBpmList(@Query("waAcctId") waAcctId: String, @Query("startTime") startTime: String, @Query("endTime") endTime: String
    ): BaseResponse<OxygenList>

    // 同意开启情绪感知功能状态 emotion/status
    @GET("watch/setting/emotion/status")
    suspend fun emotionStatus(@Query("waAcctId") waAcctId: String): BaseResponse<MoodStatusEntry>

    // 更新情绪感知功能状态
    @PUT("watch/setting/emotion/status/update")
    suspend fun emotionStatusUpdate(@Body contact: RequestBody): BaseResponse<Any>

    // 查询情绪列表
    @GET("watch/func/emotion/data/list")
    suspend fun getEmotionList(@Query("waAcctId") waAcctId: String,@Query("showType") showType: String, @Query("startTime") startTime: String, @Query("endTime") endTime: String
    ): BaseResponse<MoodListEntry>
}
