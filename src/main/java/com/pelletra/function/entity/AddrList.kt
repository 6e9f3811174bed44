package com.pelletra.function.entity

/**
 * 经纬度数据实体类
 * @property longitude   经度
 * @property latitude    纬度
 * @property coordinateSystem 坐标系类型
 */
data class AddrList (
    var longitude: Double,
    var latitude: Double,
    var coordinateSystem: Int = 1
)
