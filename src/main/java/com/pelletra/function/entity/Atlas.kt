/*
 * Pairs an integer fenceType code with a list of Geo entries.
 */
package com.pelletra.function.entity

data class Atlas(
    val fenceType: Int,
    val addrList: List<Geo>
)
