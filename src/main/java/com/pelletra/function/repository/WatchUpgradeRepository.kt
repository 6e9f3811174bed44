/*
 * Sends watch upgrade requests through FuncApi, each passed to the inherited dealResp together
 * with a caller-supplied RespStateData. The info fetch hands its arguments straight to the API,
 * while the three update calls first build a fastjson JSONObject and convert it with body(). No
 * state is kept between calls.
 */
package com.pelletra.function.repository

import com.alibaba.fastjson.JSONObject
import com.pelletra.baselib.BaseRepository
import com.pelletra.baselib.RespStateData
import com.pelletra.common.ext.body
import com.pelletra.function.api.FuncApi
import com.pelletra.function.entity.WatchUpgradeInfo

/**
 * 手表升级数据仓库
 */
class WatchUpgradeRepository(private val api: FuncApi) : BaseRepository() {

    /**
     * 获取升级信息
     */
    suspend fun getUpgradeInfo(waAcctId: String, fromPopup: Int, data: RespStateData<WatchUpgradeInfo>) =
        dealResp({ api.getWatchUpgradeInfo(waAcctId, fromPopup) }, data)

    /**
     * 更新自动升级
     */
    suspend fun updateAutoUpgrade(
        waAcctId: String,
        autoUpgradeStatus: Int,
        autoUpgradePolice: Int,
        imei: String? = null,
        data: RespStateData<Any>
    ) {
        val json = JSONObject()
        // Sent as a number when the id parses as a Long, so "1024" becomes 1024; otherwise the
        // original string is kept, as with "abc".
        json["waAcctId"] = waAcctId.toLongOrNull() ?: waAcctId
        json["autoUpgradeStatus"] = autoUpgradeStatus
        json["autoUpgradePolice"] = autoUpgradePolice
        // Both null and whitespace-only imei values leave the field out of the body.
        if (!imei.isNullOrBlank()) {
            json["imei"] = imei
        }
        dealResp({ api.updateAutoUpgrade(json.body()) }, data)
    }

    /**
     * 手动升级
     */
    suspend fun manualUpgrade(waAcctId: String, versionId: Int, data: RespStateData<Any>) {
        val json = JSONObject()
        json["waAcctId"] = waAcctId.toLongOrNull() ?: waAcctId
        json["versionId"] = versionId
        dealResp({ api.manualUpgrade(json.body()) }, data)
    }

    /**
     * 已知悉升级失败
     */
    suspend fun knowUpgradeFailed(waAcctId: String, versionId: Int, data: RespStateData<Any>) {
        val json = JSONObject()
        // Unlike the two methods above, the id is always sent as a string here.
        json["waAcctId"] = waAcctId
        json["versionId"] = versionId
        dealResp({ api.knowUpgradeFailed(json.body()) }, data)
    }

}
