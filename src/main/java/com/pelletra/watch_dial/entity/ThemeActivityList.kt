/*
 * Wraps the ThemeActivitys entries that ThemeIndexAdapter can show.
 */
package com.pelletra.watch_dial.entity

data class ThemeActivityList(
    val themeShows: List<ThemeActivitys>
)
