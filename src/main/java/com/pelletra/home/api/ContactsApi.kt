/*
 * Retrofit service for contact and watch-binding requests; each suspend method issues one HTTP
 * call and returns the server payload wrapped in BaseResponse. Most reads are keyed by the
 * waAcctId query parameter. The add, batch and update methods take a RequestBody that the caller
 * builds, so the JSON fields those bodies need are decided where they are called.
 */
package com.pelletra.home.api

import com.pelletra.baselib.entity.BaseResponse
import com.pelletra.baselib.entity.BatchImportBean
import com.pelletra.baselib.entity.Oss
import com.pelletra.home.entity.BindWatchList
import com.pelletra.home.entity.ContactDetails
import com.pelletra.home.entity.ContactsList
import com.pelletra.home.entity.WatchQrcode
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * Retrofit generates the implementation at runtime. Because every method is suspend, calls must
 * run inside a coroutine, and HTTP or network failures surface as thrown exceptions rather than
 * inside BaseResponse. The write calls return BaseResponse<Any>, so their payload is untyped.
 */
interface ContactsApi {
    //拉取家属/联系人列表
    @GET("home/contact/list")
    suspend fun getContactList(@Query("waAcctId") waAcctId: String): BaseResponse<ContactsList>

    // 家属列表 v2
    @GET("home/contact/list/v2")
    suspend fun getContactListV2(@Query("waAcctId") waAcctId: String): BaseResponse<ContactsList>

    //拉取联系人详情
    @GET("home/contact/info/v2")
    suspend fun getContactDetails(@Query("waAcctId") waAcctId: String, @Query("contactId") contactId: String): BaseResponse<ContactDetails>

    //拉取OSS
    @GET("common/oss/sign")
    suspend fun getOss(): BaseResponse<Oss>

    //新增联系人(带校验)
    @POST("home/contact/add/with/check")
    suspend fun add(@Body contact: RequestBody): BaseResponse<Any>

    //批量新增
    @POST("home/batch/contact/add/with/check")
    suspend fun batch(@Body body: RequestBody): BaseResponse<Any>

    // 编辑已有联系人（带校验）
    @PUT("home/contact/update/with/check")
    suspend fun update(@Body body: RequestBody): BaseResponse<Any>

    //删除联系人
    @DELETE("home/contact/delete")
    suspend fun delete(@Query("waAcctId") waAcctId: String, @Query("contactId") contactId: String): BaseResponse<Any>

    //获取待添加通信录列表
    @GET("home/contact/hide/batch/import")
    suspend fun getBatchImport(@Query("waAcctId") waAcctId: String): BaseResponse<BatchImportBean>

    //二小弟被关注列表
    @GET("watch/user/watch/bind/list")
    suspend fun getBindList(): BaseResponse<BindWatchList>

    //关注二小弟二维码
    @GET("watch/user/generator/qrcode")
    suspend fun getQrcode(@Query("waAcctId") waAcctId: String): BaseResponse<WatchQrcode>
}
