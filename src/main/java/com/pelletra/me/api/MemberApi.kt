/*
 * Declares Retrofit suspend calls for VIP membership and the diamond wallet: listing VIP cards and
 * wallets, paging consumption and order records, opening VIP, recharging, paying, cancelling,
 * creating shop trades and transferring diamonds to a watch user.
 */
package com.pelletra.me.api

import com.pelletra.baselib.entity.BaseResponse
import com.pelletra.me.entity.ConsumeList
import com.pelletra.me.entity.DiamondList
import com.pelletra.me.entity.OrderList
import com.pelletra.me.entity.PayInfo
import com.pelletra.me.entity.Recharge
import com.pelletra.me.entity.TransferList
import com.pelletra.me.entity.VipList

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Calls come in related groups: getConsume, getOrder and getDiamondOrder page with pageNum and
 * pageSize, and the last two share OrderList; openVip and toPay both return PayInfo; recharge and
 * watchRecharge both return Recharge; getDiamond and getWatchDiamond both return DiamondList, and
 * the watch variant chooses the wallet by the waAcctId query. Every POST takes a caller-built
 * RequestBody, and getTrade, cancelPay and transfer return an untyped BaseResponse<Any>.
 */
interface MemberApi {

    //开通会员 vip卡类型查询
    @GET("user/vip/index")
    suspend fun getVip(): BaseResponse<VipList>

    //开通会员 vip开通/续费
    @POST("user/vip/open/vip")
    suspend fun openVip(@Body body: RequestBody): BaseResponse<PayInfo>

    //钻石钱包查询
    @GET("user/diamond/index")
    suspend fun getDiamond(): BaseResponse<DiamondList>

    //钻石消耗明细查询
    @GET("user/diamond/consume/record")
    suspend fun getConsume(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): BaseResponse<ConsumeList>

    //钻石充值
    @POST("user/diamond/recharge")
    suspend fun recharge(@Body body: RequestBody): BaseResponse<Recharge>

    //开通会员 vip购买记录查询
    @GET("user/vip/order/record")
    suspend fun getOrder(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): BaseResponse<OrderList>

    //支付
    @POST("order/trade/to/pay")
    suspend fun toPay(@Body body: RequestBody): BaseResponse<PayInfo>

    //钻石购买记录查询
    @GET("user/diamond/order/record")
    suspend fun getDiamondOrder(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): BaseResponse<OrderList>

    //钻石转赠列表查询
    @GET("user/diamond/transfer/index")
    suspend fun getTransfer(): BaseResponse<TransferList>

    //商城商品交易接口
    @POST("activity/order/generate/trade")
    suspend fun getTrade(@Body body: RequestBody): BaseResponse<Any>

    //取消交易接口
    @POST("order/trade/cancel")
    suspend fun cancelPay(@Body body: RequestBody): BaseResponse<Any>

    //钻石转赠
    @POST("user/diamond/user/transfer/to/watch/user")
    suspend fun transfer(@Body body: RequestBody): BaseResponse<Any>

    //手表钻石钱包查询
    @GET("user/diamond/watch/user/index")
    suspend fun getWatchDiamond(
        @Query("waAcctId") waAcctId: String
    ): BaseResponse<DiamondList>

    //手表充值
    @POST("user/diamond/watch/user/recharge")
    suspend fun watchRecharge(@Body body: RequestBody): BaseResponse<Recharge>
}
