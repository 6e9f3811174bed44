/*
 * Wraps each account, SMS, third-party login and startup-config request of LoginApi as a suspend
 * call for coroutine callers. Each method builds arguments, or a fastjson JSONObject turned into a
 * request body with body(), and hands the API call with the caller's RespStateData to dealResp
 * from BaseRepository. Password-bearing calls never send the raw password; they send a two-round
 * MD5.getMD5 value salted with the phone number. Methods share no state besides the injected api,
 * so they can be called in any order.
 */
package com.pelletra.login.repository

import com.alibaba.fastjson.JSONObject
import com.pelletra.baselib.BaseRepository
import com.pelletra.baselib.RespStateData
import com.pelletra.baselib.entity.BaseResponse
import com.pelletra.common.ext.body
import com.pelletra.common.utils.MD5
import com.pelletra.login.api.LoginApi
import com.pelletra.login.entity.AdvertisedSwitch
import com.pelletra.login.entity.AuthInfo
import com.pelletra.login.entity.Code
import com.pelletra.login.entity.Login
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class LoginRepository : BaseRepository(), KoinComponent {

    /**
     * Resolved lazily from Koin on first access, so a LoginApi definition must be registered
     * before any method here runs.
     */
    private val api by inject<LoginApi>()

    suspend fun login(account: String, password: String, data: RespStateData<Login>) {
        // Two rounds, account as salt: for account "a" and password "p", input = getMD5("pa") and
        // the sent value is getMD5("a" + input). The server compares this exact value, so
        // register, resetPassWord, resetFamilyPassword and init repeat the same order.
        val input = MD5.getMD5(password + account)
        val encryptPassword = MD5.getMD5(account + input)
        val param = JSONObject().apply {
            put("tel", account)
            put("password", encryptPassword)
        }
        // The API call is passed as a lambda, so dealResp decides when it runs and how its result
        // or failure is reported through data.
        dealResp({ api.login(param.body()) }, data)
    }

    suspend fun singleLogin(accessToken: String, data: RespStateData<Login>, call: (BaseResponse<Login>) -> Unit) {
        val param = JSONObject().apply {
            put("accessToken", accessToken)
        }
        // The callback sees the raw BaseResponse inside the lambda, before dealResp processes it,
        // and only if api.singleLogin returns rather than throws.
        dealResp({ api.singleLogin(param.body()).also { call.invoke(it) } }, data)
    }

    suspend fun getRegisterSms(tel: String, data: RespStateData<Any>) {
        dealResp({ api.getRegisterSms(tel) }, data)
    }

    suspend fun getLoginSms(tel: String, data: RespStateData<Any>) {
        dealResp({ api.getLoginSms(tel) }, data)
    }

    suspend fun getBindSms(
        tel: String,
        wechatOpenId: String?,
        aliOpenId: String?,
        data: RespStateData<Any>
    ) {
        // Either open id may be null; both are passed on unchanged.
        dealResp({ api.getBindSms(tel, wechatOpenId, aliOpenId) }, data)
    }

    suspend fun register(tel: String, code: String, password: String, data: RespStateData<Login>) {
        val input = MD5.getMD5(password + tel)
        // Must stay identical to the scheme in login, or the stored value would not match later
        // login attempts.
        val encryptPassword = MD5.getMD5(tel + input)
        val param = JSONObject().apply {
            put("tel", tel)
            put("code", code)
            put("password", encryptPassword)
        }
        dealResp({ api.register(param.body()) }, data)
    }

    suspend fun smsLogin(tel: String, code: String, data: RespStateData<Login>) {
        val param = JSONObject().apply {
            put("tel", tel)
            put("code", code)
        }
        dealResp({ api.smsLogin(param.body()) }, data)
    }

    suspend fun accountBindLogin(
        tel: String,
        code: String,
        wechatOpenId: String?,
        aliOpenId: String?,
        data: RespStateData<Login>
    ) {
        val param = JSONObject().apply {
            put("tel", tel)
            // Null ids are put into the map as-is rather than skipped here; how they serialize is
            // up to fastjson and body().
            put("wechatOpenId", wechatOpenId)
            put("aliOpenId", aliOpenId)
            put("code", code)
        }
        dealResp({ api.accountBindLogin(param.body()) }, data)
    }

    suspend fun getResetSms(tel: String, data: RespStateData<Any>) {
        dealResp({ api.getResetSms(tel) }, data)
    }

    suspend fun resetPassWord(tel: String, code: String, password: String, data: RespStateData<Login>) {
        val input = MD5.getMD5(password + tel)
        val encryptPassword = MD5.getMD5(tel + input)
        val param = JSONObject().apply {
            put("tel", tel)
            put("password", encryptPassword)
            put("code", code)
        }
        dealResp({ api.resetPassWord(param.body()) }, data)
    }

    suspend fun getFamilySms(tel: String, familyTel: String, data: RespStateData<Any>) {
        dealResp({ api.getFamilySms(tel, familyTel) }, data)
    }

    /**
     * The response is typed as Code, unlike the other SMS calls that use Any.
     */
    suspend fun checkFamilySms(familyTel: String, code: String, data: RespStateData<Code>) {
        val param = JSONObject().apply {
            put("familyTel", familyTel)
            put("code", code)
        }
        dealResp({ api.checkFamilySms(param.body()) }, data)
    }

    suspend fun resetFamilyPassword(
        tel: String,
        code: String,
        password: String,
        data: RespStateData<Any>
    ) {
        // tel serves only as the hash salt and is not put into the request body.
        val input = MD5.getMD5(password + tel)
        val encryptPassword = MD5.getMD5(tel + input)
        val param = JSONObject().apply {
            put("password", encryptPassword)
            put("code", code)
        }
        dealResp({ api.resetFamilyPassword(param.body()) }, data)
    }

    suspend fun delete(data: RespStateData<Any>) {
        dealResp({ api.delete() }, data)
    }

    suspend fun init(tel: String, password: String, data: RespStateData<Any>) {
        val input = MD5.getMD5(password + tel)
        // As in resetFamilyPassword, tel only salts the hash; the body carries just the password.
        val encryptPassword = MD5.getMD5(tel + input)
        val param = JSONObject().apply {
            put("password", encryptPassword)
        }
        dealResp({ api.init(param.body()) }, data)
    }

    suspend fun wechatLogin(code: String, data: RespStateData<Login>) {
        dealResp({ api.wechatLogin(code) }, data)
    }

    suspend fun getToken(data: RespStateData<AuthInfo>) {
        dealResp({ api.getToken() }, data)
    }

    suspend fun getAccessToken(code: String, data: RespStateData<Login>) {
        dealResp({ api.getAccessToken(code) }, data)
    }

    suspend fun start(userSid: String, data: RespStateData<Any>) {
        val param = JSONObject().apply {
            put("userSid", userSid)
        }
        // userSid is the only field sent.
        dealResp({ api.start(param.body()) }, data)
    }

    suspend fun advertisedConfig(deviceType: String, data: RespStateData<AdvertisedSwitch>) {
        dealResp({ api.advertisedConfig(deviceType) }, data)
    }
}
