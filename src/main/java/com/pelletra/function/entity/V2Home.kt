/*
 * Wraps a MutableList of HomeList entries; as a plain class it compares by reference and has no
 * copy.
 */
package com.pelletra.function.entity

class V2Home(val list: MutableList<HomeList>)
