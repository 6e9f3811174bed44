/*
 * Wraps a list of Memes groups in one read-only data holder.
 */
package com.pelletra.baselib.entity

data class MemesList(
    val list: List<Memes>
)
