/*
 * Holds the VIP status, expiry, auto-renewal flag and the offered packets.
 */
package com.pelletra.me.entity

data class VipList (
        //是否vip:0否;1是
        val ifVip: Int,

        //vip到期时间
        val vipExpiredDate: Long,

        //是否续费:0否;1是
        val ifAutoRenewal: Int,

        val vipPackets: List<Vip>
)
