/*
 * Immutable user record holding the session token, so data-class equality compares the token along
 * with every other field.
 */
package com.pelletra.me.entity

data class User(
    val userId: Long,
    val username: String,
    val token: String,
    val avatar: String,
    val passwordStatus: Int,
    val tel: String,
    val dateOfBirth: String,
    val gender: Int
)
