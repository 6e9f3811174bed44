package com.pelletra.function.entity

import java.io.Serializable

/**
 * 注册返回的信息
 */
data class RegisterTypeBean(
    val userRegisterType: Int?,
    val supportSms: Int?,//是否是动态密钥
    val telOrUserId: String?,
    val userId: String?,
    val dynamicCode: String?,
    val account: String?
) : Serializable
