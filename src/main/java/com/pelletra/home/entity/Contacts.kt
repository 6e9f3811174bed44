package com.pelletra.home.entity

/**
 * username -- 监护人姓名
 * avatar -- 监护人头像
 * contactId -- 监护人联系人id
 * tel -- 监护人电话
 */
data class Contacts(
    val contactId: String,
    val tel: String,
    val username: String,
    val avatar: String
)
