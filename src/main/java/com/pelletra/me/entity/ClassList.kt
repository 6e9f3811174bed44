/*
 * Wraps a list of ChildList entries under a single list field.
 */
package com.pelletra.me.entity

data class ClassList(
    val list: List<ChildList>
)
