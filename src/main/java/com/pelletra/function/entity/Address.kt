package com.pelletra.function.entity

/**
 * 地址数据
 */
data class Address (
    val key : String,             // 地址简写
    val city: String,             // 城市
    val address: String,          // 详细地址
    var latitude: Double = 0.0 ,  // 纬度
    var longitude: Double = 0.0   // 经度
)
