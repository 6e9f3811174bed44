/*
 * Immutable holder of an entrance status code, optional show time, URL and banners.
 */
package com.pelletra.baselib.entity

data class EntranceStatusBean(
    val showTime: Int?,
    val entranceStatus: Int,
    val entranceUrl: String?,
    val bannerList: List<EntranceStatusListBean>?
)
