/*
 * Declares the Retrofit endpoints for the watch dial feature: DIY dial info, history and saving,
 * OSS signing, the theme store listing, search and detail, theme purchase and activation, and
 * account state checks. Every method is a suspend function, so it must be called from a coroutine,
 * and each result comes back wrapped in BaseResponse. Paths are relative and resolve against the
 * base URL of the Retrofit instance that creates this interface. Write endpoints take a
 * RequestBody that the caller builds, so serialising the payload is left to the calling code.
 */
package com.pelletra.watch_dial.api

import com.pelletra.baselib.entity.BaseResponse
import com.pelletra.baselib.entity.DisableBean
import com.pelletra.baselib.entity.OnlineStatus
import com.pelletra.baselib.entity.Oss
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
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * In getStoreDetail the themeOrAppId argument is sent under the themeId query key, whatever kind
 * of id it holds.
 */
interface DialApi {
    /**
     * The account id is sent as the waAcctId query parameter, as in most GET methods here.
     */
    @GET("watch/diy/dial/base/info")
    suspend fun getDialBaseInfo(@Query("waAcctId") waAcctId: String): BaseResponse<DialBaseInfo>

    @GET("watch/diy/dial/current")
    suspend fun getDialCurrent(@Query("waAcctId") waAcctId: String): BaseResponse<DialCurrentResp>

    /**
     * The paging values are passed straight through as the pageNum and pageSize query parameters,
     * with no default or bounds applied here.
     */
    @GET("watch/diy/dial/history/page")
    suspend fun getDialHistoryList(
        @Query("waAcctId") waAcctId: String,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
    ): BaseResponse<DialHistoryListResp>

    /**
     * Uses the same PermanentUnlockResult response type as permanentUnlockDial.
     */
    @POST("watch/diy/dial/save")
    suspend fun saveDiyDial(@Body body: RequestBody): BaseResponse<PermanentUnlockResult>

    /**
     * The response data is typed Any, so callers only get a loosely typed payload back.
     */
    @POST("watch/diy/dial/history/install")
    suspend fun installDialHistory(@Body body: RequestBody): BaseResponse<Any>

    @POST("watch/diy/dial/history/delete")
    suspend fun deleteDialHistory(@Body body: RequestBody): BaseResponse<Any>

    /**
     * Takes no account id, unlike most calls in this interface.
     */
    @GET("watch/diy/dial/oss/sign")
    suspend fun getOss(): BaseResponse<Oss>

    @GET("watch/func/operation/config")
    suspend fun getFuncOperationConfig(@Query("funcId") funcId: String, @Query("waAcctId") waAcctId: String): BaseResponse<FuncOperationConfig>

    // 永久解锁表盘
    @POST("watch/diy/dial/unlock/permanently")
    suspend fun permanentUnlockDial(@Body body: RequestBody): BaseResponse<PermanentUnlockResult>

    @GET("watch/theme/icon/tag/avatar/list")
    suspend fun getAvatarList(): BaseResponse<AvatarList>

    // 表盘商城搜索关键字
    @GET("watch/theme/icon/tag/search")
    suspend fun searchResult(
        @Query("waAcctId") waAcctId: String,
        @Query("themeName") themeName: String
    ): BaseResponse<SearchResultBean>

    @GET("watch/theme/icon/tag/class/type/list")
    suspend fun getClassType(@Query("waAcctId") waAcctId: String): BaseResponse<ThemeClassBean>

    /**
     * classType is an Int here, while themeList filters by a String groupType.
     */
    @GET("watch/theme/icon/tag/group/type/list/v2")
    suspend fun groupTypeList(
        @Query("waAcctId") waAcctId: String,
        @Query("classType") classType: Int,
    ): BaseResponse<ThemeHomeListBean>

    // 根据分组类型分页获取主题列表
    @GET("watch/theme/icon/tag/list/by/group/type/v2")
    suspend fun themeList(
        @Query("waAcctId") waAcctId: String,
        @Query("groupType") groupType: String,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
    ): BaseResponse<ThemeHomeListBean>

    // 获取表盘，功能详情
    @GET("watch/theme/icon/tag/detail")
    suspend fun getStoreDetail(
        @Query("waAcctId") waAcctId: String,
        @Query("classType") classType: Int,
        @Query("themeId") themeOrAppId: Long
    ): BaseResponse<HotTopicsResp>

    // 热门话题购买
    @POST("phase3/hot/page/buy/theme")
    suspend fun buyTheme(@Body body: RequestBody): BaseResponse<BuyTheme>

    // 激活热门话题
    @PUT("phase3/hot/page/active/theme")
    suspend fun useTheme(@Body body: RequestBody): BaseResponse<Any>

    @GET("watch/course/nowTimeDisabled")
    suspend fun nowTimeDisabled(@Query("waAcctId") waAcctId: String): BaseResponse<DisableBean>

    @GET("home/state")
    suspend fun homeState(@Query("waAcctId") waAcctId: String): BaseResponse<OnlineStatus>
}
