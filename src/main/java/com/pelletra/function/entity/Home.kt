/*
 * Combines a member card string, the banner entries and the FunList groups.
 */
package com.pelletra.function.entity

data class Home(
    val memberCard: String,
    val bannerList: List<BannerList>,
    val functionClassList: List<FunList>
)
