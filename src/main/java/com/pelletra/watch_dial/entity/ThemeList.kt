/*
 * Theme entries plus a total that is kept apart from the list's size.
 */
package com.pelletra.watch_dial.entity

data class ThemeList(
    val list: List<Theme>,
    val total: Int
)
