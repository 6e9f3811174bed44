/*
 * Data holder carrying a single nullable lockPassword string.
 */
package com.pelletra.function.entity

data class ResultCaptcha(
    val lockPassword: String?,
)
