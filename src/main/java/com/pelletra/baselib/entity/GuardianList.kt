/*
 * Holds a list of Guardian entries plus one ifAdmin integer flag.
 */
package com.pelletra.baselib.entity

data class GuardianList(
    val guardianList: List<Guardian>,
    /**
     * 判断监护人里面是否是管理员
     */
    val ifAdmin: Int,
)
