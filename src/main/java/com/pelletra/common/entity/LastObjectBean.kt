/*
 * Carries optional sender, file and voice metadata for a message, with every field defaulting to
 * null so callers can set any subset by name.
 */
package com.pelletra.common.entity

/**
 * Sizes, dimensions and voice times are kept as strings, not numbers.
 */
class LastObjectBean(
    val sendUserName: String? = null,
    val sendUserAvatar: String? = null,
    var localPath: String? = null,
    var fileName: String? = null,
    var fileSize: String? = null,
    var length: String? = null,
    var width: String? = null,
    val sendUserID: String? = null,
    // what the socket's group frames and acknowledgements carry besides
    val fromUserRoleType: String? = null,
    val toUserRoleType: String? = null,
    val bkUserId: String? = null,
    val isReadRequiredVoice: String? = null,
    val vTotalTime: String? = null,
    val vCurTime: String? = null,
    val vIsReadError: String? = null,
    val receiverID: String? = null,
    val msgSendType: String? = null,
    val senderID: String? = null,
    val sceneID: String? = null,
)
