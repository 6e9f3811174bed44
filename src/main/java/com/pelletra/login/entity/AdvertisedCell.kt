/*
 * Holds one advertised entry whose id, name and code may each be null.
 */
package com.pelletra.login.entity

data class AdvertisedCell(
    val id: Int?,
    val name: String?,
    val code: String?
)
