/*
 * Wraps a list of ChatBean entries, and the list itself may be null.
 */
package com.pelletra.brtconversation.bean

data class ChatListBean(
    val list: List<ChatBean>?,
)
