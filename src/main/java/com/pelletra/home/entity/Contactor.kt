package com.pelletra.home.entity

/**
 * 联系人
 * @param name {String} 姓名
 * @param phone {String} 电话号
 */
data class Contactor(
    val name: String,
    val phone: String
)
