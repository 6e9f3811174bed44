/*
 * Wraps a nullable list of FriendsBrtcBean entries, with no other fields or logic.
 */
package com.pelletra.brtconversation.bean

data class FriendsBrtcListBean(
    val list: List<FriendsBrtcBean>?,
)
