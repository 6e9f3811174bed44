package com.pelletra.home.entity

/**
 * 已绑定手表信息和二维码信息
 */
data class WatchQrcode(
    val waAcctId: String,  //手表id
    val code: String,       //手表绑定二维码路径
    val ifBinding: Int      //是否绑定了手表: 1绑定，0没绑定
)
