package com.pelletra.function.entity

/**
 * Only fenceId has a default, so every other field must be supplied when constructing.
 */
data class FenceInfo(
    var fenceId: String = "", // 电子围栏ID
    var addrList: List<AddrList>, // 围栏点位信息
    var centralCoordinate: CentralCoordinate, // 中心坐标信息
    val fenceName: String, // 围栏名称
    val fenceType: Int, // 围栏类型
    var poiAddr: String, // 名称地址
    var status: Int // 围栏状态
)
