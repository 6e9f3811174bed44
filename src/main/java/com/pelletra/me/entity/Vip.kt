package com.pelletra.me.entity

/**
 * Prices arrive in cents; the realPrice and markPrice getters give yuan, so a stored 1990.0 reads
 * as 19.9.
 */
data class Vip (
        val vipPacketId: Int,
        val packetTitle: String,

        //vip价格(单位分)
        val _realPrice: Double,

        //vip标签价格(单位分)
        val _markPrice: Double,

        //是否推荐:0否;1是
        val ifRecommend: Int,

        //可购买:wxAliPay(微信/支付宝), diamond(钻石+微信/支付宝), controller（微信/支付宝+自动续费)
        val payType: String,

        //支持自动续费:0否;1是
        val ifAutoRenewal: Int
){
    // Backing fields are not set by the constructor; the getters convert cents to yuan
    var realPrice: Double = 0.0
        get() = field / 100
        /**
         * Only this class can assign the stored cent value.
         */
        private set
    var markPrice: Double = 0.0
        get() = field / 100
        private set
}
