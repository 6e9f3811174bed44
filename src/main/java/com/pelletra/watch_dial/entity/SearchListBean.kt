/*
 * Groups a non-null list of HotTopicsResp items under an integer classType and a nullable name.
 */
package com.pelletra.watch_dial.entity

data class SearchListBean(
    var classType: Int,
    var classTypeName: String?,
    var list: List<HotTopicsResp>
)
