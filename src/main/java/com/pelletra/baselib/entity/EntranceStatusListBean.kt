/*
 * Immutable record of one banner's cover, cover dimensions, androidActivity string and ifShowNav
 * flag.
 */
package com.pelletra.baselib.entity

data class EntranceStatusListBean(
    val cover: String?,
    val coverWidth: Int,
    val coverHeight: Int,
    val androidActivity: String?,
    val ifShowNav: Int
)
