/*
 * Turns screen requests for a device account (waAcctId) into repository calls. Each request starts
 * its call with launch and hands the repository the RespStateData holder that the screen observes
 * for the result. Many write-style requests share the generic data holder, so a value arriving
 * there may come from any of them. A few holders, such as temperature, unbind and guardianInfo,
 * are each filled by two different requests. Separately, countdown runs a 60-second timer that
 * publishes the seconds left to countDownLivedata, and stop cancels that timer once it has ticked.
 */
package com.pelletra.function.viewmodel

import android.os.CountDownTimer

import androidx.lifecycle.MutableLiveData

import com.alibaba.fastjson.JSONArray
import com.pelletra.baselib.BaseViewModel
import com.pelletra.baselib.RespStateData
import com.pelletra.baselib.entity.DisableBean
import com.pelletra.baselib.entity.Guardian
import com.pelletra.baselib.entity.GuardianList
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
import com.pelletra.function.repository.FuncRepository

class FuncViewModel(private val rep: FuncRepository) : BaseViewModel() {
    /**
     * Shared result holder for captcha requests, dialog and weekly-report counters, intercept,
     * message, close, find, shutdown, SOS update, getHistory, stepSave, updateApp, guardian
     * add/update/delete, editTemperature and transfer.
     */
    val data = RespStateData<Any>()
    val v2Home = RespStateData<V2Home>()
    val intercept = RespStateData<Intercept>()
    val telList = RespStateData<TelList>()
    val app = RespStateData<App>()
    val close = RespStateData<Close>()
    val sms = RespStateData<SmsList>()
    val groupSms = RespStateData<SmsList>()
    val guardian = RespStateData<GuardianList>()
    /**
     * Filled by both getGuardianInfoV2 and getWatchAdmin, whichever finishes last.
     */
    val guardianInfo = RespStateData<Guardian>()
    val tempcontent = RespStateData<TemContent>()
    /**
     * Filled by both getTemperature and getCurrTemp.
     */
    val temperature = RespStateData<Temperature>()
    val step = RespStateData<Step>()
    val rankList = RespStateData<RankingList>()
    val history = RespStateData<History>()
    /**
     * Filled by both getUnbindList and getOldList; the unbind request itself reports into
     * unbindCheck instead.
     */
    val unbind = RespStateData<UnbindList>()
    val unbindCheck = RespStateData<Check>()
    val firmware = RespStateData<Firmware>()
    val message = RespStateData<Message>()
    val guardianList = RespStateData<GuardianList>()
    /**
     * Declared var, so the holder itself can be replaced; nowTimeDisabled passes whichever
     * instance is current at call time.
     */
    var nowTimeDisabled = RespStateData<DisableBean>()
    val deleteSms = RespStateData<Any>()
    val sosCommit = RespStateData<Any>()
    val syncStatusData = RespStateData<SyncStatusBean>()
    /**
     * Receives the seconds left from countdown: 59 down to 0 while ticking, then 60 again when the
     * timer finishes.
     */
    internal val countDownLivedata = MutableLiveData<Int>()
    val resultCaptcha = RespStateData<ResultCaptcha>()
    val refreshSos = RespStateData<Any>()
    val wechatContacts = RespStateData<WechatContactList>()
    /**
     * Stays null until countdown first runs; each later countdown call replaces the reference, so
     * stop reaches only the newest timer.
     */
    private var countDown: CountDownTimer? = null
    val weeklyReportDialogStatus = RespStateData<WeeklyReportDialogStatus>()
    val appDisableList = RespStateData<AppDisableList>()
    val appDisableUpdate = RespStateData<Any>()
    val appDisableDetailUpdate = RespStateData<Any>()

    /**
     * totalSecond is a local captured by the timer, so each call counts from 60 on its own. The
     * timer lasts 60 000 ms and ticks every 1 000 ms. CountDownTimer delivers its callbacks on the
     * looper of the thread that created it, and setting LiveData.value is allowed only on the main
     * thread, so call this from the main thread.
     */
    fun countdown() {
        var totalSecond: Long = 60
        countDown = object : CountDownTimer(totalSecond * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // isRunning turns true only at the first tick, not when start is called.
                isRunning = true
                // The counter is decremented before it is published, so the first tick shows 59
                // rather than 60. The guard keeps the value from dropping below 0 if more ticks
                // arrive than the 60 the counter allows.
                if (totalSecond >= 1) {
                    totalSecond--
                    countDownLivedata.value = totalSecond.toInt()
                }
            }

            // onFinish runs only when the timer expires, never after cancel.
            override fun onFinish() {
                isRunning = false
                // Resets the counter and publishes 60, so observers see the full value again when
                // the timer runs out.
                totalSecond = 60
                countDownLivedata.value = totalSecond.toInt()
            }
        }
        countDown?.start()
    }

    /**
     * Set by the timer callbacks only: true from the first tick, false again only in onFinish.
     */
    var isRunning = false
    /**
     * stop does not clear isRunning, and cancel skips onFinish, so after stopping, isRunning stays
     * true and countDownLivedata keeps the last published second.
     */
    fun stop() {
        if (isRunning) {
            countDown?.cancel()
        }
    }

    fun getCaptcha(tel: String) {
        launch {
            // Only the send goes into the shared data holder; the verification result from
            // checkCaptcha goes into resultCaptcha.
            rep.getCaptcha(tel, data)
        }
    }

    fun checkCaptcha(captcha: String, tel: String) {
        launch {
            rep.checkCaptcha(captcha, tel, resultCaptcha)
        }
    }

    fun dialogCountOpen(waAcctId: String) {
        launch {
            rep.dialogCountOpen(waAcctId, data)
        }
    }

    fun dialogCountClose(waAcctId: String) {
        launch {
            rep.dialogCountClose(waAcctId, data)
        }
    }


    //获取数据
    fun getWeeklyReportDialogStatus_2() {
        // The status is delivered to weeklyReportDialogStatus; the show and click counters below
        // report into data.
        launch {
            rep.getWeeklyReportDialogStatus(weeklyReportDialogStatus)
        }
    }

    fun weeklyReportShowCount(statisticsType: String) {
        launch {
            rep.weeklyReportShowCount(statisticsType, data)
        }
    }

    fun weeklyReportClickCount(statisticsType: String) {
        launch {
            rep.weeklyReportClickCount(statisticsType, data)
        }
    }

    fun getV2FunHome(waAcctId: String, pageId: Int) {
        launch {
            // pageId goes to the repository unchanged along with the account id.
            rep.getV2FunHome(waAcctId, pageId, v2Home)
        }
    }

    fun setIntercept(waAcctId: String, status: Int) {
        launch {
            rep.setIntercept(waAcctId, status, data)
        }
    }

    fun getIntercept(waAcctId: String) {
        launch {
            rep.getIntercept(waAcctId, intercept)
        }
    }

    fun setMessage(waAcctId: String, status: Int) {
        launch {
            rep.setMessage(waAcctId, status, data)
        }
    }

    fun getMessage(waAcctId: String) {
        launch {
            rep.getMessage(waAcctId, message)
        }
    }

    fun close(waAcctId: String, openStatus: OpenStatus, closeStatus: CloseStatus) {
        launch {
            rep.close(waAcctId, openStatus, closeStatus, data)
        }
    }

    fun getTiming(waAcctId: String) {
        launch {
            rep.getTiming(waAcctId, close)
        }
    }

    fun find(waAcctId: String) {
        launch {
            rep.find(waAcctId, data)
        }
    }

    fun shutdown(waAcctId: String) {
        launch {
            rep.shutdown(waAcctId, data)
        }
    }

    fun getFirmware(waAcctId: String) {
        launch {
            rep.getFirmware(waAcctId, firmware)
        }
    }

    fun getSosV2(waAcctId: String) {
        launch {
            rep.getSosV2(waAcctId, telList)
        }
    }

    fun update(waAcctId: String, telList: List<String>) {
        launch {
            // Same repository call as update1; only the result holder differs.
            rep.update(waAcctId, telList, data)
        }
    }

    fun update1(waAcctId: String, telList: List<String>) {
        launch {
            // Sends the same update request as update but reports into refreshSos, letting a
            // screen tell this result apart from the shared data holder.
            rep.update(waAcctId, telList, refreshSos)
        }
    }
    fun commit(waAcctId: String, telList: List<String>) {
        launch {
            // The SOS commit reports into its own sosCommit holder.
            rep.commit(waAcctId, telList, sosCommit)
        }
    }

    fun syncStatus(waAcctId: String) {
        launch {
            rep.syncStatus(waAcctId, syncStatusData)
        }
    }

    fun step(waAcctId: String) {
        launch {
            rep.step(waAcctId, step)
        }
    }

    fun getRanking(waAcctId: String) {
        launch {
            rep.getRanking(waAcctId, rankList)
        }
    }

    fun getHistory(waAcctId: String) {
        launch {
            // The result lands in data, not in history; history is filled by getHistoryList.
            rep.getHistory(waAcctId, data)
        }
    }

    fun stepSave(waAcctId: String, stepNum: String) {
        launch {
            rep.stepSave(waAcctId, stepNum, data)
        }
    }

    fun getAppList(waAcctId: String) {
        launch {
            // The list arrives in app; saving it back with updateApp reports into data.
            rep.getAppList(waAcctId, app)
        }
    }

    fun updateApp(waAcctId: String, appMonitorList: List<AppList>) {
        launch {
            rep.updateApp(waAcctId, appMonitorList, data)
        }
    }

    fun getSmsList(waAcctId: String, sender: String, pageNum: Int, pageSize: Int) {
        launch {
            // Per-sender paging: pageNum and pageSize go to the repository unchanged, and each
            // page replaces the previous value in sms.
            rep.getSmsList(waAcctId, sender, pageNum, pageSize, sms)
        }
    }

    fun getGroupSmsList(waAcctId: String, pageNum: Int, pageSize: Int) {
        launch {
            // Group messages page into groupSms, kept apart from the per-sender list.
            rep.getGroupSmsList(waAcctId, pageNum, pageSize, groupSms)
        }
    }

    fun batch(waAcctId: String, ids: JSONArray) {
        launch {
            // ids is a fastjson JSONArray handed through as is; the delete result goes to
            // deleteSms.
            rep.batch(waAcctId, ids, deleteSms)
        }
    }

    fun getGuardianList(waAcctId: String) {
        launch {
            rep.getGuardianList(waAcctId, guardian)
        }
    }

    fun getGuardianInfoV2(waAcctId: String, appUserId: String) {
        launch {
            rep.getGuardianInfoV2(waAcctId, appUserId, guardianInfo)
        }
    }

    fun addGuardian(waAcctId: String, appUserId: String) {
        launch {
            rep.addGuardian(waAcctId, appUserId, data)
        }
    }

    fun updateGuardian(waAcctId: String, appUserId: String, remark: String) {
        launch {
            rep.updateGuardian(waAcctId, appUserId, remark, data)
        }
    }

    fun deleteGuardian(waAcctId: String, appUserId: String) {
        launch {
            rep.deleteGuardian(waAcctId, appUserId, data)
        }
    }

    fun getTemContent(waAcctId: String) {
        launch {
            rep.getTemContent(waAcctId, tempcontent)
        }
    }

    fun editTemperature(
        waAcctId: String,
        status: Int,
        calibrationValue: Float,
        frequency: Int
    ) {
        launch {
            // calibrationValue is sent as a Float next to the integer status and frequency.
            rep.editTemperature(waAcctId, status, calibrationValue, frequency, data)
        }
    }

    fun getTemperature(waAcctId: String) {
        launch {
            rep.getTemperature(waAcctId, temperature)
        }
    }

    fun getCurrTemp(waAcctId: String) {
        launch {
            rep.getCurrTemp(waAcctId, temperature)
        }
    }

    fun getHistoryList(waAcctId: String, time: String) {
        launch {
            rep.getHistoryList(waAcctId, time, history)
        }
    }

    fun getUnbindList(waAcctId: String) {
        launch {
            rep.getUnbindList(waAcctId, unbind)
        }
    }

    fun getOldList(waAcctId: String) {
        launch {
            rep.getOldList(waAcctId, unbind)
        }
    }

    fun transfer(newwaAcctId: String, oldwaAcctId: Long, flag: Int = 1) {
        launch {
            // The new account id is a String while the old one is a Long; flag is 1 unless the
            // caller passes another value.
            rep.transfer(newwaAcctId, oldwaAcctId, flag, data)
        }
    }

    fun getOtherGuardian(waAcctId: String) {
        launch {
            rep.getOtherGuardian(waAcctId, guardianList)
        }
    }

    fun unbind(waAcctId: String, guardianAppUserId: Long) {
        launch {
            // The unbind outcome goes into unbindCheck, not into the unbind list holder.
            rep.unbind(waAcctId, guardianAppUserId, unbindCheck)
        }
    }

    fun getWatchAdmin(waAcctId: String) {
        launch {
            rep.getWatchAdmin(waAcctId, guardianInfo)
        }
    }

    fun nowTimeDisabled(waAcctld: String?, callback: (DisableBean) -> Unit) {
        launch {
            // The account id may be null here and is passed through unchanged. The callback goes
            // to the repository together with the nowTimeDisabled holder current at this moment.
            rep.nowTimeDisabled(waAcctld, nowTimeDisabled, callback)
        }
    }

    /**微信通话 白名单*/
    fun getWechatContacts(waAcctId: String) {
        launch {
            // The WeChat contact whitelist arrives in wechatContacts.
            rep.getWechatContacts(waAcctId, wechatContacts)
        }
    }

    fun getAppDisableList(waAcctId: String) {
        launch {
            rep.getAppDisableList(waAcctId, appDisableList)
        }
    }

    fun updateAppDisableBuiltIn(waAcctId: String, app: AppDisableItem, switchStatus: Int) {
        launch {
            // Built-in app switches report into appDisableUpdate, kept apart from detail edits.
            rep.updateAppDisableBuiltIn(waAcctId, app, switchStatus, appDisableUpdate)
        }
    }

    fun updateAppDisableDetail(waAcctId: String, app: AppDisableItem) {
        launch {
            // Detail edits report into appDisableDetailUpdate, so each screen can observe only its
            // own result.
            rep.updateAppDisableDetail(waAcctId, app, appDisableDetailUpdate)
        }
    }
}
