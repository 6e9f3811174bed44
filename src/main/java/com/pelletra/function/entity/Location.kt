package com.pelletra.function.entity

/**
 * 经纬度信息,后台返回
 */
data class Location(
    val locationId: String = "",
    val longitude: Double, //经度
    val latitude: Double, //纬度
    val coordinateSystem: Int, //0:gcj02坐标系（高德坐标系）  1：baidu百度坐标系    2：国际坐标系google
    val detailAddress: String, //搜索框得到的位置信息 要定位经纬度信息
    val nearbyAddress: String, //申请权限，手表自动签到得到信息
    val province: String, //省
    val fullDetailAddress: String, //详细的地址
    val detailAddressPrefix: String, //附近位置描述前缀
    val measureTime: Long //定位时间
)
