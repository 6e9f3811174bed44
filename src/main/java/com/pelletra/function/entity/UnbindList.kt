/*
 * Wraps a MutableList of Unbind entries that holders can add to or remove from.
 */
package com.pelletra.function.entity

data class UnbindList(val list: MutableList<Unbind>)
