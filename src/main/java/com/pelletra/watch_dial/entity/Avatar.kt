/*
 * Holds an account id with its avatar string and user name.
 */
package com.pelletra.watch_dial.entity

class Avatar (
    val waAcctId:Long,
    val avatar:String,
    val userName:String
)
