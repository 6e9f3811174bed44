/*
 * Holds a start and end time as plain strings, plus a label.
 */
package com.pelletra.common.entity

data class Time(val startTime: String, val endTime: String,val text:String)
