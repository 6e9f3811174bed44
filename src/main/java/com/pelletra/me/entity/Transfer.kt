/*
 * Immutable record of the waAcctId string, avatar, username and a diamond count stored as a
 * String.
 */
package com.pelletra.me.entity

data class Transfer(
    val waAcctId: String,
    val avatar: String,
    val username: String,
    val diamondNum: String
)
