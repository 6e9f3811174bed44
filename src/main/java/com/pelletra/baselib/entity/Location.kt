/*
 * Holds one position with longitude, latitude, address text and measureTime; isItBeingRefreshed is
 * its only var, so it can change after construction.
 */
package com.pelletra.baselib.entity

data class Location(
    val waAcctId: Long,
    val locationId: String,
    val longitude: Double,
    val latitude: Double,
    val detailAddress: String,
    val measureTime: Long,//最后更新时间
    val detailAddressPrefix: String = "",//精度前缀
    val nearbyAddress: String?,
    val locationType: Int?,//位置信息来源
    var isItBeingRefreshed: Boolean?//是否正在刷新位置
)
