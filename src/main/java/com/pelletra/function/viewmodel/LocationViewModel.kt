/*
 * Exposes location, geofence, rate, common-address and online-status requests to the UI by passing
 * each call to launch from BaseViewModel, where the repository receives the caller's arguments
 * plus a RespStateData holder to fill. Read calls each have their own holder, while every write
 * call shares the single data holder, so an observer of data cannot tell which write produced a
 * result. No call returns its result directly; callers observe the holders.
 */
package com.pelletra.function.viewmodel

import com.alibaba.fastjson.JSONArray
import com.pelletra.baselib.BaseViewModel
import com.pelletra.baselib.RespStateData
import com.pelletra.baselib.entity.OnlineStatus
import com.pelletra.function.entity.AtlasList
import com.pelletra.function.entity.CorrInfo
import com.pelletra.function.entity.CorrList
import com.pelletra.function.entity.FenceInfo
import com.pelletra.function.entity.FenceList
import com.pelletra.function.entity.LocList
import com.pelletra.function.entity.Location
import com.pelletra.function.entity.LogList
import com.pelletra.function.entity.Rate
import com.pelletra.function.repository.LocationRepository

class LocationViewModel(private val rep: LocationRepository) : BaseViewModel() {

    val fenceList = RespStateData<FenceList>()
    fun getFenceList(waAcctId: String) = launch {
        rep.getFenceList(waAcctId, fenceList)
    }

    var atlas = RespStateData<AtlasList>()
    fun getAtlasList(waAcctId: String) = launch {
        rep.getAtlasList(waAcctId, atlas)
    }

    var log = RespStateData<LogList>()
    /**
     * Defaults give page 1 with 20 rows; note the repository takes pageSize before pageNum, the
     * reverse of this signature.
     */
    fun getFenceLog(waAcctId: String, pageNum: Int = 1, pageSize: Int = 20) = launch {
        rep.getFenceLog(waAcctId, pageSize, pageNum, log)
    }

    /**
     * Shared by delFenceLog, addFence, updateFence, updateStatus, deleteFence, setRate, submitCorr
     * and deleteCorr.
     */
    val data = RespStateData<Any>()
    fun delFenceLog(ids: JSONArray) = launch {
        rep.delFenceLog(ids, data)
    }

    fun addFence(waAcctId: String, fenceInfo: FenceInfo) = launch {
        rep.addFence(waAcctId, fenceInfo, data)
    }

    fun updateFence(waAcctId: String, fenceInfo: FenceInfo) = launch {
        rep.updateFence(waAcctId, fenceInfo, data)
    }

    fun updateStatus(waAcctId: String, fenceId: String, status: Int) = launch {
        rep.updateStatus(waAcctId, fenceId, status, data)
    }

    /**
     * Keyed by mei rather than waAcctId, unlike the other fence calls.
     */
    fun deleteFence(mei: String, fenceId: String) = launch {
        rep.deleteFence(mei, fenceId, data)
    }

    /**
     * Filled by getRateInfo, which is keyed by mei; setRate is keyed by waAcctId and reports into
     * data, not here.
     */
    val rate = RespStateData<Rate>()
    fun getRateInfo(mei: String) = launch {
        rep.getRateInfo(mei, rate)
    }

    fun setRate(waAcctId: String, frequency: Int) = launch {
        rep.setRate(waAcctId, frequency, data)
    }

    val locList = RespStateData<LocList>()
    fun getLocList(waAcctId: String, date: String) = launch {//查历史轨迹
        rep.getLocList(waAcctId, date, locList)
    }

    val location = RespStateData<Location>()
    fun location(waAcctId: String) = launch {//手动定位
        rep.location(waAcctId, location)
    }

    val corrList = RespStateData<CorrList>()
    /**
     * Unlike the expression-bodied methods above, this and the next three wrap launch in a block,
     * so they return Unit.
     */
    fun queryCorr(waAcctId: String) {//查询常用地址
        launch {
            rep.queryCorr(waAcctId, corrList)
        }
    }

    fun submitCorr(corr: CorrInfo) {//修改 添加常用地址
        launch {
            rep.submitCorr(corr, data)
        }
    }

    fun deleteCorr(correctionIds: ArrayList<String>) {//删除常用地址
        launch {
            rep.deleteCorr(correctionIds, data)
        }
    }

    val status = RespStateData<OnlineStatus>()
    fun homeState(waAcctId: String) {
        launch {
            rep.homeState(waAcctId, status)
        }
    }
}
