/*
 * Wraps one page of dial history items with paging counters; the list may be null.
 */
package com.pelletra.watch_dial.entity

data class DialHistoryListResp(
    val pageNum: Int = 0,
    val pageSize: Int = 0,
    val pages: Int = 0,
    val total: Int = 0,
    val list: List<DialHistoryItem>? = null
)
