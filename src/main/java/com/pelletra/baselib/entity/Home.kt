/*
 * Groups a nullable UserBasis with lists of Location and BindList values.
 */
package com.pelletra.baselib.entity

data class Home(
    val watchUserBasis: UserBasis?,
    val locations: List<Location>,
    val watchUserInfoBinds: List<BindList>,
    )
