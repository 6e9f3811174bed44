/*
 * Wraps HealthApi calls for heart-rate, blood-oxygen and emotion data. Each method passes the
 * request to BaseRepository's dealResp as a lambda, together with the caller's RespStateData. Read
 * methods forward their query parameters unchanged. Write methods first build a fastjson
 * JSONObject and convert it with body(). Every method is suspend, so callers must run it inside a
 * coroutine.
 */
package com.pelletra.home.repository

import com.alibaba.fastjson.JSONObject
import com.pelletra.baselib.BaseRepository
import com.pelletra.baselib.RespStateData
import com.pelletra.baselib.entity.BpmList
import com.pelletra.baselib.entity.OxygenList
import com.pelletra.baselib.entity.Sao
import com.pelletra.common.ext.body
import com.pelletra.home.api.HealthApi
import com.pelletra.home.entity.Health
import com.pelletra.home.viewmodel.MoodListEntry
import com.pelletra.home.viewmodel.MoodStatusEntry

/**
 * 远程仓库层：只要对接网络的都放这
 */
class HealthRepository(private val api: HealthApi) : BaseRepository() {

    suspend fun getBpm(waAcctId: String, data: RespStateData<Health>) {
        // The API call is wrapped in a lambda rather than made here, so the request only runs when
        // dealResp invokes it.
        dealResp({ api.getBpm(waAcctId) }, data)
    }

    suspend fun getSao(waAcctId: String, data: RespStateData<Health>) {
        dealResp({ api.getSao(waAcctId) }, data)
    }

    suspend fun openBpm(
        waAcctId: String,
        status: Int,
        frequency: Int,
        data: RespStateData<Any>
    ) {
        val json = JSONObject()
        // Frequency is multiplied by 60 before wrapping, so an input of 5 is sent as 300. The
        // resulting Health object, not the raw status Int, is what goes under the "status" key.
        val health = Health(status, frequency * 60)
        json["waAcctId"] = waAcctId
        json["status"] = health
        dealResp({ api.openBpm(json.body()) }, data)
    }

    suspend fun openSao(
        waAcctId: String,
        status: Int,
        frequency: Int,
        data: RespStateData<Any>
    ) {
        val json = JSONObject()
        // The request is built exactly as in openBpm, so a change to the payload shape in one
        // should be mirrored in the other.
        val health = Health(status, frequency * 60)
        json["waAcctId"] = waAcctId
        json["status"] = health
        dealResp({ api.openSao(json.body()) }, data)
    }

    suspend fun getOxygenList(
        waAcctId: String,
        startTime: String,
        endTime: String,
        data: RespStateData<OxygenList>
    ) {
        // startTime and endTime are plain strings passed straight to the API. Their format is not
        // checked here.
        dealResp({ api.getOxygenList(waAcctId, startTime, endTime) }, data)
    }

    suspend fun getBpmList(
        waAcctId: String,
        startTime: String,
        endTime: String,
        data: RespStateData<OxygenList>
    ) {
        dealResp({ api.getBpmList(waAcctId, startTime, endTime) }, data)
    }

    suspend fun takeTheLast10BloodOxygen(waAcctId: String, data: RespStateData<List<Sao>>) {
        dealResp({ api.takeTheLast10BloodOxygen(waAcctId) }, data)
    }

    suspend fun getTheLast10HeartRates(waAcctId: String, data: RespStateData<BpmList>) {
        dealResp({ api.getTheLast10HeartRates(waAcctId) }, data)
    }

    // 获取情绪数据列表
    suspend fun getEmotionList(
        waAcctId: String,
        showType: String,
        startTime: String,
        endTime: String,
        data: RespStateData<MoodListEntry>
    ) {
        dealResp({ api.getEmotionList(waAcctId, showType, startTime, endTime) }, data)
    }

    // 更新情绪检测状态
    suspend fun emotionStatusUpdate(
        waAcctId: String,
        status: Int,
        data: RespStateData<Any>
    ) {
        val json = JSONObject()
        json["waAcctId"] = waAcctId
        // Unlike openBpm and openSao, status here is sent as the bare Int with no Health wrapper
        // and no frequency.
        json["status"] = status
        dealResp({ api.emotionStatusUpdate(json.body()) }, data)
    }

    // 获取情绪检测配置
    suspend fun emotionStatus(waAcctId: String, data: RespStateData<MoodStatusEntry>) {
        dealResp({ api.emotionStatus(waAcctId) }, data)
    }

}
