/*
 * Immutable holder of VIP status fields, all non-null numbers, with value equality.
 */
package com.pelletra.baselib.entity

data class VipInfo(
    val ifVip: Int,
    val vipExpiredDate: Long,
    val ifAutoRenewal: Int,
    val diamondNum: Int) {
}
