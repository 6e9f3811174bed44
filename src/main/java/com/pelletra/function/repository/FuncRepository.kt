/*
 * Wraps each FuncApi endpoint in a suspend method that passes the api call, as a lambda, to
 * BaseRepository's dealResp with a caller-supplied RespStateData, so results reach the caller
 * through that holder and not through a return value. Read methods pass ids, paging values and
 * other arguments straight to the api. Write methods first fill a fastjson JSONObject, convert it
 * with body(), and send that. The api call runs only when dealResp invokes the lambda. The class
 * itself holds only the injected api, so its methods need no call order.
 */
package com.pelletra.function.repository

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.pelletra.baselib.BaseRepository
import com.pelletra.baselib.RespStateData
import com.pelletra.baselib.entity.DisableBean
import com.pelletra.baselib.entity.Guardian
import com.pelletra.baselib.entity.GuardianList
import com.pelletra.common.ext.body
import com.pelletra.function.api.FuncApi
import com.pelletra.function.dialog.WeeklyReportDialogStatus
import com.pelletra.function.entity.App
import com.pelletra.function.entity.AppDisableItem
import com.pelletra.function.entity.AppDisableList
import com.pelletra.function.entity.AppList
import com.pelletra.function.entity.Check
import com.pelletra.function.entity.Close
import com.pelletra.function.entity.CloseStatus
import com.pelletra.function.entity.Firmware
import com.pelletra.function.entity.History
import com.pelletra.function.entity.Intercept
import com.pelletra.function.entity.Message
import com.pelletra.function.entity.OpenStatus
import com.pelletra.function.entity.RankingList
import com.pelletra.function.entity.ResultCaptcha
import com.pelletra.function.entity.SmsList
import com.pelletra.function.entity.Step
import com.pelletra.function.entity.SyncStatusBean
import com.pelletra.function.entity.TelList
import com.pelletra.function.entity.TemContent
import com.pelletra.function.entity.Temperature
import com.pelletra.function.entity.UnbindList
import com.pelletra.function.entity.V2Home
import com.pelletra.function.entity.WechatContactList

class FuncRepository(private val api: FuncApi) : BaseRepository() {
     suspend fun dialogCountOpen(waAcctId: String?, data: RespStateData<Any>) {
         // The no-argument JSONObject uses an unordered map, so key order in this body is not
         // fixed, unlike the JSONObject(true) bodies further down.
         val fastJson = JSONObject()
         // A null waAcctId is stored as a null entry; nothing here rejects it.
         fastJson["waAcctId"] = waAcctId
         dealResp({api.dialogCountOpen(fastJson.body())}, data)
     }

     suspend fun dialogCountClose(waAcctId: String?, data: RespStateData<Any>) {
         val fastJson = JSONObject()
         fastJson["waAcctId"] = waAcctId
         // This body is the same as in dialogCountOpen and only the endpoint differs, so a payload
         // change must be made in both methods.
         dealResp({api.dialogCountClose(fastJson.body())}, data)
     }

    suspend fun getWeeklyReportDialogStatus(data: RespStateData<WeeklyReportDialogStatus>) {
        dealResp({api.getWeeklyReportDialogStatus()}, data)
    }

     suspend fun weeklyReportShowCount(statisticsType: String?, data: RespStateData<Any>) {
         val fastJson = JSONObject()
         fastJson["statisticsType"] = statisticsType
         // weeklyReportClickCount below sends this same one-key body, with statisticsType
         // forwarded unchanged.
         dealResp({api.weeklyReportShowCount(fastJson.body())}, data)
     }

     suspend fun weeklyReportClickCount(statisticsType: String?, data: RespStateData<Any>) {
         val fastJson = JSONObject()
         fastJson["statisticsType"] = statisticsType
         dealResp({api.weeklyReportClickCount(fastJson.body())}, data)
     }

    suspend fun getV2FunHome(waAcctId: String, pageId: Int, data: RespStateData<V2Home>) {
        // The values go to the api as call arguments rather than in a JSON body, and the api
        // method is spelled getV2FuncHome.
        dealResp({api.getV2FuncHome(waAcctId, pageId)}, data)
    }

    suspend fun setIntercept(waAcctId: String, status:Int, data: RespStateData<Any>) {
        // status is wrapped in an Intercept, so the body's status key holds that object and not
        // the raw Int.
        val intercept = Intercept(status)
        val fastJson = JSONObject()
        fastJson["waAcctId"] = waAcctId
        fastJson["status"] = intercept
        dealResp({api.setIntercept(fastJson.body())}, data)
    }

    suspend fun getIntercept(
        waAcctId: String,
        data: RespStateData<Intercept>
    ) {
        dealResp({api.getIntercept(waAcctId)}, data)
    }

    suspend fun setMessage(waAcctId: String, status:Int, data: RespStateData<Any>) {
        // Intercept is also the wrapper here, even though getMessage reads back a Message, so both
        // set calls produce the same nested status shape.
        val intercept = Intercept(status)
        val fastJson = JSONObject()
        fastJson["waAcctId"] = waAcctId
        fastJson["status"] = intercept
        dealResp({api.setMessage(fastJson.body())}, data)
    }

    suspend fun getMessage(
        waAcctId: String,
        data: RespStateData<Message>
    ) {
        dealResp({api.getMessage(waAcctId)}, data)
    }

    suspend fun close(waAcctId: String, openStatus: OpenStatus?,
                      closeStatus: CloseStatus, data: RespStateData<Any>) {
        val fastJson = JSONObject()
        fastJson["waAcctId"] = waAcctId
        // openStatus may be null and is stored as is, while closeStatus is non-null by type.
        fastJson["openStatus"] = openStatus
        fastJson["closeStatus"] = closeStatus
        dealResp({api.close(fastJson.body())}, data)
    }


    suspend fun getTiming(
        waAcctId: String,
        data: RespStateData<Close>
    ) {
        dealResp({api.getTiming(waAcctId)}, data)
    }


    suspend fun find(
        waAcctId: String,
        data: RespStateData<Any>
    ) {
        val fastJson = JSONObject()
        fastJson["waAcctId"] = waAcctId
        // Only the account id is sent, so the endpoint alone decides what action find and shutdown
        // perform.
        dealResp({api.find(fastJson.body())}, data)
    }

    suspend fun shutdown(
        waAcctId: String,
        data: RespStateData<Any>
    ) {
        val fastJson = JSONObject()
        fastJson["waAcctId"] = waAcctId
        dealResp({api.shutdown(fastJson.body())}, data)
    }

    suspend fun getFirmware(
        waAcctId: String,
        data: RespStateData<Firmware>
    ){
        dealResp({api.getFirmware(waAcctId)},data)
    }


    suspend fun getSosV2(waAcctId: String, data: RespStateData<TelList>) {
        dealResp({api.getSosV2(waAcctId)},data)
    }

    suspend fun update(waAcctId: String?,telList:List<String?> , data: RespStateData<Any>) {
        val fastJson = JSONObject()
        // update and commit build identical bodies, and telList may contain null entries. The two
        // methods differ only in which endpoint they call.
        fastJson["telList"] = telList
        fastJson["waAcctId"] = waAcctId
        dealResp({api.update(fastJson.body())},data)
    }

    suspend fun commit(waAcctId: String?,telList:List<String?>, data: RespStateData<Any>) {
        val fastJson = JSONObject()
        fastJson["telList"] = telList
        fastJson["waAcctId"] = waAcctId
        dealResp({api.commit(fastJson.body())},data)
    }

    suspend fun syncStatus(waAcctId: String, data: RespStateData<SyncStatusBean>) {
        dealResp({api.syncStatus(waAcctId)},data)
    }

    suspend fun step(waAcctId: String, data: RespStateData<Step>) {
        dealResp({api.step(waAcctId)},data)
    }

    suspend fun getRanking(waAcctId: String, data: RespStateData<RankingList>) {
        dealResp({api.getRanking(waAcctId)},data)
    }

    suspend fun getHistory(waAcctId: String, data: RespStateData<Any>) {
        dealResp({api.getHistory(waAcctId)},data)
    }

    suspend fun stepSave(waAcctId: String, stepNum: String, data: RespStateData<Any>) {
        val fastJson = JSONObject()
        fastJson["waAcctId"] = waAcctId
        // stepNum is a String, so it is written as a JSON string and not as a number.
        fastJson["stepNum"] = stepNum
        dealResp({api.stepSave(fastJson.body())},data)
    }

    suspend fun getAppList(waAcctId: String, data: RespStateData<App>) {
        dealResp({api.getAppList(waAcctId)},data)
    }

    suspend fun updateApp(waAcctId: String, appMonitorList: List<AppList>, data: RespStateData<Any>) {
        // JSONObject(true) is fastjson's ordered form, backed by a LinkedHashMap, so keys are
        // written in insertion order: waAcctId first, then appMonitorList.
        val fastJson = JSONObject(true)
        fastJson["waAcctId"] = waAcctId
        fastJson["appMonitorList"] = appMonitorList
        dealResp({api.updateApp(fastJson.body())},data)
    }

    suspend fun getSmsList(
        waAcctId: String,
        sender: String,
        pageNum: Int,
        pageSize: Int,
        data: RespStateData<SmsList>
    ) {
        // The paging values are passed through unchecked, so any range rules are left to the
        // server.
        dealResp({api.getSmsList(waAcctId,sender,pageNum,pageSize)},data)
    }

    suspend fun getGroupSmsList(waAcctId: String, pageNum: Int, pageSize: Int, data: RespStateData<SmsList>) {
        dealResp({api.getGroupSmsList(waAcctId,pageNum,pageSize)},data)
    }

    suspend fun batch(waAcctId: String, ids: JSONArray?, data: RespStateData<Any>) {
        val fastJson = JSONObject(true)
        fastJson["waAcctId"] = waAcctId
        // The ids array is stored under the senders key. A null array becomes a null entry.
        fastJson["senders"] = ids
        dealResp({api.batch(fastJson.body())},data)
    }


    suspend fun getGuardianList(waAcctId: String, data: RespStateData<GuardianList>) {
        // This calls the V2 list endpoint, although the method name has no V2 suffix.
        dealResp({api.getGuardianListV2(waAcctId)},data)
    }

    suspend fun getGuardianInfo(waAcctId: String, gId: String, data: RespStateData<Guardian>) {
        dealResp({api.getGuardianInfo(waAcctId,gId)},data)
    }

    suspend fun getGuardianInfoV2(waAcctId: String, gId: String, data: RespStateData<Guardian>) {
        dealResp({api.getGuardianInfoV2(waAcctId,gId)},data)
    }

    suspend fun addGuardian(waAcctId: String, appUserId: String, data: RespStateData<Any>) {
        val fastJson = JSONObject(true)
        fastJson["waAcctId"] = waAcctId
        // The user id goes under the guardian key here, whereas updateGuardian sends the same kind
        // of value under appUserId.
        fastJson["guardian"] = appUserId
        dealResp({api.addGuardian(fastJson.body())},data)
    }

    suspend fun updateGuardian(waAcctId: String, appUserId: String,remark:String, data: RespStateData<Any>) {
        val fastJson = JSONObject(true)
        fastJson["waAcctId"] = waAcctId
        fastJson["appUserId"] = appUserId
        fastJson["remark"] = remark
        dealResp({api.updateGuardian(fastJson.body())},data)
    }

    suspend fun deleteGuardian(waAcctId: String, appUserId: String, data: RespStateData<Any>) {
        // Unlike addGuardian and updateGuardian, delete passes its ids as api arguments and sends
        // no JSON body.
        dealResp({api.deleteGuardian(waAcctId,appUserId)},data)
    }

    suspend fun getTemContent(waAcctId: String, data: RespStateData<TemContent>) {
        dealResp({api.getTemContent(waAcctId)},data)
    }

    suspend fun editTemperature(
        waAcctId: String,
        status: Int,
        calibrationValue: Float,
        frequency: Int,
        data: RespStateData<Any>
    ) {
        val fastJson = JSONObject(true)
        // frequency is multiplied by 60 before sending. For example, 5 becomes 300. Values above
        // 35791394 overflow Int and wrap negative.
        val content = TemContent(status, calibrationValue, frequency *60)
        fastJson["waAcctId"] = waAcctId
        fastJson["content"] = content
        dealResp({api.editTemperature(fastJson.body())},data)
    }

    suspend fun getTemperature(waAcctId: String, data: RespStateData<Temperature>) {
        dealResp({api.getTemperature(waAcctId)},data)
    }

    suspend fun getCurrTemp(waAcctId: String, data: RespStateData<Temperature>) {
        val fastJson = JSONObject(true)
        fastJson["waAcctId"] = waAcctId
        // This sends a JSON body, whereas getTemperature passes the id as an argument. Both fill a
        // Temperature holder.
        dealResp({api.getCurrTemp(fastJson.body())},data)
    }


    suspend fun getHistoryList(waAcctId: String, time: String, data: RespStateData<History>) {
        dealResp({api.getHistoryList(waAcctId, time)},data)
    }

    suspend fun getOldList(waAcctId: String, data: RespStateData<UnbindList>) {
        dealResp({api.getOldList(waAcctId)},data)
    }

    suspend fun getUnbindList(waAcctId: String, data: RespStateData<UnbindList>) {
        dealResp({api.getUnbindList(waAcctId)},data)
    }

    suspend fun transfer(
        newwaAcctId: String,
        oldwaAcctId: Long,
        flag: Int,
        data: RespStateData<Any>
    ) {
        val fastJson = JSONObject(true)
        // The keys use WaAcctId casing whatever the parameter names are. The old id is a Long, so
        // it becomes a JSON number, while the new id stays a string.
        fastJson["newWaAcctId"] = newwaAcctId
        fastJson["oldWaAcctId"] = oldwaAcctId
        fastJson["flag"] = flag
        dealResp({api.transfer(fastJson.body())},data)
    }

    suspend fun getOtherGuardian(waAcctId: String, data: RespStateData<GuardianList>) {
        dealResp({api.getOtherGuardian(waAcctId)},data)
    }

    suspend fun unbind(waAcctId: String, guardianAppUserId: Long, data: RespStateData<Check>) {
        val fastJson = JSONObject()
        fastJson["waAcctId"] = waAcctId
        // The guardian id is a Long, so it becomes a JSON number. The response is parsed as Check,
        // not Any.
        fastJson["guardianAppUserId"] = guardianAppUserId
        dealResp({api.unbind(fastJson.body())},data)
    }

    suspend fun getCaptcha(tel: String, data: RespStateData<Any>) {
        dealResp({api.getCaptcha(tel)},data)
    }

    suspend fun checkCaptcha(
        captcha: String,
        tel: String,  data: RespStateData<ResultCaptcha>
    ) {
        // Argument order is captcha then tel, the reverse of this method's parameter order after
        // the first.
        dealResp({api.checkCaptcha(captcha,tel)},data)
    }

    suspend fun getWatchAdmin(waAcctId: String, data: RespStateData<Guardian>) {
        dealResp({api.getWatchAdmin(waAcctId)},data)
    }

    suspend fun nowTimeDisabled(waAcctld: String?,  data: RespStateData<DisableBean>,
        callback: (DisableBean) -> Unit) {
        // A null id is turned into an empty string so the non-null api parameter is met. callback
        // is handed to dealResp along with data.
        dealResp({api.nowTimeDisabled(waAcctld ?: "")},data,callback)
    }

    suspend fun getWechatContacts(waAcctId: String, data: RespStateData<WechatContactList>) {
        dealResp({api.getWechatContacts(waAcctId)},data)
    }

    suspend fun getAppDisableList(waAcctId: String, data: RespStateData<AppDisableList>) {
        dealResp({api.getAppDisableList(waAcctId)},data)
    }

    suspend fun updateAppDisableBuiltIn(
        waAcctId: String,
        app: AppDisableItem,
        switchStatus: Int,
        data: RespStateData<Any>
    ) {
        val fastJson = JSONObject(true)
        // A numeric id is sent as a JSON number and anything else as the original string. For
        // example, "12345" becomes 12345, while "abc" stays "abc".
        fastJson["waAcctId"] = waAcctId.toLongOrNull() ?: waAcctId
        fastJson["applicationId"] = app.applicationId
        fastJson["appName"] = app.appName
        fastJson["switchStatus"] = switchStatus
        // type 1 distinguishes this request from updateAppDisableDetail, which sends 2 to the same
        // updateAppMonitor endpoint.
        fastJson["type"] = 1
        dealResp({api.updateAppMonitor(fastJson.body())}, data)
    }

    suspend fun updateAppDisableDetail(
        waAcctId: String,
        app: AppDisableItem,
        data: RespStateData<Any>
    ) {
        val fastJson = JSONObject(true)
        fastJson["waAcctId"] = waAcctId.toLongOrNull() ?: waAcctId
        fastJson["applicationId"] = app.applicationId
        fastJson["appName"] = app.appName
        // Here the switch value comes from the item itself, whereas the built-in variant takes it
        // as a separate parameter.
        fastJson["switchStatus"] = app.switchStatus
        fastJson["type"] = 2
        // only sent when a positive limit is set
        app.availableTime?.takeIf { it > 0 }?.let { fastJson["availableTime"] = it }

        // Each period becomes its own ordered JSONObject. An empty disableTimeList yields an empty
        // array, which is still sent.
        val periods = app.disableTimeList.map { period ->
            JSONObject(true).apply {
                this["startTime"] = period.startTime
                this["endTime"] = period.endTime
                this["status"] = period.status
                // ArrayList(collection) copies the elements, so the body does not share the item's
                // list instance.
                this["cyclesList"] = ArrayList(period.cyclesList)
            }
        }

        fastJson["disableTimeList"] = periods
        dealResp({api.updateAppMonitor(fastJson.body())}, data)
    }
}
