/*
 * Declares the Retrofit endpoints for the account flow: password, SMS, token and WeChat login,
 * registration, account binding, password reset (including a family-assisted path), account
 * deletion, token lookup and an advertising switch. Every method is a suspend function returning
 * BaseResponse, so callers invoke it from a coroutine and read the payload from that wrapper. The
 * paths are relative, so they resolve against the base URL of whichever Retrofit instance creates
 * this interface.
 */
package com.pelletra.login.api

import com.pelletra.baselib.entity.BaseResponse
import com.pelletra.login.entity.AdvertisedSwitch
import com.pelletra.login.entity.AuthInfo
import com.pelletra.login.entity.Code
import com.pelletra.login.entity.Login
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface LoginApi {
    /**
     * Body-based calls take a ready-made RequestBody, so the caller sets the field names and
     * encoding, not this interface.
     */
    @POST(value = "account/password/login")
    suspend fun login(@Body body: RequestBody):BaseResponse<Login>

    /**
     * Each SMS code request sends the phone number as the tel query parameter; register, login and
     * reset each use their own path.
     */
    @GET(value = "account/sms/register/code")
    suspend fun getRegisterSms(@Query("tel") tel:String):BaseResponse<Any>

    @GET(value = "account/sms/login/code")
    suspend fun getLoginSms(@Query("tel") tel:String):BaseResponse<Any>

    @GET(value = "account/sms/reset/password")
    suspend fun getResetSms(@Query("tel") tel:String):BaseResponse<Any>

    /**
     * Retrofit leaves out a query parameter whose value is null, so a caller can send only the
     * open id that applies to the account being bound.
     */
    @GET(value = "account/sms/bind/code")
    suspend fun getBindSms(@Query("tel") tel:String,
    @Query("wechatOpenId")wechatOpenId:String?,
    @Query("aliOpenId") aliOpenId:String?):BaseResponse<Any>

    @POST(value = "account/sms/register")
    suspend fun register(@Body body: RequestBody):BaseResponse<Login>

    @POST(value = "account/tel/password/reset")
    suspend fun resetPassWord(@Body body: RequestBody):BaseResponse<Login>

    @POST(value = "account/sms/bind")
    suspend fun accountBindLogin(@Body body: RequestBody):BaseResponse<Login>

    @DELETE(value = "account/delete")
    suspend fun delete():BaseResponse<Any>

    @POST(value = "app/user/recode/start")
    suspend fun start(@Body body: RequestBody): BaseResponse<Any>

    @POST(value = "account/sms/login")
    suspend fun smsLogin(@Body body: RequestBody):BaseResponse<Login>

    @POST(value = "account/ali/token/login")
    suspend fun singleLogin(@Body body: RequestBody):BaseResponse<Login>

    @GET("account/requestWeChatLogin3")
    suspend fun wechatLogin(@Query("code") code:String):BaseResponse<Login>

    @POST(value = "account/password/init")
    suspend fun init(@Body body: RequestBody):BaseResponse<Any>

    @GET(value = "account/info/str")
    suspend fun getToken(): BaseResponse<AuthInfo>

    @GET(value = "account/access/token3")
    suspend fun getAccessToken(@Query("code") code:String):BaseResponse<Login>

    @GET(value = "advertised/config")
    suspend fun advertisedConfig(@Query("deviceType")deviceType:String):BaseResponse<AdvertisedSwitch>

    /**
     * The three family endpoints follow the steps in their paths: request a code for tel and
     * familyTel, check it to get a Code, then post the reset.
     */
    @GET(value = "account/sms/family/help/reset/password")
    suspend fun getFamilySms(@Query("tel") tel:String,@Query("familyTel") familyTel:String):BaseResponse<Any>

    @POST(value = "account/family/help/reset/password/check")
    suspend fun checkFamilySms(@Body body:RequestBody):BaseResponse<Code>

    @POST(value = "account/family/help/password/reset")
    suspend fun resetFamilyPassword(@Body body: RequestBody):BaseResponse<Any>
}
