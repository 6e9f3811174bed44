/*
 * Contact entry with all fields nullable; only isChecked and disabled can change after
 * construction.
 */
package com.pelletra.function.entity

data class ContactsBean(
    val tel: String?,
    val username: String?,
    val avatar: String?,
    val ifAdmin: Int? = null,
    val importStatus : Int? = null,
    var isChecked: Boolean? = null,
    var disabled: Boolean? =null
)
