/*
 * Holds one contact's two IDs, phone number, name, avatar and qq value.
 */
package com.pelletra.home.entity

data class ContactDetails(
    val contactId: String,
    val outContactId: Int,
    val tel: String,
    val username: String,
    val avatar: String,
    val qq: String
)
