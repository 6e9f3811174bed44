package com.pelletra.home.entity

/**
 * 监护人列表
 * list -- 监护人列表
 */
data class ContactsList(
    val list: List<Contacts>
)
