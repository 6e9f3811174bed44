package com.pelletra.function.entity

/**
 * @Description: 通话配置相关
 */

data class CallConfigBean(
    val allowCallDuringDisable: Int,
    val contacts: List<ContactsBean>?
)
