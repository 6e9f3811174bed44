/*
 * Groups a Long account id with imei and avatar strings for one entry.
 */
package com.pelletra.function.entity

data class Unbind(val waAcctId: Long, val imei: String, val avatar: String)
