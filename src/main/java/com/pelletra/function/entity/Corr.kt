/*
 * Immutable value holding one correction's id, its source and new locations, the user and the
 * time.
 */
package com.pelletra.function.entity

data class Corr(
    val correctionId: String,
    val sourceLocation: String,
    val newLocation: String,
    val correctionUser: String,
    val correctionTime: Long
)
