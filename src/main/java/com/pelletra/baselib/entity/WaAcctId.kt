/*
 * Wraps waAcctId as a mutable String, while UserBasis stores it as Long.
 */
package com.pelletra.baselib.entity

data class WaAcctId(var waAcctId:String)
