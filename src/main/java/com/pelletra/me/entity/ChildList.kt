/*
 * Holds one class entry with its help status, help id and title.
 */
package com.pelletra.me.entity

data class ChildList(
    val classId: Int,
    val className: String,
    val helpStatus: Int,
    val helpId: Int,
    val title: String
)
