/*
 * Holds two nullable integer codes, status and firstStatus, with no derived logic.
 */
package com.pelletra.home.viewmodel

data class MoodStatusEntry(
    val status: Int?,
    val firstStatus: Int?
)
