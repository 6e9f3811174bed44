/*
 * Holds a login result where the user, token and status fields are non-null, while the two open
 * ids and isBindTel may be null.
 */
package com.pelletra.login.entity

data class Login(
    val userId: String,
    val username: String,
    val token: String,
    val avatar: String,
    val passwordStatus: Int,
    val loginType: Int,
    val tel: String,
    val wechatOpenId: String?,
    val aliOpenId: String?,
    val isBindTel: Int?,
)
