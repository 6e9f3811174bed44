/*
 * Wraps a single nullable Int disable status; equality compares only that field.
 */
package com.pelletra.baselib.entity

data class DisableBean(
    val disableStatus: Int?,
)
//0（正常，不是禁用状态） 1（禁用状态）
