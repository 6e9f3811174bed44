/*
 * Wraps a list of FenceInfo entries whose reference is a var and can be replaced.
 */
package com.pelletra.function.entity

data class FenceList(
    var list: List<FenceInfo> // 围栏列表
)
