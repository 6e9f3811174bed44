/*
 * Wraps the location and geofence endpoints of LocationApi, so callers supply account ids or
 * payloads plus a RespStateData holder and receive the outcome through BaseRepository's dealResp.
 * Some calls pass their arguments straight to the api. Others first build a fastjson JSONObject
 * and turn it into a request body with the body() extension. Every method gives dealResp a lambda
 * rather than a finished call, so the request runs only when dealResp invokes it. The class keeps
 * no state between calls apart from the injected api.
 */
package com.pelletra.function.repository

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.pelletra.baselib.BaseRepository
import com.pelletra.baselib.RespStateData
import com.pelletra.baselib.entity.OnlineStatus
import com.pelletra.common.ext.body
import com.pelletra.function.api.LocationApi
import com.pelletra.function.entity.AtlasList
import com.pelletra.function.entity.CorrInfo
import com.pelletra.function.entity.CorrList
import com.pelletra.function.entity.FenceInfo
import com.pelletra.function.entity.FenceList
import com.pelletra.function.entity.LocList
import com.pelletra.function.entity.Location
import com.pelletra.function.entity.LogList
import com.pelletra.function.entity.Rate

class LocationRepository(private val api: LocationApi) : BaseRepository() {

    suspend fun getFenceList(
        waAcctId: String,
        data: RespStateData<FenceList>,
    ) = dealResp({
        api.getFenceList(
            waAcctId,
        )
    }, data)


    suspend fun getAtlasList(
        waAcctId: String,
        data: RespStateData<AtlasList>,
    ) = dealResp({
        api.getAtlasList(
            waAcctId,
        )
    }, data)


    suspend fun addFence(
        waAcctId: String,
        fenceInfo: FenceInfo,
        data: RespStateData<Any>,
    ) {
        val json = JSONObject()
        json["waAcctId"] = waAcctId
        // The whole FenceInfo object is nested under "fenceInfo" and serialized along with the
        // account id when body() builds the request.
        json["fenceInfo"] = fenceInfo
        return dealResp({ api.addFence(json.body()) }, data)
    }


    suspend fun updateFence(
        waAcctId: String,
        fenceInfo: FenceInfo,
        data: RespStateData<Any>,
    ) {
        val json = JSONObject()
        json["waAcctId"] = waAcctId
        // Unlike addFence, the same FenceInfo type is placed under the key "fenceUpdate" here.
        json["fenceUpdate"] = fenceInfo
        return dealResp({ api.updateFence(json.body()) }, data)
    }


    suspend fun updateStatus(
        waAcctId: String,
        fenceId: String,
        status: Int,
        data: RespStateData<Any>,
    ) {
        val json = JSONObject()
        json["waAcctId"] = waAcctId
        json["fenceId"] = fenceId
        // The status is sent as a plain integer alongside the two ids.
        json["status"] = status
        return dealResp({ api.updateStatus(json.body()) }, data)
    }


    suspend fun getFenceLog(
        waAcctId: String,
        pageSize: Int,
        pageNum: Int,
        data: RespStateData<LogList>,
    ) = dealResp({
        // The api takes pageNum before pageSize, which is the reverse of this method's parameter
        // order, so the two are swapped at this call.
        api.getFenceLog(
            waAcctId,
            pageNum,
            pageSize
        )
    }, data)


    suspend fun delFenceLog(
        ids: JSONArray,
        data: RespStateData<Any>,
    ) {
        // ordered JSON object
        val json = JSONObject(true)
        // The body carries only the log ids; no account id is sent with this deletion.
        json["logIdList"] = ids
        return dealResp({ api.delFenceLog(json.body()) }, data)
    }


    suspend fun deleteFence(
        waAcctId: String,
        fenceId: String,
        data: RespStateData<Any>,
    ) {
        // Both ids go to the api as plain arguments rather than in a JSON body.
        return dealResp({ api.deleteFence(waAcctId, fenceId) }, data)
    }


    suspend fun getRateInfo(
        waAcctId: String,
        data: RespStateData<Rate>,
    ) = dealResp({
        api.getRateInfo(waAcctId)
    }, data)


    suspend fun setRate(
        waAcctId: String,
        frequency: Int,
        data: RespStateData<Any>,
    ) {
        val json = JSONObject()
        json["waAcctId"] = waAcctId
        json["frequency"] = frequency
        return dealResp({ api.setRate(json.body()) }, data)
    }


    suspend fun getLocList(
        waAcctId: String,
        date: String,
        data: RespStateData<LocList>,
    ) = dealResp({ api.getLocList(waAcctId, date) }, data)


    suspend fun location(
        waAcctId: String,
        data: RespStateData<Location>,
    ) = dealResp({ api.location(waAcctId) }, data)


    suspend fun queryCorr(
        waAcctId: String,
        data: RespStateData<CorrList>,
    ) = dealResp({
        api.queryCorr(
            waAcctId
        )
    }, data)


    suspend fun deleteCorr(
        correctionIds: ArrayList<String>,
        data: RespStateData<Any>,
    ) {
        val json = JSONObject()
        // The list is nested as a JSON array under "correctionIds".
        json["correctionIds"] = correctionIds
        return dealResp({ api.deleteCorr(json.body()) }, data)
    }


    suspend fun submitCorr(
        corr: CorrInfo,
        data: RespStateData<Any>,
    ) {
        // fastjson turns the bean into a JSONObject keyed by CorrInfo's properties; the cast
        // throws ClassCastException if toJSON returns any other type.
        val json = JSON.toJSON(corr) as JSONObject
        return dealResp({ api.submitCorr(json.body()) }, data)
    }


    suspend fun homeState(
        waAcctId: String,
        data: RespStateData<OnlineStatus>
    ) = dealResp({ api.homeState(waAcctId) }, data)
}
