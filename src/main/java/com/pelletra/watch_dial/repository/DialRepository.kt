/*
 * Sends each watch-dial request through DialApi by handing the suspend call and the caller's
 * RespStateData to dealResp from BaseRepository. None of the methods returns a value, so any
 * result or error reaches the caller only through the RespStateData it passed in, as dealResp
 * handles it. Read calls pass their arguments straight to the api as parameters. Write calls first
 * build a fastjson JSONObject and send it as a request body through the body() extension. The only
 * shared state is the api reference, so the methods are independent and need no call order.
 */
package com.pelletra.watch_dial.repository

import com.alibaba.fastjson.JSONObject
import com.pelletra.baselib.BaseRepository
import com.pelletra.baselib.RespStateData
import com.pelletra.baselib.entity.DisableBean
import com.pelletra.baselib.entity.OnlineStatus
import com.pelletra.baselib.entity.Oss
import com.pelletra.common.ext.body
import com.pelletra.watch_dial.api.DialApi
import com.pelletra.watch_dial.entity.AvatarList
import com.pelletra.watch_dial.entity.BuyTheme
import com.pelletra.watch_dial.entity.DialBaseInfo
import com.pelletra.watch_dial.entity.DialCurrentResp
import com.pelletra.watch_dial.entity.DialHistoryListResp
import com.pelletra.watch_dial.entity.FuncOperationConfig
import com.pelletra.watch_dial.entity.HotTopicsResp
import com.pelletra.watch_dial.entity.PermanentUnlockResult
import com.pelletra.watch_dial.entity.SearchResultBean
import com.pelletra.watch_dial.entity.ThemeClassBean
import com.pelletra.watch_dial.entity.ThemeHomeListBean

/**
 * The DialApi is injected, so this class builds no client of its own and only shapes arguments for
 * the api.
 */
class DialRepository(private val api: DialApi) : BaseRepository() {


    suspend fun buyTheme(
        themeId: String,
        classId: String,
        waAcctId: String,
        data: RespStateData<BuyTheme>
    ) {
        // Only themeId and waAcctId go into the body, and both are sent as JSON strings.
        val json = JSONObject()
        json["themeId"] = themeId
        json["waAcctId"] = waAcctId
        // The lambda is passed uninvoked; the request runs only when dealResp calls it inside this
        // suspend function.
        dealResp({
            api.buyTheme(json.body())
        }, data)
    }

    suspend fun getAvatarList(data: RespStateData<AvatarList>) {
        dealResp({
            api.getAvatarList()
        }, data)
    }

    suspend fun searchResult(
        waAcctId: String,
        themeName: String,
        data: RespStateData<SearchResultBean>
    ) {
        dealResp({
            api.searchResult(waAcctId, themeName)
        }, data)
    }

    suspend fun getStoreDetail(
        waAcctId: String,
        classType: Int,
        themeOrAppId: Long,
        data: RespStateData<HotTopicsResp>
    ) {
        dealResp({
            api.getStoreDetail(waAcctId, classType, themeOrAppId)
        }, data)
    }

    suspend fun useTheme(
        waAcctId: String,
        classType: Int,
        themeId: Long,
        data: RespStateData<Any>
    ) {
        // Here themeId is a Long and classType an Int, so they serialize as JSON numbers, whereas
        // buyTheme sends themeId as a string.
        val json = JSONObject()
        json["themeId"] = themeId
        json["waAcctId"] = waAcctId
        json["classType"] = classType
        dealResp({
            api.useTheme(json.body())
        }, data)
    }

    suspend fun getClassType(waAcctId: String, data: RespStateData<ThemeClassBean>) {
        dealResp({
            api.getClassType(waAcctId)
        }, data)
    }

    suspend fun groupTypeList(
        waAcctId: String,
        classType: Int,
        data: RespStateData<ThemeHomeListBean>
    ) {
        dealResp({
            api.groupTypeList(waAcctId, classType)
        }, data)
    }

    /**
     * The paging values are forwarded unchecked, so the caller is responsible for their range and
     * base.
     */
    suspend fun themeList(
        waAcctId: String,
        groupType: String,
        pageNum: Int,
        pageSize: Int,
        data: RespStateData<ThemeHomeListBean>
    ) {
        dealResp({
            api.themeList(waAcctId, groupType, pageNum, pageSize)
        }, data)
    }

    suspend fun getOss(data: RespStateData<Oss>) {
        dealResp({
            api.getOss()
        }, data)
    }
    /**
     * The caller builds the whole body here, so its keys and values reach the api exactly as
     * given.
     */
    suspend fun saveDiyDial(
        json: JSONObject,
        data: RespStateData<PermanentUnlockResult>
    ) {
        dealResp({
            api.saveDiyDial(json.body())
        }, data)
    }

    suspend fun getDialBaseInfo(waAcctId: String, data: RespStateData<DialBaseInfo>) {
        dealResp({
            api.getDialBaseInfo(waAcctId)
        }, data)
    }

    suspend fun nowTimeDisabled(waAcctId: String, data: RespStateData<DisableBean>) {
        dealResp({
            api.nowTimeDisabled(waAcctId)
        }, data)
    }

    suspend fun getFuncOperationConfig(
        funcId: String,
        waAcctId: String,
        data: RespStateData<FuncOperationConfig>
    ) {
        dealResp({
            api.getFuncOperationConfig(funcId, waAcctId)
        }, data)
    }

    suspend fun permanentUnlockDial(
        funcId: Int,
        waAcctId: String,
        data: RespStateData<PermanentUnlockResult>
    ) {
        // Using put inside apply fills the same map that the index operator fills in buyTheme;
        // funcId stays numeric.
        val json = JSONObject().apply {
            put("funcId", funcId)
            put("waAcctId", waAcctId)
        }
        dealResp({
            api.permanentUnlockDial(json.body())
        }, data)
    }

    suspend fun homeState(waAcctId: String, data: RespStateData<OnlineStatus>) {
        dealResp({
            api.homeState(waAcctId)
        }, data)
    }

    suspend fun getDialHistoryList(
        waAcctId: String,
        pageNum: Int,
        pageSize: Int,
        data: RespStateData<DialHistoryListResp>
    ) {
        dealResp({
            api.getDialHistoryList(waAcctId, pageNum, pageSize)
        }, data)
    }

    /**
     * The body carries the account and the dial, in contrast to deleteDialHistory, which sends
     * only the dial.
     */
    suspend fun installDialHistory(dialId: String,waAcctId: String, data: RespStateData<Any>) {
        val json = JSONObject().apply {
            put("waAcctId", waAcctId)
            put("dialId", dialId)
        }
        dealResp({
            api.installDialHistory(json.body())
        }, data)
    }

    /**
     * The only key in the body is dialId; no account id is added here.
     */
    suspend fun deleteDialHistory(dialId: String, data: RespStateData<Any>) {
        val json = JSONObject().apply {
            put("dialId", dialId)
        }
        dealResp({
            api.deleteDialHistory(json.body())
        }, data)
    }

    /**
     * The account id goes as a plain argument, like the other read calls, with no JSON body.
     */
    suspend fun getDialCurrent(waAcctId: String, data: RespStateData<DialCurrentResp>) {
        dealResp({
            api.getDialCurrent(waAcctId)
        }, data)
    }


}
