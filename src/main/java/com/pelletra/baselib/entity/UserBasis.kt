/*
 * Immutable account record of ten fields; only watchSystem and audioVideoPlatform may be null, and
 * equality compares all ten.
 */
package com.pelletra.baselib.entity

data class UserBasis(val waAcctId: Long, val username: String,
                     val avatar: String, val watchShape: Int,
                     val status: Int, val watchTel: String,val electricity:Int,val step:Int,
                     val watchSystem:Int?,
                     val audioVideoPlatform: Int?
                     )
