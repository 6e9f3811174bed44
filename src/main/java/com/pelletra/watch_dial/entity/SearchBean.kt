/*
 * Search entry with an id, an optional name and an integer type; every parameter has a default, so
 * it can be built with no arguments.
 */
package com.pelletra.watch_dial.entity

data class SearchBean(var id: Long = 0, var name: String? = null, var type: Int = 0)
