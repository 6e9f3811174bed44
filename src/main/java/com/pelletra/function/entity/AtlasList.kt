/*
 * Wraps a mutable ArrayList of Atlas entries in one object.
 */
package com.pelletra.function.entity

data class AtlasList(val list: ArrayList<Atlas>)
