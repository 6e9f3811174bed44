/*
 * Wraps a nullable list of GroupFriendsBean entries, with no other fields or logic.
 */
package com.pelletra.brtconversation.bean

data class FriendsListBean(
    val list: List<GroupFriendsBean>?,
)
