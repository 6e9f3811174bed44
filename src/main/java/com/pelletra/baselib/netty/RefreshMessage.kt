/*
 * Immutable value holding thread and watch ids plus an optional id, a type defaulting to 0 and an
 * optional local path.
 */
package com.pelletra.baselib.netty

data class RefreshMessage(
    val id:Long? = null,
    val threadId: String,
    val watchId: String,
    val type :Int = 0,
    val localPath:String? = null

)
