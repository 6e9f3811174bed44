/*
 * Pairs a chat message ID, which may be null, with a local file path.
 */
package com.pelletra.baselib.netty.service

data class GroupFileDownloadEvent(
    val msgID: String?,
    val localPath: String
)
