package com.pelletra.common.entity

/**
 * A plain class, so equality is by reference and there is no copy() or structural toString.
 */
class LastObjectBean(
    val sendUserName: String?,
    val sendUserAvatar: String?,
    var localPath: String? = null,
    var fileName: String? = null,
    var fileSize: String? = null,
    var length: String? = null,
    var width: String? = null,
    val sendUserID: String? = null,
)
