/*
 * Wraps an ArrayList of TimeList entries; the reference is fixed but the contents can change.
 */
package com.pelletra.function.entity

data class Time(val list: ArrayList<TimeList>)
