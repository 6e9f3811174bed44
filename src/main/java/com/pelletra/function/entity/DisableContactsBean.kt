/*
 * Wraps a read-only list of ContactsBean entries; equality compares the whole list.
 */
package com.pelletra.function.entity

data class DisableContactsBean(
    val list: List<ContactsBean>
)
