/*
 * Describes a watch account; only the model, model name and system fields may be null.
 */
package com.pelletra.function.entity

data class WatchUserV3VO(
    val waAcctId: Long,
    val avatar: String,
    val username: String,
    val watchTel: String,
    val watchModel: Int?,
    val watchModelName: String?,
    val watchOnlineStatus: Int,

    val watchSystem: String?
)
