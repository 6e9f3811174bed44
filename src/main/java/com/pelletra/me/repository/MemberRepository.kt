/*
 * Repository methods for membership, orders, diamond packages, payments and transfers, each
 * forwarding one request through MemberApi. Every method wraps its API call in a lambda and passes
 * it to the inherited dealResp together with the caller's RespStateData. None of them returns a
 * value; the RespStateData argument is the only thing handed back toward the caller. Methods that
 * send a body first fill a fastjson JSONObject and convert it with the body() extension; the rest
 * pass their arguments straight to the API.
 */
package com.pelletra.me.repository

import com.alibaba.fastjson.JSONObject
import com.pelletra.baselib.BaseRepository
import com.pelletra.baselib.RespStateData
import com.pelletra.common.ext.body
import com.pelletra.me.api.MemberApi
import com.pelletra.me.entity.ConsumeList
import com.pelletra.me.entity.DiamondList
import com.pelletra.me.entity.OrderList
import com.pelletra.me.entity.PayInfo
import com.pelletra.me.entity.Recharge
import com.pelletra.me.entity.TransferList
import com.pelletra.me.entity.VipList

/**
 * Holds only the MemberApi and keeps no state of its own between calls, so these methods need no
 * particular call order.
 */
class MemberRepository(private val api: MemberApi) : BaseRepository() {

    suspend fun getVip(data: RespStateData<VipList>) {
        dealResp({
            api.getVip()
        }, data)
    }

    suspend fun getTrade(data: RespStateData<Any>) {
        // No keys are put into params, so this request always sends an empty JSON object.
        val params = JSONObject()
        dealResp({
            api.getTrade(params.body())
        }, data)
    }

    suspend fun openVip(
        vipPackedId: Int,
        payType: String,
        tradeToken: String,
        data: RespStateData<PayInfo>
    ) {
        // The key strings become the field names in the request body, so renaming one changes what
        // is sent. Values keep their Kotlin types: vipPackedId goes as a number, while payType and
        // tradeToken go as strings.
        val params = JSONObject()
        params["vipPackedId"] = vipPackedId
        params["payType"] = payType
        params["tradeToken"] = tradeToken
        dealResp({
            api.openVip(params.body())
        }, data)
    }

    /**
     * pageNum and pageSize are not checked here, so zero or negative values reach the API
     * unchanged.
     */
    suspend fun getOrder(pageNum: Int, pageSize: Int, data: RespStateData<OrderList>) {
        dealResp({
            api.getOrder(pageNum, pageSize)
        }, data)
    }

    suspend fun getDiamondOrder(pageNum: Int, pageSize: Int, data: RespStateData<OrderList>) {
        dealResp({
            api.getDiamondOrder(pageNum, pageSize)
        }, data)
    }

    suspend fun toPay(
        orderSid: String,
        payType: String,
        tradeToken: String,
        data: RespStateData<PayInfo>
    ) {
        // Uses the same body shape as openVip, but the order is identified by orderSid instead of
        // a package id.
        val params = JSONObject()
        params["orderSid"] = orderSid
        params["payType"] = payType
        params["tradeToken"] = tradeToken
        dealResp({ api.toPay(params.body()) }, data)
    }

    suspend fun cancelPay(
        orderSid: String,
        data: RespStateData<Any>
    ) {
        val params = JSONObject()
        params["orderSid"] = orderSid
        dealResp({ api.cancelPay(params.body()) }, data)
    }

    suspend fun getDiamond(data: RespStateData<DiamondList>) {
        dealResp({ api.getDiamond() }, data)
    }

    suspend fun recharge(
        diamondPacketId: String,
        payType: String,
        tradeToken: String,
        data: RespStateData<Recharge>
    ) {
        val params = JSONObject()
        params["diamondPacketId"] = diamondPacketId
        params["payType"] = payType
        params["tradeToken"] = tradeToken
        dealResp({ api.recharge(params.body()) }, data)
    }

    suspend fun transfer(diamondNum: Int, waAcctId: String, data: RespStateData<Any>) {
        val params = JSONObject()
        // diamondNum is sent as a number, with no check here for zero or negative amounts.
        params["diamondNum"] = diamondNum
        params["waAcctId"] = waAcctId
        dealResp({ api.transfer(params.body()) }, data)
    }

    suspend fun getTransfer(data: RespStateData<TransferList>) {
        dealResp({ api.getTransfer() }, data)
    }

    suspend fun getConsume(pageNum: Int, pageSize: Int, data: RespStateData<ConsumeList>) {
        dealResp({ api.getConsume(pageNum, pageSize) }, data)
    }

    /**
     * The account id goes directly as an API argument rather than in a JSON body.
     */
    suspend fun getWatchDiamond(
        waAcctId: String,
        data: RespStateData<DiamondList>
    ) {
        dealResp({
            api.getWatchDiamond(waAcctId)
        }, data)
    }

    suspend fun watchRecharge(
        waAcctId: String,
        diamondPacketId: String,
        payType: String,
        tradeToken: String,
        data: RespStateData<Recharge>
    ) {
        // Builds the recharge body plus waAcctId, with all four fields as strings.
        val params = JSONObject()
        params["waAcctId"] = waAcctId
        params["diamondPacketId"] = diamondPacketId
        params["payType"] = payType
        params["tradeToken"] = tradeToken
        dealResp({
            api.watchRecharge(params.body())
        }, data)
    }
}
