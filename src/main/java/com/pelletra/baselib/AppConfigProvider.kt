/*
 * Holds device and app values for requests. It also holds the mutable session values token and
 * waAcctId, plus other fields such as host, cdn and baseH5Url. Its two methods copy a chosen set
 * of these into string maps, one for general use and one for H5 pages. host, cdn and baseH5Url are
 * not put into either map.
 */
package com.pelletra.baselib

class AppConfigProvider(
    val system: String = "android",
    val appVersion: String,
    val appVersionCode: String,
    val brand: String,
    val model: String,
    val systemVersion: String,
    var host: String,
    var cdn: String,
    var token: String? = null,
    var waAcctId: String? = null,
    var baseH5Url: String? = null,  // ✅ H5 基础路径
    var phoneModel: String? = null,
    var navHeight: String? = null,
) {

    /**
     * 转换为 Map
     */
    fun toMap(): Map<String, String> {
        // The six device and app keys are always present. token and waAcctId are added only when
        // they are non-null.
        val map = mutableMapOf<String, String>(
            "system" to system,
            "appVersion" to appVersion,
            "appVersionCode" to appVersionCode,
            "brand" to brand,
            "model" to model,
            "systemVersion" to systemVersion,
        )
        token?.let { map["token"] = it }
        waAcctId?.let { map["waAcctId"] = it }
        return map
    }

    /**
     * ✅ 用于拼装 H5 基础参数
     */
    fun toH5BaseMap(): Map<String, String> {
        // Holds only the fields that are non-null, so the map is empty when all four are null.
        val map = mutableMapOf<String, String>()
        token?.let { map["token"] = it }
        waAcctId?.let { map["waAcctId"] = it }
        phoneModel?.let { map["phoneModel"] = it }
        navHeight?.let { map["navHeight"] = it }
        return map
    }
}
