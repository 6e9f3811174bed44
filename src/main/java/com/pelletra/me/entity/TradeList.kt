/*
 * Holds a list of Trade records with the Int counters pageNum, pageSize, pages and total.
 */
package com.pelletra.me.entity

data class TradeList(
    val list: List<Trade>,
    val pageNum: Int,
    val pageSize: Int,
    val pages: Int,
    val total: Int
)
