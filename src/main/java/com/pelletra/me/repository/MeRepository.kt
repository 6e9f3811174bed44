/*
 * Wraps each MeApi endpoint for the account screens in one suspend method. Most methods pass a
 * lambda that makes the API call to the inherited dealResp, together with the caller's
 * RespStateData, so results are read from that holder. Methods that send a body first build a
 * fastjson JSONObject and turn it into a request body with the body() extension. The class keeps
 * no state beyond the api.
 */
package com.pelletra.me.repository

import com.alibaba.fastjson.JSONObject
import com.pelletra.baselib.BaseRepository
import com.pelletra.baselib.RespStateData
import com.pelletra.baselib.entity.EntranceStatusBean
import com.pelletra.baselib.entity.Oss
import com.pelletra.baselib.entity.Version
import com.pelletra.baselib.entity.VipInfo
import com.pelletra.common.ext.body
import com.pelletra.me.api.MeApi
import com.pelletra.me.entity.TradeList
import com.pelletra.me.entity.User
import okhttp3.ResponseBody

class MeRepository(private val api: MeApi) : BaseRepository() {

    suspend fun logOut(data: RespStateData<Any>) =
        dealResp({ api.loginOut() }, data)
    suspend fun getUser(data: RespStateData<User>) =
        dealResp({ api.getUser() }, data)

    suspend fun getUserV2(data: RespStateData<User>) =
        dealResp({ api.getUserV2() }, data)

    suspend fun updateNick(nick: String, data: RespStateData<User>) = dealResp({
        val json = JSONObject().apply { put("nick", nick) }
        api.updateNick(json.body())
    }, data)

    suspend fun getOss(data: RespStateData<Oss>) = dealResp({
        api.getOss()
    }, data)

    suspend fun updateAvatar(avatar: String, data: RespStateData<Any>) =
        dealResp({
            val json = JSONObject().apply { put("avatar", avatar) }
            api.updateAvatar(json.body())
        }, data)

    suspend fun getOta(data: RespStateData<Version>) = dealResp({api.getOta()}, data)

    suspend fun getVip(data: RespStateData<VipInfo>) =
        dealResp({api.getVip()}, data)

    /**
     * This uses a block body, unlike its neighbours, so it returns Unit rather than dealResp's
     * result; callers must read the outcome from data.
     */
    suspend fun getEntrance(data: RespStateData<EntranceStatusBean>){
        dealResp({api.entrance()}, data)
    }

    /**
     * This skips dealResp and returns the raw ResponseBody, so exceptions from api.download reach
     * the caller unhandled, and the caller must close the body.
     */
    suspend fun download(fileUri: String): ResponseBody {
        return api.download(fileUri)
    }

    suspend fun editTel(tel: String, data: RespStateData<Any>) = dealResp({
        val json = JSONObject().apply { put("tel", tel) }
        api.editTel(json.body())
    }, data)

    /**
     * All four fields go in one object; gender is put as a JSON number and the others as strings.
     */
    suspend fun updateUserinfo(avatar: String,username:String,gender:Int,dateOfBirth:String, data: RespStateData<Any>) = dealResp({
        val json = JSONObject().apply { put("avatar", avatar)
            put("username", username)
            put("gender", gender)
            put("dateOfBirth", dateOfBirth)
        }
        api.updateUserinfo(json.body())
    }, data)


    suspend fun getTradeList(pageNum:Int, pageSize:Int, data: RespStateData<TradeList>)=dealResp({
        api.getTradeList(pageNum, pageSize)
    }, data)
    /**
     * 进入次数埋点
     * */
    suspend fun pointEnterCount(data: RespStateData<Any>)=dealResp({
        // The empty apply block adds no fields, so an empty JSON object is sent as the body.
        val json = JSONObject().apply {}
        api.pointEnterCount(json.body())
    }, data)

}
