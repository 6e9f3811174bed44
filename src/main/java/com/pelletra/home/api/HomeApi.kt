/*
 * Retrofit endpoints behind the home screen: watch binding and guardian approval, the baby
 * profile, watch location and status, broadcasts and notices, and event counters for dialogs,
 * pushes and the points entrance. Each suspend method issues one request and yields the decoded
 * BaseResponse, and the interface holds no state of its own. GET calls pass identifiers as query
 * parameters. POST and PUT calls send a RequestBody that the caller assembles, so the field names
 * for those bodies are set by the callers.
 */
package com.pelletra.home.api

import com.pelletra.baselib.entity.BaseResponse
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
import com.pelletra.home.entity.BabyInfo
import com.pelletra.home.entity.BindMessageList
import com.pelletra.home.entity.BindStatus
import com.pelletra.home.entity.Check
import com.pelletra.home.entity.NoticeList
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * Many endpoints return BaseResponse<Any>, which leaves decoding or ignoring the payload to the
 * caller. check, newCheck and unlockRtos all share the Check result type.
 */
interface HomeApi {
    // 发送绑定广播(带校验)
    @POST("apply/guardian/send/bind/broadcast/with/check")
    suspend fun sendBroadcast(@Body requestBody: RequestBody): BaseResponse<Any>

    //获取绑定状态
    @GET("watch/common/bind/status")
    suspend fun getBindStatus(@Query("waAcctId") waAcctId: String): BaseResponse<BindStatus>

    //我的宝贝信息
    @GET("home/baby/info")
    suspend fun getBabyInfo(@Query("waAcctId") waAcctId: String): BaseResponse<BabyInfo>


    //绑定表明身份v4
    @POST("watch/setting/edit/bind/v4")
    suspend fun bind(@Body bindBody: RequestBody): BaseResponse<Any>

    //拉取审核消息列表
    @GET("apply/guardian/list")
    suspend fun getBindMsgList(@Query("waAcctId") waAcctId: String): BaseResponse<BindMessageList>

    //审核功能
    @PUT("apply/guardian/handle/v2")
    suspend fun handleGuardian(@Body msgBody: RequestBody): BaseResponse<Any>

    //查看二小弟在线/离线
    @GET("home/state")
    suspend fun homeState(@Query("waAcctId") waAcctId: String): BaseResponse<OnlineStatus>

    //查询二小弟管理员
    @GET("watch/setting/admin")
    suspend fun getWatchAdmin(@Query("waAcctId") waAcctId: String): BaseResponse<Guardian>




    // 手动校验
    @POST("watch/setting/manual/check")
    suspend fun check(@Body body: RequestBody): BaseResponse<Check>


    // 分类校验(带监护人)
    @POST("new/watch/category/check/with/guardian")
    suspend fun newCheck(@Body body: RequestBody): BaseResponse<Check>



    /**
     * These paths have no leading slash, so Retrofit resolves them against the base URL's path
     * rather than its host root.
     */
    @GET("watch/location/watch/location")
    suspend fun location(@Query("waAcctId") waAcctId: String): BaseResponse<Location>

    /**
     * Sends no parameters and returns an untyped payload, whereas getHome returns the typed Home
     * entity.
     */
    @GET("home/info")
    suspend fun getHomeInfo(): BaseResponse<Any>

    /**
     * Takes the same query and returns the same BabyInfo type as getBabyInfo but uses a different
     * route, so either can feed code that expects BabyInfo.
     */
    @GET("home/baby/info/v2")
    suspend fun getBabyInfoV2(@Query("waAcctId") waAcctId: String): BaseResponse<BabyInfo>

    //查看课程禁用时间
    @GET("watch/course/nowTimeDisabled")
    suspend fun nowTimeDisabled(@Query("waAcctId") waAcctId: String): BaseResponse<DisableBean>

    //查询应用是否被禁用
    @GET("watch/func/app/forbidden/status")
    suspend fun forbiddenStatus(@Query("friendUserId") friendUserId: String, @Query("applicationId") applicationId: String): BaseResponse<ForbiddenBean>

    /**
     * The Int fromPopup is converted to text in the query; for example, 1 is sent as fromPopup=1.
     */
    @GET("watch/upgrade/info")
    suspend fun getWatchUpgradeInfo(@Query("waAcctId") waAcctId: String,@Query("fromPopup") fromPopup: Int): BaseResponse<Any>


    // 更新宝宝信息
    @PUT("home/baby/update/v2")
    suspend fun updateBaby(@Body body: RequestBody): BaseResponse<Any>


    // 更新宝宝头像
    @PUT("home/baby/update/avatar")
    suspend fun homeUpdateAvatar(@Body body: RequestBody): BaseResponse<Any>




    /**
     * Paged listing: the query values follow parameter order, so waAcctId, pageNum=2 and
     * pageSize=20 produce ...?waAcctId=…&pageNum=2&pageSize=20.
     */
    @GET("watch/user/broadcast/info/list")
    suspend fun getNoticeList(@Query("waAcctId") waAcctId: String,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int): BaseResponse<NoticeList>

    /**
     * Takes no parameters, unlike getNoticeList, and returns the typed BroadList.
     */
    @GET("watch/user/broadcast/broad")
    suspend fun getBroadcast(): BaseResponse<BroadList>

    /**
     * Keyed only by waAcctId, with no id for a single notice; the response body is untyped.
     */
    @DELETE("watch/user/broadcast/info/del")
    suspend fun delInfo(@Query("waAcctId") waAcctId: String): BaseResponse<Any>

    // 查询坐标转换（百度坐标转高德坐标）
    @GET("home/convert/baidu/to/amap")
    suspend fun coordinateSystemConversion(@Query("longitude") longitude: String?, @Query("latitude") latitude: String?): BaseResponse<CoordinateConversion>


    //位置上报频率查询
    @GET("watch/location/frequency/info")
    suspend fun getRateInfo(@Query("waAcctId") waAcctId: String): BaseResponse<Rate>

    //弹窗计数上报
    @POST("phase3/home/dialog/count")
    suspend fun dialogCountOpen(@Body body: RequestBody): BaseResponse<Any>

    //弹窗关闭上报
    @POST("phase3/home/dialog/close")
    suspend fun dialogCountClose(@Body body: RequestBody): BaseResponse<Any>

    //行为事件统计展示
    @POST("app/push/statistics/show/count")
    suspend fun statisticsShowCount(@Body body: RequestBody): BaseResponse<Any>

    //行为事件统计点击
    @POST("app/push/statistics/click/count")
    suspend fun statisticsClickCount(@Body body: RequestBody): BaseResponse<Any>

    //获取积分商城入口状态
    @GET("watch/user/points/entrance")
    suspend fun entrance(): BaseResponse<EntranceStatusBean>

    //积分商城点击埋点
    @POST("watch/user/points/enter/count")
    suspend fun pointEnterCount(@Body body: RequestBody): BaseResponse<Any>


    //二小弟解锁
    @POST("watch/password/unlock")
    suspend fun unlockRtos(@Body body: RequestBody): BaseResponse<Check>


    //型号处理按钮点击
    @POST("watch/model/handel/button/click")
    suspend fun modelHandle(@Body body: RequestBody): BaseResponse<Any>

    // 查询主页信息
    @GET("x1/home/page/upgrade")
    suspend fun getHome(): BaseResponse<Home>

    // 刷新主页信息
    @GET("x1/home/refresh/upgrade")
    suspend fun refresh(@Query("waAcctId") waAcctId: String): BaseResponse<Home>


}
