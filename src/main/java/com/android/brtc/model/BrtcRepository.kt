/*
 * Wraps the BrtcApi endpoints for the call flow. Each POST method packs its arguments into a
 * fastjson JSONObject, turns it into a request body, and passes the API call to the inherited
 * dealResp together with a RespStateData that receives the outcome. getConfigInfo sends its
 * account id directly and also gives dealResp a callback for the returned ConfigInfo.
 */
package com.android.brtc.model

import com.alibaba.fastjson.JSONObject
import com.pelletra.baselib.BaseRepository
import com.pelletra.baselib.RespStateData
import com.pelletra.baselib.entity.ConfigInfo
import com.pelletra.baselib.entity.RtcCall
import com.pelletra.baselib.entity.RtcCallHandle
import com.pelletra.common.ext.body

/**
 * Koin creates a single instance of this class, built with the shared BrtcApi.
 */
class BrtcRepository(private val api: BrtcApi) : BaseRepository() {


    /**
     * 拨打电话
     */
    suspend fun startCall(
        userType: Int, calledUserId: String, callType: String, data: RespStateData<RtcCall>
    ) {
        // A new JSONObject is built on every call, so no parameters carry over between requests.
        val params = JSONObject()
        params["userType"] = userType
        params["calledUserId"] = calledUserId
        params["callType"] = callType
        // The request is passed as a lambda rather than made here, so it runs only when dealResp
        // invokes it.
        return dealResp({ api.startCall(params.body()) }, data)
    }

    /**
     * 接听电话
     */
    suspend fun startAnswer(
        roomId: String, data: RespStateData<Any>
    ) {
        val params = JSONObject()
        params["roomId"] = roomId
        return dealResp({ api.startAnswer(params.body()) }, data)
    }

    /**
     * 通话结束
     */
    suspend fun startCallEnd(
        imId: String, callEndType: Int, callDuration: Long, data: RespStateData<Any>
    ) {
        val params = JSONObject()
        params["imId"] = imId
        // callEndType and callDuration are stored as numbers. Their meaning and units are defined
        // by the caller.
        params["callEndType"] = callEndType
        params["callDuration"] = callDuration
        return dealResp({ api.startCallEnd(params.body()) }, data)
    }

    /**
     * 拒绝或接听通话
     */
    suspend fun startCallHandle(
        imId: String, isAccept: String, platform: Int, data: RespStateData<RtcCallHandle>
    ) {
        val params = JSONObject()
        params["imId"] = imId
        // isAccept is sent as a String rather than a boolean, so the caller must pass the exact
        // value the endpoint takes.
        params["isAccept"] = isAccept
        params["platform"] = platform
        return dealResp({ api.startCallHandle(params.body()) }, data)
    }

    /**
     * 心跳包
     */
    suspend fun heart(
        imId: String, data: RespStateData<Any>
    ) {
        val params = JSONObject()
        params["imId"] = imId
        return dealResp({ api.heart(params.body()) }, data)
    }

    /**
     * 获取配置
     */
    suspend fun getConfigInfo(
        waAcctId: String, data: RespStateData<ConfigInfo>, callback: (ConfigInfo) -> Unit
    ) {
        // This is the only method without a request body. The callback goes to dealResp alongside
        // data.
        return dealResp({ api.getConfigInfo(waAcctId) }, data, callback)
    }

}
