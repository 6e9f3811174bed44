/*
 * Holds a time string and an integer status, both reassignable after construction.
 */
package com.pelletra.function.entity

class CloseStatus(var time: String, var status: Int)
