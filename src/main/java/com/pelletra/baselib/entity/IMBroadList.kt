/*
 * Wraps a list of IMBroad items in a single data class.
 */
package com.pelletra.baselib.entity

data class IMBroadList(
    val list: List<IMBroad>
)
