/*
 * Wraps one sync status integer that may be null, so readers must handle its absence.
 */
package com.pelletra.function.entity

data class SyncStatusBean(
    val syncStatus: Int?
)
