/*
 * Describes one user search result with a friendship flag.
 */
package com.pelletra.wechat.entity

/**
 * Only isFriend is mutable; the other fields are read-only.
 */
data class Search(
    val userSid: String,
    val username: String,
    val avatar: String,
    var isFriend: Int  //是否已经是好友
)
