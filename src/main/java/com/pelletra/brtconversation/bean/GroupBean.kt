/*
 * Immutable data holder for a group; every field is nullable and unchecked.
 */
package com.pelletra.brtconversation.bean

data class GroupBean(
    val groupName:String?,
    val groupAvatar :String?,
    val waAcctId: String?,
    val code: String?,
    val ifBinding: Int?
)
