/*
 * Wraps a read-only list of Corr records, compared by list content.
 */
package com.pelletra.function.entity

data class CorrList(
    val list: List<Corr>
)
