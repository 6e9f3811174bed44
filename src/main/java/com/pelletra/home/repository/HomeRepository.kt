/*
 * Wraps HomeApi requests for the home screen, watch binding, guardians, watch modes and
 * statistics, with one suspend method per request. Each method hands the API call to the inherited
 * dealResp as an unevaluated lambda, together with the caller's RespStateData. Methods with
 * form-style payloads first build a fastjson JSONObject and turn it into a request body with the
 * body() extension. The other methods pass path or query values straight through. The class holds
 * no state besides the api reference, and a few methods also forward a typed callback to dealResp.
 */
package com.pelletra.home.repository

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.pelletra.baselib.BaseRepository
import com.pelletra.baselib.RespStateData
import com.pelletra.baselib.entity.BroadList
import com.pelletra.baselib.entity.CoordinateConversion
import com.pelletra.baselib.entity.DisableBean
import com.pelletra.baselib.entity.EntranceStatusBean
import com.pelletra.baselib.entity.ForbiddenBean
import com.pelletra.baselib.entity.Guardian
import com.pelletra.baselib.entity.Home
import com.pelletra.baselib.entity.Location
import com.pelletra.baselib.entity.OnlineStatus
import com.pelletra.baselib.entity.Rate
import com.pelletra.common.ext.body
import com.pelletra.home.api.HomeApi
import com.pelletra.home.entity.BabyInfo
import com.pelletra.home.entity.BindMessageList
import com.pelletra.home.entity.BindStatus
import com.pelletra.home.entity.Check
import com.pelletra.home.entity.NoticeList

/**
 * The injected api is the only field, and every method below reaches the network only through it.
 */
class HomeRepository(private val api: HomeApi) : BaseRepository() {
    /**
     * 首页数据
     */
    suspend fun getHome(data: RespStateData<Home>) {
        // The call is wrapped in a lambda so that dealResp controls when it runs. The method
        // itself returns nothing, so callers read the outcome from data.
        dealResp({ api.getHome() }, data)
    }

    /**
     * 刷新单个手表
     */
    suspend fun refresh(waAcctId: String, data: RespStateData<Home>) {
        dealResp({ api.refresh(waAcctId) }, data)
    }

    /**
     * 绑定手表
     */
    suspend fun bind(
        name: String,
        avatar: String,
        waAcctId: String,
        gender: String,
        age: String,
        watchTel: String,
        familyShortTel: String,
        height: String,
        weight: String,
        step: String,
        relation: String,
        data: RespStateData<Any>
    ) {
        // The keys are the server field names, and some differ from the parameter names: name is
        // sent as "username" and relation as "guardianRemark".
        val json = JSONObject()
        json.put("username", name)
        json.put("avatar", avatar)
        json.put("waAcctId", waAcctId)
        // Maps the display gender to a numeric sex code. "男" gives 1, and "女" or any other text
        // gives 2.
        when (gender) {
            "男" -> {
                json.put("sex", 1)
            }
            "女" -> {
                json.put("sex", 2)
            }
            else -> {
                json.put("sex", 2)
            }
        }
        json.put("age", age)
        json.put("watchTel", watchTel)
        json.put("familyShortTel", familyShortTel)
        json.put("height", height)
        json.put("weight", weight)
        json.put("step", step)
        json.put("guardianRemark", relation)
        // The lambda captures json after every field has been put, so body() converts the complete
        // object when dealResp invokes it.
        dealResp({ api.bind(json.body()) }, data)
    }

    /**
     * 绑定手表状态
     */
    suspend fun getBindStatus(waAcctId: String, data: RespStateData<BindStatus>) {
        dealResp({ api.getBindStatus(waAcctId) }, data)
    }

    /**
     * 授权 or 绑定验证码
     */
    suspend fun check(
        pageId: Int,
        waAcctId: String,
        verificationCode: String,
        data: RespStateData<Check>
    ) {
        // pageId is sent as a number without any validation, alongside the account id and the
        // entered code.
        val json = JSONObject()
        json.put("pageId", pageId)
        json.put("waAcctId", waAcctId)
        json.put("verificationCode", verificationCode)
        dealResp({ api.check(json.body()) }, data)
    }

    /**
     * 获取验证码
     */
    suspend fun newCheck(mutableMap: Map<String, String>, data: RespStateData<Check>) {
        // Serialises the map to a JSON string and parses it back into a JSONObject so that body()
        // can be applied. For example, mapOf("waAcctId" to "7") yields {"waAcctId":"7"}, and an
        // empty map yields {}.
        val json = JSON.parseObject(JSON.toJSONString(mutableMap))
        dealResp({ api.newCheck(json.body()) }, data)
    }

    /**
     * 解除授权
     */
    suspend fun unlockRtos(mutableMap: Map<String, String>, data: RespStateData<Check>) {
        // Uses the same map-to-JSONObject round trip as newCheck, but sends it to the unlockRtos
        // endpoint.
        val json = JSON.parseObject(JSON.toJSONString(mutableMap))
        dealResp({ api.unlockRtos(json.body()) }, data)
    }

    /**
     * 宝贝信息
     */
    suspend fun getBabyInfo(waAcctId: String, data: RespStateData<BabyInfo>) {
        dealResp({ api.getBabyInfo(waAcctId) }, data)
    }

    /**
     * 宝贝信息
     */
    suspend fun getBabyInfoV2(waAcctId: String, data: RespStateData<BabyInfo>) {
        // Takes the same parameters and result type as getBabyInfo but calls the V2 endpoint, so
        // the caller decides which one to use.
        dealResp({ api.getBabyInfoV2(waAcctId) }, data)
    }

    /**
     * 发送广播
     * waAcctId 手表账号id
     * appUserId 发送者id
     * postscript 附言
     * relation 关系备注
     */
    suspend fun sendBroadcast(
        waAcctId: String,
        appUserId: String,
        postscript: String,
        relation: String,
        applyUserId: String,
        data: RespStateData<Any>
    ) {
        val json = JSONObject()
        json.put("waAcctId", waAcctId)
        // The appUserId parameter is sent under the key "adminUserId", while applyUserId keeps its
        // own name.
        json.put("adminUserId", appUserId)
        json.put("postscript", postscript)
        json.put("relation", relation)
        json.put("applyUserId", applyUserId)
        dealResp({ api.sendBroadcast(json.body()) }, data)
    }

    /**
     * Fetches the Guardian record for one watch account by id, with no request body.
     */
    suspend fun getWatchAdmin(waAcctId: String, data: RespStateData<Guardian>) {
        dealResp({ api.getWatchAdmin(waAcctId) }, data)
    }

    /**
     * 首页信息
     */
    suspend fun getHomeInfo(data: RespStateData<Any>) {
        dealResp({ api.getHomeInfo() }, data)
    }

    /**
     * Requests the Location of the watch with the given account id.
     */
    suspend fun location(
        waAcctId: String,
        data: RespStateData<Location>
    ) {
        dealResp({ api.location(waAcctId) }, data)
    }

    /**
     * 编辑宝贝信息
     */
    suspend fun update(
        username: String,
        avatar: String,
        waAcctId: String,
        gender: String,
        age: String,
        number: String,
        familyShortTel: String,
        height: String,
        weight: String,
        step: String,
        data: RespStateData<Any>
    ) {
        // Builds the same fields as bind except guardianRemark. The number parameter is sent as
        // "watchTel".
        val json = JSONObject()
        json.put("username", username)
        json.put("avatar", avatar)
        json.put("waAcctId", waAcctId)
        // Uses the same rule as bind: only "男" yields 1, and everything else yields 2.
        when (gender) {
            "男" -> {
                json.put("sex", 1)
            }
            "女" -> {
                json.put("sex", 2)
            }
            else -> {
                json.put("sex", 2)
            }
        }
        json.put("age", age)
        json.put("watchTel", number)
        json.put("familyShortTel", familyShortTel)
        json.put("height", height)
        json.put("weight", weight)
        json.put("step", step)
        dealResp({ api.updateBaby(json.body()) }, data)
    }

    /**
     * 获取通知列表
     */
    suspend fun getNoticeList(
        waAcctId: String,
        pageSize: Int,
        pageNum: Int,
        data: RespStateData<NoticeList>
    ) {
        // HomeApi takes pageNum before pageSize, so the arguments are swapped relative to this
        // method's parameters. For example, getNoticeList(id, 20, 1, d) requests page 1 with 20
        // items.
        dealResp({ api.getNoticeList(waAcctId, pageNum, pageSize) }, data)
    }

    /**
     * 广播信息
     */
    suspend fun getBroadcast(data: RespStateData<BroadList>) {
        dealResp({ api.getBroadcast() }, data)
    }

    /**
     * 广播列表
     */
    suspend fun getBindMsgList(waAcctId: String, data: RespStateData<BindMessageList>) {
        dealResp({ api.getBindMsgList(waAcctId) }, data)
    }

    /**
     * 宝贝在线状态信息
     */
    suspend fun homeState(waAcctId: String, data: RespStateData<OnlineStatus>) {
        dealResp({ api.homeState(waAcctId) }, data)
    }

    /**
     * 授权手表/协管/取消授权/解除绑定 绑定手表 的处理
     * @param waAcctId 手表id
     * @param appUserId 用户id
     * @param handleResult 1.（绑定）同意 2.（绑定）不同意 3.（授权）同意 4.（授权）不同意 5.(解绑) 同意 6.(解绑) 不同意
     */
    suspend fun handleGuardian(
        waAcctId: String,
        appUserId: String,
        handleResult: Int,
        data: RespStateData<Any>
    ) {
        // handleResult is sent unchanged. The codes 1 to 6 listed above are not checked here, so a
        // value outside that range reaches the server as is.
        val json = JSONObject()
        json.put("waAcctId", waAcctId)
        json.put("appUserId", appUserId)
        json.put("handleResult", handleResult)
        dealResp({ api.handleGuardian(json.body()) }, data)
    }

    /**
     * 手表头像编辑
     */
    suspend fun homeUpdateAvatar(waAcctId: String, avatar: String, data: RespStateData<Any>) {
        val json = JSONObject()
        json.put("waAcctId", waAcctId)
        json.put("avatar", avatar)
        dealResp({ api.homeUpdateAvatar(json.body()) }, data)
    }

    /**
     * 删除宝贝
     */
    suspend fun delInfo(waAcctId: String, data: RespStateData<Any>) {
        // Deletes by account id alone, with no request body.
        dealResp({ api.delInfo(waAcctId) }, data)
    }


    /**
     * 设置模式 处理
     * @param waAcctId 手表id
     * @param watchModel 处理模式 1：暂时留在监护模式 2：暂时留在上课模式 3：正常切换模式  4：取消切换模式
     * @param userChoice 用户操作 1：关闭监护模式 2：关闭上课模式 3：开启监护模式 4：开启上课模式
     */
    suspend fun modelHandle(
        waAcctId: String,
        watchModel: Int,
        userChoice: Int,
        data: RespStateData<Any>
    ) {
        // watchModel and userChoice are forwarded as given. Their 1 to 4 meanings are listed
        // above, and neither value is range-checked.
        val json = JSONObject()
        json.put("waAcctId", waAcctId)
        json.put("watchModel", watchModel)
        json.put("userChoice", userChoice)
        dealResp({ api.modelHandle(json.body()) }, data)
    }

    /**
     * 上课存在判断
     * @param waAcctld 手表id
     */
    suspend fun nowTimeDisabled(waAcctld: String?, data: RespStateData<DisableBean>, callback: (DisableBean) -> Unit){
        // A null id is sent as an empty string. The callback goes to dealResp alongside data.
        dealResp({api.nowTimeDisabled(waAcctld ?: "")},data, callback)
    }

    /**
     * 拉黑存在判断
     * @param friendUserId 好友id
     */
    suspend fun forbiddenStatus(friendUserId: String?, applicationId : String?, data: RespStateData<ForbiddenBean>, callback: (ForbiddenBean) -> Unit){
        // Both nullable ids fall back to empty strings before the call. For example,
        // forbiddenStatus(null, "a", d, cb) sends "" and "a".
        dealResp({api.forbiddenStatus(friendUserId ?: "",applicationId ?: "")},data, callback)
    }

    /**
     * 坐标系转换
     * @param longitude 经度
     * @param latitude 纬度
     */
    suspend fun coordinateSystemConversion(longitude: String?, latitude: String?, data: RespStateData<CoordinateConversion>, callback: (CoordinateConversion) -> Unit){
        // Unlike the two methods above, this one forwards longitude and latitude still nullable,
        // because the HomeApi signature accepts nullable values.
        dealResp({api.coordinateSystemConversion(longitude, latitude)},data, callback)
    }

    /**
     * 获取功能入口
     */
    suspend fun getEntrance(data: RespStateData<EntranceStatusBean>){
        // getEntrance calls api.entrance() and sends no parameters.
        dealResp({api.entrance()},data)
    }

    /**
     * Requests the Rate data for one watch account.
     */
    suspend fun getRateInfo(
        waAcctId: String,
        data: RespStateData<Rate>
    ) {
        dealResp({ api.getRateInfo(waAcctId) }, data)
    }

    /**
     * Opening and closing the dialog count post the same one-field body {"waAcctId": ...}, but to
     * separate endpoints.
     */
    suspend fun dialogCountOpen(
        waAcctId: String,
        data: RespStateData<Any>
    ) {
        val json = JSONObject()
        json.put("waAcctId", waAcctId)
        dealResp({ api.dialogCountOpen(json.body()) }, data)
    }

    /**
     * Mirrors dialogCountOpen field for field and differs only in the endpoint.
     */
    suspend fun dialogCountClose(
        waAcctId: String,
        data: RespStateData<Any>
    ) {
        val json = JSONObject()
        json.put("waAcctId", waAcctId)
        dealResp({ api.dialogCountClose(json.body()) }, data)
    }

    suspend fun pointEnterCount(
        data: RespStateData<Any>
    ) {
        // An empty JSONObject is still sent, so the endpoint receives the body {}.
        val json = JSONObject()
        dealResp({ api.pointEnterCount(json.body()) }, data)
    }

    //统计消息展示数量
    suspend fun statisticsShowCount(msgType: String, data: RespStateData<Any>) {
        // msgType is sent unchanged. The show and click counters build identical bodies and differ
        // only in the endpoint.
        val json = JSONObject()
        json.put("msgType", msgType)
        dealResp({ api.statisticsShowCount(json.body()) }, data)
    }

    //统计消息点击数量
    suspend fun statisticsClickCount(msgType: String, data: RespStateData<Any>) {
        val json = JSONObject()
        json.put("msgType", msgType)
        dealResp({ api.statisticsClickCount(json.body()) }, data)
    }

    //获取可升版信息
    suspend fun getWatchUpgradeInfo(waAcctId: String, fromPopup: Int, data: RespStateData<Any>) {
        // fromPopup is forwarded as an Int together with the account id, with no request body.
        dealResp({ api.getWatchUpgradeInfo(waAcctId, fromPopup) }, data)
    }
}
