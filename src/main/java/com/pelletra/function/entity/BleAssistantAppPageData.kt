/*
 * Holds one page of BleAssistantAppItem results with its paging counters. Each field defaults to
 * zero or an empty list.
 */
package com.pelletra.function.entity

data class BleAssistantAppPageData(
    val pageNum: Int = 0,
    val pageSize: Int = 0,
    val pages: Int = 0,
    val total: Int = 0,
    val list: List<BleAssistantAppItem> = emptyList()
)
