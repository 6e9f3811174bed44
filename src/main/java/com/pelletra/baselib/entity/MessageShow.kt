/*
 * Carries a single show flag, declared var so holders can change it in place.
 */
package com.pelletra.baselib.entity

data class MessageShow(var show: Boolean)
