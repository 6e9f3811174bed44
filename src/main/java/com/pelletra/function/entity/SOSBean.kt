/*
 * One contact entry: nullable tel, username and status, plus mutable isChecked and disabled flags.
 */
package com.pelletra.function.entity

data class SOSBean(
    val tel: String?,
    val username: String?,
    val status: Int?,
    var isChecked: Boolean? = null,
    var disabled: Boolean? = null
)
