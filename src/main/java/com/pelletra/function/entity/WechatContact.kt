/*
 * Holds one contact entry, and every field, including toUserId, may be null.
 */
package com.pelletra.function.entity

data class WechatContact(val toUserId: String?, val nickname: String?, val remark: String?, val avatar: String?)
