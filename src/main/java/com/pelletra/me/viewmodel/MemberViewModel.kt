/*
 * Exposes member VIP, order, diamond, recharge and transfer requests as methods that each run one
 * MemberRepository call inside launch from BaseViewModel, passing the call one of the
 * RespStateData holders below. Several holders are handed to two different requests, so an
 * observer of a shared holder cannot tell which request it was given to.
 */
package com.pelletra.me.viewmodel

import com.pelletra.baselib.BaseViewModel
import com.pelletra.baselib.RespStateData
import com.pelletra.me.entity.ConsumeList
import com.pelletra.me.entity.DiamondList
import com.pelletra.me.entity.OrderList
import com.pelletra.me.entity.PayInfo
import com.pelletra.me.entity.Recharge
import com.pelletra.me.entity.TransferList
import com.pelletra.me.entity.VipList
import com.pelletra.me.repository.MemberRepository

class MemberViewModel(private val rep: MemberRepository) : BaseViewModel() {


    /**
     * Handed to both cancelPay and transfer, whose results are untyped.
     */
    var data = RespStateData<Any>()
    /**
     * Passed only to getTrade; the trade token arguments of openVip, toPay and recharge come from
     * the caller, not from here.
     */
    var token = RespStateData<Any>()
    var vipList = RespStateData<VipList>()
    /**
     * Shared by openVip and toPay.
     */
    var payInfo = RespStateData<PayInfo>()
    /**
     * Shared by getOrder and getDiamondOrder.
     */
    var orderList = RespStateData<OrderList>()
    /**
     * Shared by getDiamond and getWatchDiamond.
     */
    var diamondList = RespStateData<DiamondList>()
    /**
     * Shared by recharge and watchRecharge.
     */
    var recharge = RespStateData<Recharge>()
    var consume = RespStateData<ConsumeList>()
    var transfer = RespStateData<TransferList>()

    fun getVip() = launch { rep.getVip(vipList)}
    fun getTrade() = launch { rep.getTrade(token)}
    fun openVip(vipPackedId:Int,payType:String,tradeToken:String) = launch { rep.openVip(vipPackedId,payType,tradeToken,payInfo)}

    /**
     * Paging defaults to page 1 with 20 items, as in getDiamondOrder and getConsume.
     */
    fun getOrder(pageNum:Int = 1,pageSize:Int = 20) = launch { rep.getOrder(pageNum,pageSize,orderList) }
    fun getDiamondOrder(pageNum: Int = 1,pageSize: Int = 20) = launch { rep.getDiamondOrder(pageNum, pageSize,orderList) }
    fun toPay(orderSid:String,payType:String,tradeToken:String) = launch { rep.toPay(orderSid,payType,tradeToken,payInfo) }
    fun cancelPay(orderSid:String) = launch { rep.cancelPay(orderSid,data) }

    fun getDiamond() = launch { rep.getDiamond(diamondList) }
    fun recharge(diamondPacketId:String,payType:String,tradeToken:String) = launch { rep.recharge(diamondPacketId, payType, tradeToken,recharge) }

    fun getTransfer_2() = launch { rep.getTransfer(transfer) }
    fun transfer(diamondNum:Int,waAcctId:String) = launch { rep.transfer(diamondNum, waAcctId,data) }

    fun getConsume(pageNum:Int=1,pageSize:Int=20) = launch { rep.getConsume(pageNum, pageSize,consume) }

    fun getWatchDiamond(waAcctId: String) =launch { rep.getWatchDiamond(waAcctId,diamondList) }

    fun watchRecharge(waAcctId: String
                      , diamondPacketId: String
                      , payType: String
                      , tradeToken: String)=launch { rep.watchRecharge(waAcctId,diamondPacketId,payType,tradeToken,recharge) }
}
