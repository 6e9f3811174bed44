/*
 * Pairs a nullable integer switch value with a nullable, mutable list of AdvertisedCell entries.
 */
package com.pelletra.login.entity

data class AdvertisedSwitch(
    val advertisedSwitch: Int?,
    val list: MutableList<AdvertisedCell>?
)
