/*
 * Declares the HTTP endpoints for the watch's course and disabled-time features, the contact and
 * guardian lists used during disabled time, an OSS signature fetch, SOS contact import and contact
 * adding. Retrofit generates the implementation: each suspend method becomes one request against
 * the configured base URL. When the coroutine resumes, the response has been converted into a
 * BaseResponse of the declared type. Reads mostly identify the watch with the waAcctId query
 * parameter, while writes take a RequestBody the caller has already built, so its JSON shape and
 * media type are fixed where it is created. The interface holds no state, and any order between
 * calls is left to callers.
 */
package com.pelletra.function.api

import com.pelletra.baselib.entity.BaseResponse
import com.pelletra.baselib.entity.Oss
import com.pelletra.function.entity.CallConfigBean
import com.pelletra.function.entity.CodeBean
import com.pelletra.function.entity.Course
import com.pelletra.function.entity.DisableContactsBean
import com.pelletra.function.entity.RegisterTypeBean
import com.pelletra.function.entity.SOSContactsBean
import com.pelletra.function.entity.Time

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * 学习模式 相关接口
 */
interface CourseApi {
    /**
     * 获取 OSS 签名
     */
    @GET("common/oss/sign")
    suspend fun getOss(): BaseResponse<Oss>

    /**
     * 获取注册类型
     */
    @GET("watch/course/user/register/type")
    suspend fun registerType(@Query("waAcctId") waAcctId: String): BaseResponse<RegisterTypeBean>

    /**
     * Sends only the tel query parameter, and the payload is typed Any, so callers get nothing
     * typed beyond the BaseResponse envelope. dynamicCode below is the call in this interface that
     * takes an smsCode together with the password, telOrUserId and waAcctId.
     */
    @GET("watch/course/disabled/captcha")
    suspend fun captcha(@Query("tel") tel: String): BaseResponse<Any>

    /**
     * 提交动态密码（含短信验证码）
     */
    @GET("watch/course/disabled/dynamicCode")
    suspend fun dynamicCode(
            @Query("password") password: String,
            @Query("telOrUserId") telOrUserId: String,
            @Query("waAcctId") waAcctId: String,
            @Query("smsCode") smsCode: String,
    ): BaseResponse<RegisterTypeBean>


    /**
     * 增加禁用时间
     */
    @POST("watch/course/disabled/time/add/with/check")
    suspend fun addDisabled(@Body body: RequestBody): BaseResponse<Any>


    /**
     * 编辑禁用时间
     */
    @PUT("watch/course/disabled/time/edit/with/check")
    suspend fun editDisabled(@Body body: RequestBody): BaseResponse<Any>

    /**
     * 删除禁用时间
     */
    @DELETE("watch/course/disabled/time/delete")
    suspend fun delete(
            @Query("waAcctId") waAcctId: String,
            @Query("disabledId") disabledId: Long,
    ): BaseResponse<Any>

    /**
     * 获取禁用时间
     */
    @GET("watch/course/disabled/list")
    suspend fun getDisabledList(@Query("waAcctId") waAcctId: String): BaseResponse<Time>

    /**
     * 修改禁用时间状态
     */
    @PUT("watch/course/disabled/time/status")
    suspend fun status(@Body body: RequestBody): BaseResponse<Any>


    /**
     * 获取课程列表
     */
    @GET("watch/course/list")
    suspend fun getCourseList(@Query("waAcctId") waAcctId: String): BaseResponse<Course>


    /**
     * 修改手表端课程
     */
    @PUT("watch/course/edit")
    suspend fun editCourse(@Body body: RequestBody): BaseResponse<Any>


    /**
     * 禁用时间内是否可以拨打接听
     */
    @GET("watch/course/disabled/allow/call/config")
    suspend fun callConfig(@Query("waAcctId") waAcctId: String): BaseResponse<CallConfigBean>

    /**
     * 禁用时间内是否可以拨打接听  开关
     */
    @POST("watch/course/disabled/allow/call/contact/status")
    suspend fun setContactStatus(@Body body: RequestBody): BaseResponse<Any>

    /**
     * 禁用时间设置联系人列表
     */
    @POST("watch/course/disabled/contact/import")
    suspend fun setContactList(@Body body: RequestBody): BaseResponse<Any>

    /**
     * 禁用时间 联系人列表
     */
    @GET("watch/course/disabled/contact/list")
    suspend fun getContactList(@Query("waAcctId") waAcctId: String): BaseResponse<DisableContactsBean>

    /**
     * 禁用时间设置监护人列表
     */
    @POST("watch/course/disabled/guardian/import")
    suspend fun setGuardianList(@Body body: RequestBody): BaseResponse<Any>

    /**
     * 禁用时间 监护人列表
     */
    @GET("watch/course/disabled/guardian/list")
    suspend fun getGuardianList(@Query("waAcctId") waAcctId: String): BaseResponse<DisableContactsBean>

    /**
     * 是否存在动态密码
     */
    @GET("watch/course/disabled/dynamic/code/exists")
    suspend fun getCodeExists(@Query("waAcctId") waAcctId: String): BaseResponse<CodeBean>


    // 监护人模式中，增加监护人（生成对应的群聊）
    @POST("watch/func/guardian/add/with/chat/group")
    suspend fun addGuardian(@Body body: RequestBody): BaseResponse<Any>

    /**
     * 删除禁用时间联系人
     */
    @POST("watch/course/disabled/contact/delete")
    suspend fun contactDelete(@Body body: RequestBody): BaseResponse<Any>

    /**
     * 获取优化后的sos列表
     */
    @GET("home/optimize/contact/list")
    suspend fun getSOSContactList(@Query("waAcctId") waAcctId: String): BaseResponse<SOSContactsBean>

    /**
     * A PUT with a caller-built body. getSOSContactList above reads under home/optimize, but this
     * path sits under watch/func/optimize, the same prefix as the SOS update, list and sync calls
     * in FuncApi. The Any payload means success can only be judged from the BaseResponse envelope.
     */
    @PUT("watch/func/optimize/import/contacts/to/sos")
    suspend fun contactsToSos(@Body body: RequestBody): BaseResponse<Any>

    /**
     * 添加联系人
     */
    @POST("home/contact/add/with/check")
    suspend fun add(@Body body: RequestBody): BaseResponse<Any>

}
