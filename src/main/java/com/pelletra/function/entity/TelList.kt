/*
 * Wraps a read-only list of strings under the single telList property.
 */
package com.pelletra.function.entity

data class TelList(val telList: List<String>)
