/*
 * Describes one banner: an image URL, an activity string and an extra string.
 */
package com.pelletra.function.entity

data class BannerList(
    val imageUrl: String,
    val androidActivity: String,
    val extra: String
)
