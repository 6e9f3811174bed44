/*
 * Wraps a possibly null list of MoodEntry records in one value.
 */
package com.pelletra.home.viewmodel

data class MoodListEntry (
    val list: List<MoodEntry>?
)
