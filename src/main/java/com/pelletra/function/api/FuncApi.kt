/*
 * Collects the watch-function endpoints: SOS numbers, encrypted SMS, guardians, app monitoring,
 * power and usage schedules, stranger interception, steps, a Bluetooth assistant, temperature,
 * firmware upgrades, data transfer, rankings, message reminders, the home layout and dialog
 * statistics. Retrofit turns each suspend method into one request and converts the response into a
 * BaseResponse of the declared type. Most reads pass the watch's waAcctId as a query parameter.
 * Most writes send a caller-prepared RequestBody unchanged, so field names and media type are
 * decided where the body is built. Paged calls take pageNum and pageSize as plain query values and
 * keep no cursor, so the caller tracks the current page.
 */
package com.pelletra.function.api

import com.pelletra.baselib.entity.BaseResponse
import com.pelletra.baselib.entity.DisableBean
import com.pelletra.baselib.entity.Guardian
import com.pelletra.baselib.entity.GuardianList
import com.pelletra.function.dialog.WeeklyReportDialogStatus
import com.pelletra.function.entity.App
import com.pelletra.function.entity.AppDisableList
import com.pelletra.function.entity.BleAssistantAppPageData
import com.pelletra.function.entity.BleAssistantDetailData
import com.pelletra.function.entity.BleAssistantEnableStatus
import com.pelletra.function.entity.BleAssistantPageData
import com.pelletra.function.entity.Check
import com.pelletra.function.entity.Close
import com.pelletra.function.entity.Firmware
import com.pelletra.function.entity.History
import com.pelletra.function.entity.Intercept
import com.pelletra.function.entity.Message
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
import com.pelletra.function.entity.WatchUpgradeInfo
import com.pelletra.function.entity.WechatContactList

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * 功能大全 相关接口
 */
interface FuncApi {
    /**
     * 保存紧急号码（列表的顺序即拨打顺序）
     */
    @PUT("watch/func/optimize/sos/update")
    suspend fun update(@Body body: RequestBody): BaseResponse<Any>

    /**
     * 批量删除加密短信
     */
    @HTTP(method = "DELETE", path = "watch/func/batch/encrypt/sms/delete", hasBody = true)
    suspend fun batch(@Body body: RequestBody): BaseResponse<Any>

    /**
     * 加密短信分组列表
     */
    @GET("watch/func/encrypt/sms/group/list")
    suspend fun getGroupSmsList(
        @Query("waAcctId") waAcctId: String,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
    ): BaseResponse<SmsList>

    /**
     * 查阅短信
     */
    @GET("watch/func/encrypt/sms/list/by/sender")
    suspend fun getSmsList(
        @Query("waAcctId") waAcctId: String,
        @Query("sender") sender: String,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
    ): BaseResponse<SmsList>

    /**
     * 监护人列表
     */
    @GET("watch/func/guardian/list")
    suspend fun getGuardianList(@Query("waAcctId") waAcctId: String): BaseResponse<GuardianList>

    /**
     * Takes the same waAcctId query and returns the same GuardianList type as getGuardianList
     * above; only the path differs. Switching between the two changes which server route answers
     * but not how the result is parsed.
     */
    @GET("watch/func/guardian/list/v2")
    suspend fun getGuardianListV2(@Query("waAcctId") waAcctId: String): BaseResponse<GuardianList>

    /**
     * 获取SOS列表
     */
    @GET("watch/func/optimize/sos/list")
    suspend fun getSosV2(@Query("waAcctId") waAcctId: String): BaseResponse<TelList>

    /**
     * 其他监护人
     */
    @GET("watch/setting/other/guardian/list")
    suspend fun getOtherGuardian(@Query("waAcctId") waAcctId: String): BaseResponse<GuardianList>

    /**
     *应用监控
     */
    @GET("watch/func/app/monitor/new/list")
    suspend fun getAppDisableList(@Query("waAcctId") waAcctId: String): BaseResponse<AppDisableList>

    /**
     * Writes to the monitor/new route that getAppDisableList reads, whereas updateApp below writes
     * to the monitor route that getAppList reads. A read from one route and a write to the other
     * therefore touch different server data.
     */
    @PUT("watch/func/app/monitor/new/update")
    suspend fun updateAppMonitor(@Body body: RequestBody): BaseResponse<Any>

    /**
     *应用监控
     */
    @GET("watch/func/app/monitor/list")
    suspend fun getAppList(@Query("waAcctId") waAcctId: String): BaseResponse<App>

    /**
     *应用监控
     */
    @PUT("watch/func/app/monitor/update")
    suspend fun updateApp(@Body body: RequestBody): BaseResponse<Any>

    /**
     *手表关机
     */
    @POST("watch/setting/close/watch")
    suspend fun shutdown(@Body body: RequestBody): BaseResponse<Any>

    /**
     * 设定使用时间段
     */
    @PUT("watch/setting/timing/open/and/close/v2")
    suspend fun close(@Body body: RequestBody): BaseResponse<Any>

    /**
     * 获取使用时间段
     */
    @GET("watch/setting/timing/status")
    suspend fun getTiming(@Query("waAcctId") waAcctId: String): BaseResponse<Close>

    /**
     * 查找手表
     */
    @POST("watch/setting/find")
    suspend fun find(@Body body: RequestBody): BaseResponse<Any>

    /**
     * 获取陌生人开关
     */
    @GET("watch/setting/stranger/intercept/status")
    suspend fun getIntercept(@Query("waAcctId") waAcctId: String): BaseResponse<Intercept>

    /**
     * 设置陌生人开关
     */
    @PUT("watch/setting/stranger/intercept")
    suspend fun setIntercept(@Body body: RequestBody): BaseResponse<Any>


    /**
     * Reads step data for one watch by waAcctId; stepSave below writes under the same step prefix
     * with a body the caller builds.
     */
    @GET("watch/func/step")
    suspend fun step(@Query("waAcctId") waAcctId: String): BaseResponse<Step>

    /**
     * The body is forwarded unchanged, so the caller decides which fields it contains. The Any
     * payload leaves only the envelope to check.
     */
    @PUT("watch/func/step/save")
    suspend fun stepSave(@Body body: RequestBody): BaseResponse<Any>

// ble-asst

    @GET("ble/asst/page/list")
    suspend fun getBleAssistantPageList(): BaseResponse<BleAssistantPageData>

    /**
     * Unlike the page and status calls around it, this one identifies the device by imei rather
     * than waAcctId.
     */
    @GET("ble/asst/detail")
    suspend fun getBleAssistantDetail(@Query("imei") imei: String): BaseResponse<BleAssistantDetailData>

    /**
     * pageNum, pageSize and imei are all sent as query values in the URL, and no paging state is
     * kept between calls.
     */
    @GET("ble/asst/ble/app/page/list")
    suspend fun getBleAssistantAppPageList(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("imei") imei: String,
    ): BaseResponse<BleAssistantAppPageData>

    /**
     * Takes no parameters, like getBleAssistantPageList, so nothing in the request names a watch
     * or device.
     */
    @GET("ble/asst/enable/status")
    suspend fun getBleAssistantEnableStatus(): BaseResponse<BleAssistantEnableStatus>

    /**
     * Both unbind and bind below POST a caller-built body and return only the envelope, so the
     * device to act on must be carried in that body.
     */
    @POST("ble/asst/unbind")
    suspend fun unbindBleAssistant(@Body body: RequestBody): BaseResponse<Any>

    /**
     * Counterpart of unbindBleAssistant on the bind path; the same caller-built body contract
     * applies.
     */
    @POST("ble/asst/bind")
    suspend fun bindBleAssistant(@Body body: RequestBody): BaseResponse<Any>

    /**
     * Reports a successful Bluetooth connection. As a POST returning Any, its result only tells
     * the caller what the envelope says about the report.
     */
    @POST("ble/asst/report/ble/connect/success")
    suspend fun reportBleAssistantConnectSuccess(@Body body: RequestBody): BaseResponse<Any>


    /**
     * Although it reads data, this call is a POST with a body. It returns a Temperature, the same
     * type that getTemperature returns from a GET with waAcctId.
     */
    @POST("watch/func/temperature/current")
    suspend fun getCurrTemp(@Body body: RequestBody): BaseResponse<Temperature>

    /**
     * 查询体温开机自动测温
     */
    @GET("watch/func/temperature")
    suspend fun getTemperature(@Query("waAcctId") waAcctId: String): BaseResponse<Temperature>

    /**
     * Returns TemContent for the watch; editTemperature below writes under the same
     * temperature/edit prefix with a caller-built body.
     */
    @GET("watch/func/temperature/edit/content")
    suspend fun getTemContent(@Query("waAcctId") waAcctId: String): BaseResponse<TemContent>

    /**
     * A PUT that sends the body unchanged. The Any payload returns no edited values, so callers
     * that need the saved values must read them again.
     */
    @PUT("watch/func/temperature/edit")
    suspend fun editTemperature(@Body body: RequestBody): BaseResponse<Any>

    /**
     * time is passed as a plain String query value, so its format is whatever the caller writes;
     * the method does no conversion.
     */
    @GET("watch/func/temperature/history/list")
    suspend fun getHistoryList(
            @Query("waAcctId") waAcctId: String,
            @Query("time") time: String,
    ): BaseResponse<History>

    // 获取监护人个人信息
    @GET("watch/func/guardian/info")
    suspend fun getGuardianInfo(
        @Query("waAcctId") waAcctId: String,
        @Query("appUserId") appUserId: String,
    ): BaseResponse<Guardian>

    // 获取监护人个人信息
    @GET("watch/func/guardian/info/v2")
    suspend fun getGuardianInfoV2(
        @Query("waAcctId") waAcctId: String,
        @Query("appUserId") appUserId: String,
    ): BaseResponse<Guardian>

    // 修改监护人
    @PUT("watch/func/guardian/update/with/check")
    suspend fun updateGuardian(@Body body: RequestBody): BaseResponse<Any>

    // 删除监护人
    @DELETE("watch/func/guardian/delete/v2")
    suspend fun deleteGuardian(
        @Query("waAcctId") waAcctId: String,
        @Query("appUserId") appUserId: String,
    ): BaseResponse<Any>

    /**
     * 固件号
     */
    @GET("watch/data/firmware")
    suspend fun getFirmware(@Query("waAcctId") waAcctId: String): BaseResponse<Firmware>

    /**
     * 同步SOS通讯录
     */
    @PUT("watch/func/optimize/sync/sos/to/watch")
    suspend fun commit(@Body body: RequestBody): BaseResponse<Any>

    /**
     * 同步状态
     */
    @GET("watch/func/optimize/sync/status")
    suspend fun syncStatus(@Query("waAcctId") waAcctId: String): BaseResponse<SyncStatusBean>

    /**
     * 历史步数列表
     */
    @GET("watch/func/history/step/list")
    suspend fun getHistory(@Query("waAcctId") waAcctId: String): BaseResponse<Any>

    /**
     * 未绑定手表列表
     */
    @GET("watch/data/unbind/list")
    suspend fun getUnbindList(@Query("waAcctId") waAcctId: String): BaseResponse<UnbindList>

    /**
     * 旧手表列表
     */
    @GET("watch/data/old/list")
    suspend fun getOldList(@Query("waAcctId") waAcctId: String): BaseResponse<UnbindList>

    /**
     * 导入最近数据
     */
    @PUT("watch/data/transfer/data")
    suspend fun transfer(@Body body: RequestBody): BaseResponse<Any>

    /**
     * v2 解绑
     */
    @POST("watch/setting/unbind/v2")
    suspend fun unbind(@Body body: RequestBody): BaseResponse<Check>

    /**
     * 排行榜
     */
    @GET("watch/func/ranking/list")
    suspend fun getRanking(@Query("waAcctId") waAcctId: String): BaseResponse<RankingList>

    /**
     * 手表 app 获取监护人消息开关设置
     */
    @GET("watch/setting/message/remind/status")
    suspend fun getMessage(@Query("waAcctId") waAcctId: String): BaseResponse<Message>

    /**
     * 手表修改监护人消息开关设置
     */
    @PUT("watch/setting/message/remind")
    suspend fun setMessage(@Body body: RequestBody): BaseResponse<Any>

    /**
     * 获取wifi 设备首页布局（V4版本）
     */
    @GET("watch/func/home/page/v4")
    suspend fun getV2FuncHome(@Query("waAcctId") waAcctId: String,
                              @Query("pageId") pageId: Int): BaseResponse<V2Home>

    /**
     * watch 添加监护人
     */
    @POST("watch/func/guardian/add/with/chat/group")
    suspend fun addGuardian(@Body body: RequestBody): BaseResponse<Any>

    /**
     * 手表端管理员信息
     */
    @GET("watch/setting/admin")
    suspend fun getWatchAdmin(@Query("waAcctId") waAcctId: String): BaseResponse<Guardian>

    // 获取手表的固件信息
    @GET("watch/upgrade/info")
    suspend fun getWatchUpgradeInfo(@Query("waAcctId") waAcctId: String, @Query("fromPopup") fromPopup: Int): BaseResponse<WatchUpgradeInfo>

    // 用户知道升级失败(升级失败，点击 确定)
    @PUT("watch/upgrade/know")
    suspend fun knowUpgradeFailed(@Body body: RequestBody): BaseResponse<Any>

    /**
     * This is a POST, unlike knowUpgradeFailed and updateAutoUpgrade around it, which use PUT. All
     * three send a caller-built body and return only the envelope.
     */
    @POST("watch/upgrade/manual/upgrade")
    suspend fun manualUpgrade(@Body body: RequestBody): BaseResponse<Any>

    // 修改自动升级状态
    @PUT("watch/upgrade/update/auto/upgrade/status/and/police")
    suspend fun updateAutoUpgrade(@Body body: RequestBody): BaseResponse<Any>

    /**
     * Sends the tel query parameter and returns Any; checkCaptcha below sends a captcha together
     * with a tel and gets a typed ResultCaptcha back.
     */
    @GET("watch/user/lock/captcha")
    suspend fun getCaptcha(@Query("tel") tel: String): BaseResponse<Any>

    /**
     * Both captcha and tel go in the query string, so the code appears in the request URL. The
     * result comes back as ResultCaptcha rather than Any.
     */
    @GET("watch/user/lock/check/captcha")
    suspend fun checkCaptcha(@Query("captcha") captcha: String, @Query("tel") tel: String): BaseResponse<ResultCaptcha>

    // 查询所有微信聊天对象
    @GET("xm/im/wechat/contacts")
    suspend fun getWechatContacts(@Query("waAcctId") waAcctId: String): BaseResponse<WechatContactList>

    /**
     * 获取当前时间是否在禁用时间段内
     */
    @GET("watch/course/nowTimeDisabled")
    suspend fun nowTimeDisabled(@Query("waAcctId") waAcctId: String): BaseResponse<DisableBean>

    /**
     * 获取周报是否设置弹窗
     */
    @GET("app/weekly/report/dialog/status")
    suspend fun getWeeklyReportDialogStatus():BaseResponse<WeeklyReportDialogStatus>

    /**
     * 周报首页弹窗的显示上报统计接口
     */
    @POST("app/weekly/report/show/count")
    suspend fun weeklyReportShowCount(@Body body: RequestBody):BaseResponse<Any>

    /**
     * 周报首页弹窗的点击上报统计接口
     */
    @POST("app/weekly/report/click/count")
    suspend fun weeklyReportClickCount(@Body body: RequestBody):BaseResponse<Any>

    /**
     * 首页弹窗的显示和点击上报统计接口（含弹窗显示与关闭、点击等）-点击上报
     */
    @POST("phase3/home/dialog/count")
    suspend fun dialogCountOpen(@Body body: RequestBody):BaseResponse<Any>

    /**
     * 首页弹窗的显示和点击上报统计接口（含弹窗显示与关闭、点击等）-关闭上报
     */
    @POST("phase3/home/dialog/close")
    suspend fun dialogCountClose(@Body body: RequestBody):BaseResponse<Any>

}
