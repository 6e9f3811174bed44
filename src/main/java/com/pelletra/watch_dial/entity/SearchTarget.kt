/*
 * Plain mutable holder, not a data class, so two instances are equal only if they are the same
 * object; index starts at 0 and showWord at null.
 */
package com.pelletra.watch_dial.entity

class SearchTarget {
    var index = 0
    var showWord: String? = null
}
