/*
 * Pairs a separately stored total count with a list of Consume records.
 */
package com.pelletra.me.entity

data class ConsumeList(
    val total: Int,
    val list: List<Consume>
)
