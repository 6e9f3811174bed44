/*
 * Holds one page of device items along with its page number, page size, page count and total.
 */
package com.pelletra.function.entity

data class BleAssistantPageData(
    val pageNum: Int = 0,
    val pageSize: Int = 0,
    val pages: Int = 0,
    val total: Int = 0,
    val list: List<BleAssistantDeviceItem> = emptyList()
)
