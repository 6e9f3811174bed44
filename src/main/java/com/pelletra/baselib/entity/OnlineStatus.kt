/*
 * Wraps one integer status value in a data class that compares by value.
 */
package com.pelletra.baselib.entity

data class OnlineStatus(val status: Int)
