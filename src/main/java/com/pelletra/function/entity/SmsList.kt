/*
 * A list of Sms records alongside total and pages counts.
 */
package com.pelletra.function.entity

data class SmsList(
    val list: List<Sms>,
    val total: Int,
    val pages: Int
)
