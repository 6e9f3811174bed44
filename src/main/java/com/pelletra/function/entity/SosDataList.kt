/*
 * Optional netTel and inputTel numbers with a mutable isChecked flag that starts false.
 */
package com.pelletra.function.entity

data class SosDataList(
    val netTel: String? = null,
    val inputTel: String? = null,
    var isChecked: Boolean = false
)
