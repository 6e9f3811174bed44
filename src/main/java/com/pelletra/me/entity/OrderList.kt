/*
 * Pairs a separately stored total count with a list of Order entries.
 */
package com.pelletra.me.entity

data class OrderList(
    val total: Int,
    val list: List<Order>
)
