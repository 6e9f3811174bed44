package com.pelletra.function.entity

/**
 * Mutable holder whose fields all default to empty strings, so unset values read as "" rather than
 * null; coordinates are kept as strings.
 */
class CorrInfo {
    var waAcctId: String = ""  // 手表端用户识别码

    var locationId: String = ""  // 修正位置数据的id

    var province: String = ""  // 省级行政区域

    var city: String = ""  // 市级行政区域

    var dist: String = ""  // 区/县级行政区域

    var road: String = ""  // 道路

    var street: String = ""  // 街道

    var detailAddress: String = ""  // 详细地址

    var nearbyAddress: String = ""  // 附近地点

    var longitude: String = ""  // 经度

    var latitude: String = ""  // 纬度
}
