/*
 * Pairs a nullable friend user id with a read-only Boolean isBrtc flag.
 */
package com.pelletra.brtconversation.bean

data class FriendRefreshBean(
    val isBrtc: Boolean,
    val friendUserId: String?,
)
